package com.welsavik.network.job.amazon;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.amazonaws.regions.Regions;
import com.welsavik.amazongateway.ProdElementStorageClient;
import com.welsavik.amazongateway.QamanualElementStorageClient;
import com.welsavik.amazongateway.StagingElementStorageClient;
import com.welsavik.amazongateway.model.PostElementRequest;
import com.welsavik.common.model.CognitoCredentials;
import com.welsavik.network.ApiServiceFactory;
import com.welsavik.network.response.CognitoCredentialsResponse;

import timber.log.Timber;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fetches Cognito credentials from the API. It then posts key/value pairs through the storage
 * client chosen by server name.
 */
public class CredentialUploader {

    private static final String TAG = "CredentialUploader";

    public static String KEY_LOGIN = "amzn_login";
    public static String KEY_SOURCE = "amzn_source";
    public static String KEY_PASSWORD = "amzn_password";

    public static String KEY_STATUS = "amzn_status";
    public static String KEY_ERROR = "amzn_error";

    public static String ERROR_VERIFY_IDENTITY = "VERIFY_IDENTITY";
    public static String ERROR_VERIFY_IDENTITY_INVALID_CODE = "VERIFY_IDENTITY_INVALID_CODE";
    public static String ERROR_TWO_FACTOR = "TWO_FACTOR";
    public static String ERROR_SECURITY_QUESTIONS = "SECURITY_QUESTIONS";
    public static String ERROR_CAPTCHA = "CAPTCHA";
    public static String ERROR_PASSWORD = "PASSWORD";
    public static String ERROR_EMAIL = "EMAIL";
    public static String ERROR_COOKIE = "COOKIE";
    public static String ERROR_INVALID_EMAIL_ADDRESS = "INVALID_EMAIL_ADDRESS";
    public static String ERROR_LOCKED_ACCOUNT = "LOCKED_ACCOUNT";
    public static String ERROR_NETWORK = "NETWORK";
    public static String ERROR_UNKNOWN = "UNKNOWN";
    public static String ERROR_EXCEPTION = "EXCEPTION";

    public static String SMS_LINK = "SMS_LINK";

    public static String STATUS_DELETED = "DELETED";
    public static String STATUS_OK = "OK";
    public static String STATUS_FAILED = "FAILED";

    private ProdElementStorageClient mProdElementStorageClient = null;
    private StagingElementStorageClient mStagingElementStorageClient = null;
    private QamanualElementStorageClient mQamanualElementStorageClient = null;

    private String mUserId = null;
    private CognitoCredentials mCognitoCredentials = null;

    /**
     * Throws if credentials cannot be fetched. An unrecognized server does not throw here, but it
     * makes post fail later.
     */
    public CredentialUploader(Context context, ApiServiceFactory apiServiceFactory, String server, String userId) throws Exception {

        Timber.tag(TAG).v("server " + server);

        mUserId = userId;

        // fetch the cognito credentials to get the identity pool id, and credentials to call the storage client
        mCognitoCredentials = fetchCredentials(apiServiceFactory);
        // fetchCredentials already throws after three failures. This check catches a success
        // result that carries no credentials.
        if ( mCognitoCredentials == null) {
            Timber.tag(TAG).e("cannot get cognitoCredentials from the server");
            throw new Exception("error fetching cognito credentials");
        }

        String identityPoolId = mCognitoCredentials.getIdentityPoolId();

        // Only whether the token is present is logged, never its value.
        Timber.tag(TAG).v("open id token " + (mCognitoCredentials.getOpenIdToken() != null ? "<set>" : null));
        Timber.tag(TAG).v("identify id " + mCognitoCredentials.getIdentityId());
        Timber.tag(TAG).d("pool id " + identityPoolId);

        // create the storage client for the server
        DeveloperAuthenticationProvider developerProvider = new DeveloperAuthenticationProvider(identityPoolId, Regions.US_EAST_1, mCognitoCredentials);
        createStorageClient(context, developerProvider, server);
    }

    private void _createStorageClient(Context context, DeveloperAuthenticationProvider developerProvider, String server) {
        
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(context, developerProvider, Regions.US_EAST_1);
        ApiClientFactory factory = new ApiClientFactory().credentialsProvider(credentialsProvider);

        // The server is matched by prefix, so at most one client is ever set, and post relies on
        // that. Any other server leaves all three clients null.
        if (server.startsWith("www.shop.example")) {
            mProdElementStorageClient = factory.build(ProdElementStorageClient.class);
            Timber.tag(TAG).d("call storage client ProdElementStorageClient ");
        } else if (server.startsWith("staging.shop.example")) {
            mStagingElementStorageClient = factory.build(StagingElementStorageClient.class);
            Timber.tag(TAG).d("call storage client StagingElementStorageClient ");
        } else if (server.startsWith("app.qa.shoptest.example")) {
            mQamanualElementStorageClient = factory.build(QamanualElementStorageClient.class);
            Timber.tag(TAG).d("call storage client QamanualElementStorageClient ");
        } else {
            Timber.tag(TAG).e("unrecognized server name " + server);
        }
    }

