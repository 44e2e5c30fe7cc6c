package com.welsavik.network.job.amazon;

import com.amazonaws.auth.AWSAbstractCognitoDeveloperIdentityProvider;
import com.amazonaws.regions.Regions;
import com.welsavik.common.model.CognitoCredentials;

import timber.log.Timber;

/**
 * Hands Cognito the identity id and OpenID token already fetched by CredentialUploader, instead of
 * fetching its own.
 */
public class DeveloperAuthenticationProvider extends AWSAbstractCognitoDeveloperIdentityProvider {
    private final String TAG = "DAProvider";

    /**
     * This must match the developer provider name configured on the identity pool.
     */
    private final String mDeveloperProvider = "cognito-identity.retailer.example";

    private CognitoCredentials mCognitoCredentials = null;
    private String mIdentityId = null;
    private String mToken = null;

    public DeveloperAuthenticationProvider(String identityPoolId, Regions region, CognitoCredentials cognitoCredentials) {
        // No AWS account id is passed.
        super(null, identityPoolId, region);

        mCognitoCredentials = cognitoCredentials;
    }


    @Override
    public String getProviderName() {
        return mDeveloperProvider;
    }


    // Takes the identity id and token from the credentials fetched by CredentialUploader.
    @Override
    public String refresh() {
        // The cached token is cleared first, so a stale one is never returned.
        setToken(null);
        // a test token takes precedence
        if ( mToken != null ) {
            return mToken;
        }
        else {
            // The credentials are fixed at construction, so every refresh yields the same token.
            update(mCognitoCredentials.getIdentityId(), mCognitoCredentials.getOpenIdToken());
            Timber.tag(TAG).v("return token " + (token != null ? "<set>" : null));
            return token;
        }
    }

    @Override
    public String getIdentityId() {
        // An id set by setTestIdentityId overrides the fetched one.
        if ( mIdentityId != null ) {
            return mIdentityId;
        }
        Timber.tag(TAG).v("getIdentityId " + mCognitoCredentials);
        return mCognitoCredentials.getIdentityId();
    }

    //unit test
    public void setTestIdentityId(String id) {
        mIdentityId = id;
    }

    //unit test
    public void setTestToken(String tk) {
        mToken = tk;
    }
}
