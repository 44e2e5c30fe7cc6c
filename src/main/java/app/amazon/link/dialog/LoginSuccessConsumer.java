/*
 * Passes each emitted AmazonAuthResult, with the email captured at construction, to the
 * presenter's onAmazonLogin.
 */
package app.amazon.link.dialog;

import io.reactivex.functions.Consumer;

public final class LoginSuccessConsumer implements Consumer<Object> {
    public final AmazonLoginPresenter presenter;
    public final String email;

    public LoginSuccessConsumer(AmazonLoginPresenter presenter, String email) {
        this.presenter = presenter;
        this.email = email;
    }

    @Override
    public final void accept(Object obj) {
        // The result is forwarded as is, so the presenter sees both success and failure flags.
        this.presenter.onAmazonLogin((AmazonAuthResult) obj, this.email);
    }
}
