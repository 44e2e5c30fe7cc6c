/*
 * An RxJava source that finishes an Amazon sign-in by submitting a one-time verification code. On
 * subscribe it finds the code form in the stored page and submits it through the session helper's
 * AmazonLoginHelper, together with the username, password, code and source. On success it marks
 * the Amazon account as linked, then emits one AmazonAuthResult and completes. The work runs on
 * whatever thread the subscription is made on.
 */
package app.amazon.link.dialog;

import timber.log.Timber;
import app.amazon.login.AmazonLoginHelper;
import app.amazon.login.FormExtractor;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.FormElement;

/**
 * All inputs are fixed at construction, so each subscription resubmits the same code against the
 * same page.
 */
public final class AmazonFormLoginJob implements ObservableOnSubscribe<AmazonAuthResult> {
    public final SessionHelper sessionHelper;
    public final Document document;
    public final String username;
    public final String password;
    public final String verificationCode;
    public final String source;

    public AmazonFormLoginJob(SessionHelper sessionHelper, Document document, String username, String password, String verificationCode, String source) {
        this.sessionHelper = sessionHelper;
        this.document = document;
        this.username = username;
        this.password = password;
        this.verificationCode = verificationCode;
        this.source = source;
    }

    @Override
    public final void subscribe(ObservableEmitter<AmazonAuthResult> emitter) {
        try {
            Timber.tag("AmazonLoginJob").v("in emitter");
            FormExtractor formExtractor;
            AmazonLoginHelper.LoginResult result;

            Document document = this.document;

            // A new extractor is made on every subscription and no state is kept between attempts.
            formExtractor = new FormExtractor();
            // An exception from finding or submitting the form is caught below and passed to the
            // emitter's onError, not turned into a failed result.
            FormElement otpFormElement = formExtractor.findCodeForm(document);


            result = this.sessionHelper.amazonService.submitVerifyCodeForm(otpFormElement, this.username, this.password, this.verificationCode, source);

            // A failed submission leaves the link state unchanged; only success calls setLinked,
            // using the same source string given to the submission.
            if (result.success) {
                this.sessionHelper.dependencyProvider.getAmazonLinkHandler().setLinked(true, source, true);
            }
            // The exception slot is always null here, so subscribers get either a result carrying
            // only the success flag or an onError, never both.
            AmazonAuthResult authResult = new AmazonAuthResult(result.success, null);
            emitter.onNext(authResult);
            emitter.onComplete();
        } catch (Exception e) {
            emitter.onError(e);
        }
    }
}
