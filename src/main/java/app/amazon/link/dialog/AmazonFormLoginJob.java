package app.amazon.link.dialog;

import timber.log.Timber;
import app.amazon.login.AmazonLoginHelper;
import app.amazon.login.FormExtractor;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.FormElement;

/**
 * Submits a one-time code through the code form found in the given page and reports the outcome as
 * an AmazonAuthResult with a null exception.
 */
public final class AmazonFormLoginJob implements ObservableOnSubscribe<AmazonAuthResult> {
    public final SessionHelper authenticator;
    public final Document document;
    public final String username;
    public final String password;
    public final String country;
    public final String otpCode;

    public AmazonFormLoginJob(SessionHelper authenticator, Document document, String username, String password, String country, String otpCode) {
        this.authenticator = authenticator;
        this.document = document;
        this.username = username;
        this.password = password;
        this.country = country;
        this.otpCode = otpCode;
    }

    @Override
    public final void subscribe(ObservableEmitter<AmazonAuthResult> emitter) {
        try {
            Timber.tag("AmazonLoginJob").v("in emitter");
            FormExtractor formExtractor;
            AmazonLoginHelper.LoginResult result;

            Document document = this.document;

            formExtractor = new FormExtractor();
            // An exception from finding or submitting the form is caught below and passed to the
            // emitter's onError, not turned into a failed result.
            FormElement otpFormElement = formExtractor.findCodeForm(document);


            result = this.authenticator.amazonService.submitVerifyCodeForm(otpFormElement, this.username, this.password, this.country, otpCode);

            // Only a successful code submit marks the session linked.
            if (result.success) {
                this.authenticator.sessionStore.getSessionStore().setLinked(true, otpCode, true);
            }
            AmazonAuthResult authResult = new AmazonAuthResult(result.success, null);
            emitter.onNext(authResult);
            emitter.onComplete();
        } catch (Exception e) {
            emitter.onError(e);
        }
    }
}
