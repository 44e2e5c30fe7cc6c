/*
 * Immutable holder of a header title bound into the header row layout.
 */
package app.purchases;

public final class PurchaseHeaderViewModel {
    public final String title;

    public PurchaseHeaderViewModel(String title) {
        this.title = title;
    }
}
