/*
 * Turns an error from the login stream into a failed AmazonAuthResult and hands it to the
 * presenter with the email used.
 */
package app.amazon.link.dialog;

import io.reactivex.functions.Consumer;

public final class CredentialErrorConsumer implements Consumer<Object> {
    public final AmazonLoginPresenter presenter;
    public final String email;

    public CredentialErrorConsumer(AmazonLoginPresenter presenter, String email) {
        this.presenter = presenter;
        this.email = email;
    }

    @Override
    public final void accept(Object obj) {
        // The incoming object must be an Exception; any other Throwable fails this cast.
        this.presenter.onAmazonLogin(new AmazonAuthResult(false, (Exception) obj), this.email);
    }
}
