/*
 * Wraps OrdersPresenter.safeShowContent in a Runnable so that code accepting a Runnable can
 * trigger it.
 */
package app.orders;

public class ShowContentRunnable implements Runnable {

    public final OrdersPresenter presenter;

    public ShowContentRunnable(OrdersPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.safeShowContent();
    }
}
