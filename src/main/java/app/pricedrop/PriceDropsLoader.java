/*
 * Reads every price drop from the database on the loader's background thread and drops those whose
 * merchant key is 1. It then sorts the rest with DropComparator: by status rank first, then by the
 * greater date string, then by product description. When the bundle asked for a forced refresh, it
 * also moves the stored last price-drops server time back three days and requests a server refresh
 * of order resources. It returns the local list either way.
 */
package app.pricedrop;

import timber.log.Timber;
import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import com.welsavik.common.model.PriceDrop;
import com.welsavik.database.SliceDB;
import com.welsavik.network.controller.RefreshConfig;
import com.welsavik.network.controller.RefreshController;
import com.welsavik.utils.Preferences;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Loads {@link PriceDrop}s data from the database
 */
public class PriceDropsLoader extends AsyncTaskLoader<List<PriceDrop>> {

  public DropComparator dropComparator;
  public SliceDB database;
  public RefreshController refreshController;
  /**
   * Set once in the constructor from the FORCE_REFRESH bundle flag; it stays false when no bundle
   * is given or the key is absent.
   */
  public boolean forceRefresh = false;
  public Preferences preferences;

  public PriceDropsLoader(Context context, Bundle bundle, SliceDB database,
      RefreshController refreshController, Preferences preferences) {
    super(context);
    this.database = database;
    this.refreshController = refreshController;
    this.preferences = preferences;

    if (bundle != null)
      forceRefresh = bundle.getBoolean("FORCE_REFRESH");

    dropComparator = new DropComparator();
  }

  @Override
  public List<PriceDrop> loadInBackground() {
    Timber.tag("PriceDropsLoader").v("loadInBackground ");

    // Reads through the static DAOs on SliceDB, with the merchant DAO passed into the query; the
    // filter below relies on each drop's merchant to read its key.
    List<PriceDrop> orderList = SliceDB.itemPriceDropDao.getAllPriceDrops(SliceDB.merchantDao);

    // Filter out the amazon price drops (merchant key 1)
    Iterator<PriceDrop> iterator = orderList.iterator();
    // Removes through the iterator so the list can shrink during the walk; calling remove on the
    // list itself here would throw ConcurrentModificationException.
    while (iterator.hasNext()) {
      PriceDrop priceDrop = iterator.next();
      if (priceDrop.getMerchant().getKey() == 1L) {
        Timber.tag("PriceDropsLoader").v("price drop is from amazon " + priceDrop.getHref());
        iterator.remove();
      }
    }

    // Sorts in place after filtering; Collections.sort is stable, so drops the comparator ranks
    // equal keep their database order.
    Collections.sort(orderList, dropComparator);

    Timber.tag("PriceDropsLoader").v("forceRefresh " + forceRefresh);

    if (forceRefresh) {
      // Move the last price drops server time back by three days
      long lastPriceDropsServerTime = preferences.getLastPriceDropsServerTime();
      // 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms. A stored time of 0 or less is left unchanged.
      long threeDaysInMillis = 259200000L;
      if (lastPriceDropsServerTime > 0)
        preferences.setLastPriceDropsServerTime(lastPriceDropsServerTime - threeDaysInMillis);

      // High-priority refresh of the order resource IDs with the last-refresh-time check turned
      // on, issued after the stored server time was moved back above.
      RefreshConfig refreshConfig = new RefreshConfig.Builder().setHighPriority(true)
          .setResourceIds(RefreshController.getORDER_RESOURCE_IDS())
           .setCheckLastRefreshTime(true)
           .build();
      refreshController.refresh(refreshConfig);
    }

    // Returns the filtered, sorted local list whether or not a refresh was requested.
    return orderList;
  }

  /**
   * Ranks a status for sorting: 10 for ACTIVE, USER_REQUESTED and REQUESTED, 5 for RECEIVED, 3 for
   * EXPIRED, 1 for INVALID, and 0 for any other status or null, so those drops sort after all
   * ranked ones.
   */
  public static int statusPriority(PriceDropsLoader loader, PriceDrop.Status status) {
    int returnValue = 0;
    if (status == PriceDrop.Status.ACTIVE || status == PriceDrop.Status.USER_REQUESTED ||
              status == PriceDrop.Status.REQUESTED) {
      returnValue = 10;
    } else if (status == PriceDrop.Status.RECEIVED) {
      returnValue = 5;
    } else if (status == PriceDrop.Status.EXPIRED) {
      returnValue = 3;
    } else if (status == PriceDrop.Status.INVALID) {
      returnValue = 1;
    }
    return returnValue;
  }

  public class DropComparator implements Comparator<PriceDrop> {
    @Override
    public int compare(PriceDrop o1, PriceDrop o2) {
      int returnValue = -1;

      // compare status with priority.
      // Priority descends from active/requested to received, expired and invalid.
      int o1statusPriority = statusPriority(PriceDropsLoader.this, o1.getStatus());
      int o2statusPriority = statusPriority(PriceDropsLoader.this, o2.getStatus());
      // Higher rank sorts first: an ACTIVE drop (10) against a RECEIVED one (5) returns -1,
      // placing the ACTIVE drop ahead.
      if (o1statusPriority > o2statusPriority) {
        returnValue = -1;
      } else if (o1statusPriority < o2statusPriority) {
        returnValue = 1;
      } else {
        // comparing date within each status. If the dates are equal, compare product description.
        if (o1.getStatus() == PriceDrop.Status.RECEIVED) {
          String o1date = o1.getReceivedDate();
          String o2date = o2.getReceivedDate();
          // Compares o2 to o1, so within RECEIVED the greater received-date string, ignoring case,
          // comes first; a null date sorts after any non-null one, and two nulls tie.
          returnValue = (o1date == null) ? ((o2date == null) ? 0 : 1) : (o2date == null) ? -1 : o2date.compareToIgnoreCase(o1date);
        } else {
          // Every other status, including unranked ones that tie at 0, orders by effective date
          // the same way.
          String o1date = o1.getEffectiveDate();
          String o2date = o2.getEffectiveDate();
          returnValue = (o1date == null) ? ((o2date == null) ? 0 : 1) : (o2date == null) ? -1 : o2date.compareToIgnoreCase(o1date);
        }
        if (returnValue == 0) {
          // Ties on both rank and date fall back to ascending product description, ignoring case.
          returnValue = o1.getProductDescription().compareToIgnoreCase(o2.getProductDescription());
        }
      }

      return returnValue;
    }

  }

}
