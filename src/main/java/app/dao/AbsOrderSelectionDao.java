/*
 * Builds SQL WHERE fragments as plain strings for two kinds of query: rows of a table the caller
 * names, and orders linked through an order_id column to orders.href. Both start by excluding rows
 * flagged deleted. They then append " and ..." clauses driven by an immutable OrderFilter,
 * doubling single quotes in free-text values. No bound arguments are used, so every value ends up
 * inside the returned text.
 */
package app.dao;

import timber.log.Timber;

import android.database.sqlite.SQLiteOpenHelper;

import com.welsavik.common.model.Merchant;
import com.welsavik.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsOrderSelectionDao extends AbstractDao {
    public AbsOrderSelectionDao(SQLiteOpenHelper helper) {
        super(helper);
    }

    /**
     * Returns at least "<table>.deleted=0". When excludeZeroPrice is set, the Books/Music and
     * Software flags are not consulted, because zero-priced rows of every category are already
     * gone. Example: table "items" with only excludeZeroPrice set yields "items.deleted=0 and
     * (items.price!= 0  or items.price is null)".
     */
    public String buildFilterSelection(String tableName, OrderFilter filter) {
        String selection = String.format("%1$s.%2$s=%3$s", tableName, "deleted", 0);

        if (filter == null) {
            return selection;
        }

        // NULL prices are kept explicitly, because "price != 0" evaluates to NULL for them and
        // would drop those rows.
        if (filter.excludeZeroPrice) {
            selection += " and (" + tableName + "." + "price"
                    + "!= 0  or " + tableName + "." + "price" + " is null)";
        } else {
            // Only zero-priced rows of these categories are removed; paid ones stay. The category
            // column is not qualified with the table name, so it must resolve unambiguously in the
            // caller's query.
            if (filter.excludeBooksAndMusic) {
                selection += " and not (" + tableName + "." + "price" + "= 0  and "
                        + "category" + "='Books' )"
                        + " and not (" + tableName + "." + "price" + "= 0  and "
                        + "category" + "='Music' )";
            }
            if (filter.excludeSoftware) {
                selection += " and not (" + tableName + "." + "price" + "= 0  and "
                        + "category" + "='Software & Mobile Apps' )";

            }
        }

        // Quotes in the values are doubled to keep them inside the SQL literals
        if (filter.purchaseDateFrom != null) {
            selection += " and (" + "purchase_date" + " >= '" + filter.purchaseDateFrom.replace("'", "''") + "')";
        }
        if (filter.purchaseDateTo != null) {
            selection += " and (" + "purchase_date" + " <= '" + filter.purchaseDateTo.replace("'", "''") + "')";
        }
        // Exact category match; for example Kid's is written as 'Kid''s'.
        if (filter.category != null ) {
            selection += " and (" + "category" + " = '" + filter.category.replace("'", "''") + "')";
        }

        return selection;
    }

    /**
     * Builds the order selection: excludes deleted orders and the orders of hidden merchants,
     * optionally excludes zero-total custom orders and limits the orders to the date range.
     *
     * @param filter the filter to apply
     * @param excludeCustomOrders whether zero-total custom orders are excluded
     * @return the selection, or null without a filter
     */
    public String buildOrderSelection(OrderFilter filter, boolean excludeCustomOrders) {
        if (filter != null) {
            // The caller's FROM clause must include the orders table, since this clause joins
            // order_id to orders.href and checks the orders row's own deleted flag.
            String selection = "order_id" + "=" + "orders" + "." + "href"
                    + " and (" + "orders" + "." + "deleted" + "=0)";

            StringBuilder selectMerchant = new StringBuilder();
            if (filter.merchantHrefs != null && !filter.merchantHrefs.isEmpty()) {

                // This marker splits the hrefs three ways. One ending with it is skipped, one
                // containing it further in contributes the text after it as an unsupported
                // merchant name, and any other is parsed into a numeric merchant id.
                String unsupportedString = "/merchants/" + Merchant.UNSUPPORTED_MERCHANT_ID;

                ArrayList<Long> supportedMerchantIds = new ArrayList<>();
                ArrayList<String> unsupportedMerchantNames = new ArrayList<>();

                for (String merchantHref : filter.merchantHrefs) {
                    if (!merchantHref.endsWith(unsupportedString)) {
                        int unIndex = merchantHref.indexOf(unsupportedString);
                        if (unIndex > -1) {
                            // Skips the marker plus the one character after it, so
                            // "<prefix>/merchants/<unsupported id>/Corner Shop" gives "Corner
                            // Shop".
                            String uMerchant = merchantHref.substring(unIndex + 1 + unsupportedString.length());
                            unsupportedMerchantNames.add(uMerchant);
                        } else {
                            long mID = StringUtils.parseHref(merchantHref);
                            supportedMerchantIds.add(mID);
                        }
                    }
                }

                if (supportedMerchantIds.size() > 0) {
                    // Ids 3 and 7 produce " AND NOT merchant IN (3, 7)". The first id goes in
                    // before the loop so that commas appear only between items.
                    selectMerchant.append(" AND NOT ").append("merchant").append(" IN (");
                    Long mID = supportedMerchantIds.get(0);
                    selectMerchant.append(mID);
                    for (int i = 1; i < supportedMerchantIds.size(); i++) {
                        mID = supportedMerchantIds.get(i);
                        selectMerchant.append(", ").append(mID);
                    }
                    selectMerchant.append(")");
                }

                if (unsupportedMerchantNames.size() > 0) {
                    // The IS NULL branch keeps orders with no unsupported merchant name. NOT IN on
                    // a NULL value yields NULL rather than true and would filter those orders out.
                    selectMerchant.append(" AND (").append("unsupported_merchant_name").append(" IS NULL OR ")
                            .append("NOT ").append("unsupported_merchant_name").append(" IN (");
                    String mName = unsupportedMerchantNames.get(0);
                    selectMerchant.append("'").append(mName.replace("'", "''")).append("'");
                    for (int i = 1; i < unsupportedMerchantNames.size(); i++) {
                        mName = unsupportedMerchantNames.get(i);
                        selectMerchant.append(", '").append(mName.replace("'", "''")).append("'");
                    }
                    selectMerchant.append("))");
                }
            }

            Timber.tag("AbsOSIDao").v("hidden merchant selection " + selectMerchant.toString());
            selection += selectMerchant;

            if (excludeCustomOrders) {
                // Drops zero-total orders whose number matches 'CustomOrder_%' or equals '_#'. In
                // LIKE the underscore matches any one character, so 'CustomOrderX1' also matches,
                // while the "=" test takes '_#' literally.
                selection += " and not ((" + "order_number" + " like 'CustomOrder_%' or " + "order_number" + "='_#')"
                        + " and " + "order_total" + "=0) ";

            }

            //only for orders between start date and end date
            if (filter.purchaseDateFrom != null) {
                // Same inclusive range as buildFilterSelection, but applied to order_date instead
                // of purchase_date.
                selection += " and " + "order_date" + ">='" + filter.purchaseDateFrom.replace("'", "''") + "'";
            }

            if (filter.purchaseDateTo != null) {
                selection += " and " + "order_date" + "<='" + filter.purchaseDateTo.replace("'", "''") + "'";
            }
            Timber.tag("AbsOSIDao").v("getOrderSelection: " + selection);
            return selection;
        }
        return null;
    }






    /**
     * For the fields the builders read, a null value means that criterion is skipped. The merchant
     * list is stored as passed rather than copied, so later changes to it show up in selections
     * built afterwards.
     */
    public static final class OrderFilter {
        public final boolean excludeZeroPrice;
        public final boolean excludeBooksAndMusic;
        public final boolean excludeSoftware;
        public final List<String> merchantHrefs;
        public final boolean pinned;
        public final String purchaseDateFrom;
        public final String purchaseDateTo;
        public final String activeSinceDate;
        public final String sortingDateFrom;
        public final String sortingDateTo;
        public final String category;

        public OrderFilter(boolean excludeZeroPrice, boolean excludeBooksAndMusic, boolean excludeSoftware, List<String> merchantHrefs, boolean pinned, String purchaseDateFrom, String purchaseDateTo, String activeSinceDate, String sortingDateFrom, String sortingDateTo, String category) {
            this.excludeZeroPrice = excludeZeroPrice;
            this.excludeBooksAndMusic = excludeBooksAndMusic;
            this.excludeSoftware = excludeSoftware;
            this.merchantHrefs = merchantHrefs;
            this.pinned = pinned;
            this.purchaseDateFrom = purchaseDateFrom;
            this.purchaseDateTo = purchaseDateTo;
            this.activeSinceDate = activeSinceDate;
            this.sortingDateFrom = sortingDateFrom;
            this.sortingDateTo = sortingDateTo;
            this.category = category;
        }
    }
}
