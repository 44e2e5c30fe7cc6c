/*
 * Builds the price drop list on a background thread. It reads price drops in TRACKING status whose
 * record and item are not deleted. It then drops those outside their merchant's tracking window or
 * from the merchant with key 1, and sorts the rest by purchase date, newest first. When
 * FORCE_REFRESH is set it also asks the refresh controller for an order refresh. The result mixes
 * the price drops with one placeholder entry.
 */
package app.pricedrop;

import timber.log.Timber;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import app.dao.ItemPriceDropDao;
import app.dao.MerchantDao2;

import com.welsavik.common.model.LinkedAccount;
import com.welsavik.common.model.PriceDrop;
import com.welsavik.common.model.User;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.database.SliceDB;
import com.welsavik.network.controller.RefreshConfig;
import com.welsavik.network.controller.RefreshController;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class PriceDropListLoader extends AsyncTaskLoader<PriceDropListLoader.PriceDropListResult> {

    /**
     * Read once from the constructor bundle; it stays false when no bundle is given.
     */
    public boolean forceRefresh = false;
    public PurchaseDateComparator comparator;
    public SliceDB database;
    public RefreshController refreshController;

    public PriceDropListLoader(Context context, Bundle args, SliceDB db, RefreshController refreshController) {
        super(context);
        if (args != null) {
            forceRefresh = args.getBoolean("FORCE_REFRESH");
        }
        comparator = new PurchaseDateComparator();
        this.database = db;
        this.refreshController = refreshController;
    }

    @Override
    public PriceDropListResult loadInBackground() {
        long currentTimeMillis = System.currentTimeMillis();

        // date 32 days back, only logged
        final Calendar after = Calendar.getInstance();
        after.setTimeInMillis(currentTimeMillis - 32 * 86400000L);
        final String afterDate = DateUtils.format(after.getTime());
        Timber.tag("ItemsLoader").v("loadInBackground, items after " + afterDate);

        ItemPriceDropDao itemPriceDropDao = SliceDB.itemPriceDropDao;
        MerchantDao2 merchantDao = SliceDB.merchantDao;
        List<PriceDrop> itemList = new ArrayList<>();
        String query = itemPriceDropDao.buildQuery("item.href=item_id and order_id=orders.href"
                + " and item_price_drop." + "deleted" + " = 0 "
                + " and item." + "deleted" + " = 0 "
                + " and status = 'TRACKING' ");
        LinkedAccount account = null;
        // A database failure is printed and leaves itemList with the rows read before it, so the
        // loader still returns a result.
        try {
            SQLiteDatabase writableDatabase = itemPriceDropDao.helper.getWritableDatabase();
            Timber.tag("ItemPriceDropDao").v("getAllPriceDrops->rawQuery: " + query);
            Cursor cursor = writableDatabase.rawQuery(query, null);
            if (cursor != null) {
                Timber.tag("ItemPriceDropDao").v("getAllPriceDrops->cursor size : " + cursor.getCount());
                while (cursor.moveToNext()) {
                    itemList.add(itemPriceDropDao.readPriceDrop(cursor, merchantDao));
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Timber.tag("ItemPriceDropDao").v("getAllPriceDropsInTracking " + itemList);
        Iterator<PriceDrop> iterator = itemList.iterator();
        //filter items that are outside tracking period or are merchant Amazon
        while(iterator.hasNext()) {
            PriceDrop priceDrop = iterator.next();
            // kept only when the purchase date is known and inside the tracking window
            boolean removeItem = true;

            Integer priceDropExpiration = priceDrop.getMerchant().getPriceDropExpiration();
            String purchaseDate = priceDrop.getItem().getPurchaseDate();
            if (purchaseDate != null){
                Date date = null;
                try {
                    date = DateUtils.parse(purchaseDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (date != null){
                    // The window is 14 days unless the merchant sets a nonzero expiration, which
                    // gets two extra days. An expiration of 30 gives (30 + 2) * 86400000 =
                    // 2764800000 ms, so a purchase 31 days ago is kept and one 33 days ago is
                    // removed.
                    long trackingWindow = 14 * 86400000L;
                    if (priceDropExpiration != null && priceDropExpiration != 0){
                        trackingWindow = (priceDropExpiration + 2) * 86400000L;
                    }
                    // Age is measured in milliseconds from the single now captured above. A
                    // purchase dated after now has a negative age and passes whenever the window
                    // is positive.
                    if (currentTimeMillis - date.getTime() <= trackingWindow){
                        removeItem = false;
                    }
                }
            }
            if (removeItem) {
                Timber.tag("ItemsLoader").v("price drop is out of tracking period " + priceDrop.getHref());
                iterator.remove();
                // continue keeps a removed entry away from the merchant check, which would
                // otherwise call remove a second time on the iterator.
                continue;
            }

            // merchant key 1 is Amazon
            if (priceDrop.getMerchant().getKey() == 1L){
                Timber.tag("ItemsLoader").v("price drop is from amazon " + priceDrop.getHref());
                iterator.remove();
            }
        }
        // Sorting happens before the placeholder is inserted, so its position counts drops in date
        // order.
        Collections.sort(itemList, comparator);
        Timber.tag("ItemsLoader").v("itemList " + itemList);

        Timber.tag("ItemsLoader").v("forceRefresh " + forceRefresh);
        if (forceRefresh) {
            refreshController.refresh(new RefreshConfig.Builder()
                    .setHighPriority(true)
                    .setResourceIds(RefreshController.getORDER_RESOURCE_IDS())
                    .setCheckLastRefreshTime(true)
                    .build());
        }

        // The linked account is looked up only when a user is stored. Otherwise it stays null, and
        // entries from the merchant with key 1 are limited below.
        User user = SliceDB.userDao.getUser();
        if (user != null) {
            account = SliceDB.linkedAccountDao.getAmazonAccount(user.getId());
        }

        List<Object> objects = new ArrayList<>();

        if (itemList.size() > 0) {
            boolean hasInsertedAmazon = false;
            boolean hasInsertedPlaceholder = false;
            for (int i = 0; i < itemList.size(); i++) {
                // At index 5 the placeholder goes before the sixth drop: seven drops give five
                // drops, then the placeholder, then two drops.
                if (i == 5) {
                    hasInsertedPlaceholder = true;
                    objects.add(new PriceDropPlaceholderItem());
                }
                boolean isAmazon = false;
                PriceDrop priceDrop = itemList.get(i);
                if (priceDrop.getMerchant().getKey() == 1L) {
                    isAmazon = true;
                }
                // Without a linked account, only the first entry from the merchant with key 1 is
                // added. With an account, or for other merchants, every entry is added.
                if (account != null || !isAmazon || !hasInsertedAmazon) {
                    objects.add(priceDrop);
                    if (isAmazon) {
                        hasInsertedAmazon = true;
                    }
                }
            }
            // Lists of one to five drops get the placeholder at the end, so any non-empty list
            // holds exactly one placeholder. An empty list yields an empty result with no
            // placeholder.
            if (!hasInsertedPlaceholder) {
                objects.add(new PriceDropPlaceholderItem());
            }
        }

        return new PriceDropListResult(objects, forceRefresh);
    }

    /**
     * Orders price drops by their item's purchase date string, descending and case-insensitive,
     * with null dates after all dated ones. Two null dates compare equal. The strings themselves
     * are compared, so the order follows the date text format.
     */
    public class PurchaseDateComparator implements Comparator {

        @Override
        public int compare(Object obj1, Object obj2) {
            PriceDrop item1 = (PriceDrop) obj1;
            PriceDrop item2 = (PriceDrop) obj2;

            String date1 = item1.getItem().getPurchaseDate();
            String date2 = item2.getItem().getPurchaseDate();
            if (date1 == null) {
                return date2 == null ? 0 : 1;
            } else if (date2 == null) {
                return -1;
            } else {
                return date2.compareToIgnoreCase(date1);
            }
        }
    }

    /**
     * Carries the mixed list of PriceDrop and PriceDropPlaceholderItem objects to the loader's
     * consumer.
     */
    public static class PriceDropListResult {
        public final List<Object> items;

        public PriceDropListResult(List<Object> items, boolean isRefreshed) {
            this.items = items;
        }
    }
}
