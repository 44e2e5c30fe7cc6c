/*
 * Runnable that calls the presenter's safeShowContent when run.
 */
package app.purchases;

public class ShowContentRunnable implements Runnable{
    public final PurchasesPresenter owner;

    public ShowContentRunnable(final PurchasesPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.safeShowContent();
    }
}
