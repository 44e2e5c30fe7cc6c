/*
 * Runnable that calls safeShowContent on the past shipments presenter, so it can be posted to a
 * Handler.
 */
package app.shipments;

public class ShowContentRunnable implements Runnable {

    public final PastShipmentsPresenter presenter;

    public ShowContentRunnable(PastShipmentsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        this.presenter.safeShowContent();
    }
}
