/*
 * Immutable list row holding a section header's title for the purchases adapter.
 */
package app.purchases;

public final class PurchaseHeaderRow {
    public final String title;

    public PurchaseHeaderRow(String title) {
        this.title = title;
    }
}