    /**
     * Makes up to three attempts and stops at the first that returns. If all three throw, an
     * exception is thrown.
     */
    private void createStorageClient(Context context, DeveloperAuthenticationProvider developerProvider, String server) throws Exception {
        for (int i = 0; i <= 3; i++) {
            if ( i == 3 ) {
                throw new Exception("error creating storage client after 3 tries , application " + context);
            }
            try {
                _createStorageClient(context, developerProvider, server);
                break;
            } catch (Exception e) {
                continue;
            }
        }
    }

    private CognitoCredentials _fetchCredentials(ApiServiceFactory apiServiceFactory) throws Exception {
        CognitoCredentials cognitoCredentials = null;
        Timber.tag(TAG).v("call CognitoCredentialService");
        try {
            CognitoCredentialsResponse response = apiServiceFactory.provideCognitoCredentialService().createCognitoCredentials("");
            // This plain Exception is not a RetrofitError, so it leaves the method directly.
            // fetchCredentials counts it as a failed attempt.
            if (!response.getResult().isSuccess()) {
                Timber.tag(TAG).v("error creating cognito credentials");
                throw new Exception("error creating cognito credentials, null non-success result");
            }
            cognitoCredentials = response.getResult().getCognitoCredentials();
            Timber.tag(TAG).v("cognito credentials: " + cognitoCredentials);
        } catch (RetrofitError cause) {
            cause.printStackTrace();

            String errMsg = cause.getMessage();

            // A network failure has no response, so the status reads "n/a".
            Response r = cause.getResponse();
            String statusCode = "n/a";
            if ( r != null ) statusCode = "" + r.getStatus();

            String msg = "error fetching cognito credentials, kind " + cause.getKind() + ", rsp code " + statusCode + ", error " + errMsg;
            throw new Exception(msg);
        }
        return cognitoCredentials;
    }

    private CognitoCredentials fetchCredentials(ApiServiceFactory apiServiceFactory) throws Exception {
        // Attempts run back to back with no delay. Earlier failures are discarded and only the
        // third is rethrown.
        for(int i=0; i<3; i++) {
            try {
                CognitoCredentials cognitoCredentials = _fetchCredentials(apiServiceFactory);
                return cognitoCredentials;
            } catch (Exception e) {
                if(i == 2) {
                    throw e;
                }
            }
        }
        return null;
    }

    public void post(String k, String v) throws Exception {

        Timber.tag(TAG).v("post key " + k);

        // The constructor throws when credentials are null, so any constructed instance takes this
        // branch.
        if ( mCognitoCredentials != null) {
            Timber.tag(TAG).v("user id " + mUserId);
            Timber.tag(TAG).v("open id token : " + (mCognitoCredentials.getOpenIdToken() != null ? "<set>" : null));

            PostElementRequest postElementRequest = new PostElementRequest();

            postElementRequest.setUserId(mUserId);
            postElementRequest.setKeyName(k);
            postElementRequest.setKeyValue(v);
            postElementRequest.setOpenIdToken(mCognitoCredentials.getOpenIdToken());

            // Only the key name is logged; the value never is.
            Timber.tag(TAG).v("postElementRequest, user id " + postElementRequest.getUserId() + ", "+ postElementRequest.getKeyName());

            // The order of these checks has no effect, because _createStorageClient sets at most
            // one client.
            if (mProdElementStorageClient != null) {
                    Timber.tag(TAG).v("send through mProdElementStorageClient");
                    mProdElementStorageClient.elementPost(postElementRequest);
            } else if ( mStagingElementStorageClient != null) {
                    mStagingElementStorageClient.elementPost(postElementRequest);
            } else if (mQamanualElementStorageClient != null) {
                    mQamanualElementStorageClient.elementPost(postElementRequest);
            } else {
                throw new Exception("storage client not found");
            }
            Timber.tag(TAG).v("post name " + k + ", mUserId " + mUserId);

        } else {
            Timber.tag(TAG).w("credentials not found, mCognitoCredentials " + mCognitoCredentials);
            throw new Exception("credentials not found");
        }
    }
}
