/*
 * Forwards each emitted AmazonAuthResult to the presenter unchanged, together with the email
 * captured when this consumer was built.
 */
package app.amazon.link.dialog;

import io.reactivex.functions.Consumer;

public final class LoginResultConsumer implements Consumer<Object> {
    public final AmazonLoginPresenter presenter;
    public final String email;

    public LoginResultConsumer(AmazonLoginPresenter presenter, String email) {
        this.presenter = presenter;
        this.email = email;
    }

    @Override
    public final void accept(Object obj) {
        // Whatever arrives must be an AmazonAuthResult, or the cast fails.
        this.presenter.onAmazonLogin((AmazonAuthResult) obj, this.email);
    }
}
