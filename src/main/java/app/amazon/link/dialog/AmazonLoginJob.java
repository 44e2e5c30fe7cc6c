/*
 * An RxJava source for the username and password sign-in. It packs the credentials, optional
 * captcha and two-step code into a LoginInfo and passes it to loginWithRetry, along with the
 * stored page and the source. On success it sets the account as linked for that source. It then
 * emits one result and completes, so a subscriber receives exactly one value or one error.
 */
package app.amazon.link.dialog;

import timber.log.Timber;
import app.amazon.login.AmazonLoginHelper;
import app.amazon.login.LoginInfo;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.jsoup.nodes.Document;

/**
 * Signs in with username and password against the fixed sign-in URL and reports an
 * AmazonAuthResult whose exception is always null. Anything thrown goes to the emitter's onError
 * instead.
 */
public final class AmazonLoginJob implements ObservableOnSubscribe<AmazonAuthResult> {
    public final SessionHelper sessionHelper;
    public final String username;
    public final String password;
    /**
     * The captcha and two-step code ride along in LoginInfo with the credentials, so one job can
     * carry a full retry after the page asks for either.
     */
    public final String captcha;
    public final String twoStepCode;
    /**
     * This page is handed to loginWithRetry as is; this job does not parse or change it.
     */
    public final Document document;
    public final String source;

    public AmazonLoginJob(SessionHelper sessionHelper, String username, String password, String captcha, String twoStepCode, Document document, String source) {
        this.sessionHelper = sessionHelper;
        this.username = username;
        this.password = password;
        this.captcha = captcha;
        this.twoStepCode = twoStepCode;
        this.document = document;
        this.source = source;
    }

    @Override
    public final void subscribe(ObservableEmitter<AmazonAuthResult> emitter) {
        try {
            Timber.tag("AmazonLoginJob").v("in emitter");
            LoginInfo loginInfo;
            AmazonLoginHelper.LoginResult result;

            // LoginInfo takes its values positionally in the order username, password, captcha,
            // two-step code.
            loginInfo = new LoginInfo(this.username, this.password, this.captcha, this.twoStepCode);

            // Sign in through Amazon's OpenID sign-in page
            result = this.sessionHelper.amazonService.loginWithRetry(loginInfo,
                    "https://www.amazon.com/ap/signin?_encoding=UTF8&openid.assoc_handle=anywhere_v2_us&openid.claimed_id=http%3A%2F%2Fspecs.openid.net%2Fauth%2F2.0%2Fidentifier_select&openid.identity=http%3A%2F%2Fspecs.openid.net%2Fauth%2F2.0%2Fidentifier_select&openid.mode=checkid_setup&openid.ns=http%3A%2F%2Fspecs.openid.net%2Fauth%2F2.0&openid.ns.pape=http%3A%2F%2Fspecs.openid.net%2Fextensions%2Fpape%2F1.0&openid.pape.max_auth_age=0&openid.return_to=https%3A%2F%2Fwww.amazon.com%2F%3F_encoding%3DUTF8%26ref_%3Dgno_mob_top",
                    this.document, this.source, true);
            // Failure does not clear any earlier link state; only a successful result touches
            // setLinked.
            if (result.success) {
                this.sessionHelper.dependencyProvider.getAmazonLinkHandler().setLinked(true, this.source, true);
            }
            AmazonAuthResult authResult = new AmazonAuthResult(result.success, null);
            emitter.onNext(authResult);
            emitter.onComplete();
        } catch (Exception e) {
            emitter.onError(e);
        }
    }
}
