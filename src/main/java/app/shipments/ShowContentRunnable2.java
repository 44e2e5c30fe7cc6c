/*
 * Calls safeShowContent on an ActiveShipmentsPresenter whenever a Handler or executor runs it,
 * which lets the call be deferred.
 */
package app.shipments;

public class ShowContentRunnable2 implements Runnable {
    public final ActiveShipmentsPresenter presenter;

    @Override
    public void run() {
        this.presenter.safeShowContent();
    }

    public ShowContentRunnable2(ActiveShipmentsPresenter activeShipmentsPresenter) {
        this.presenter = activeShipmentsPresenter;
    }
}
