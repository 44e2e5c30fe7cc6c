/*
 * Searches items by text, one date window at a time. load blocks on loadResults, which searches
 * the window, attaches each item's order and merchant, sorts the rows and wraps them in a page. An
 * empty window is widened two months further back per try until START_DATE is reached.
 */
package app.purchases;

import timber.log.Timber;
import android.os.Bundle;
import android.util.Pair;

import app.dao.AbsOrderSelectionDao.OrderFilter;
import app.gdpr.DateConstants;
import com.welsavik.common.model.Item;
import com.welsavik.database.SliceDB;



import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class PurchasesSearchLoader extends PurchasesDataSource
    implements DateConstants<PurchasesDataSource.ItemsPage> {

  /**
   * Filled by the first loadResults call and read by SearchResultMapper, so the check at the top
   * of loadResults must run before the stream is built.
   */
  public Pair<Integer, Integer> totals;
  public String searchQuery;

  public PurchasesSearchLoader(Bundle args, SliceDB database) {
    super(args, database);
    // A missing query leaves this null, and load then returns an empty page without querying.
    searchQuery = args.getString("key_search_query");
  }

  private Observable<ItemsPage> loadResults(LocalDate minOrderDate, LocalDate maxOrderDate) {
    // Totals span orderDateEpoch to the loader's own max date, not the window passed in, so every
    // page from one loader reports the same count and cost.
    if (totals == null) {
      OrderFilter arguments = SliceDB.applicationDao
              .createQuery(orderDateEpoch.toString(), this.maxOrderDate.toString(), null);
      List<Item> allResults = SliceDB.itemDao.searchItems(searchQuery, arguments, SliceDB.categoryDao);
      int totalCount = 0;
      int totalCost = 0;
      for (Item item : allResults) {
        totalCount++;
        // Every match adds to the count, but only items that have a price and quantity and are not
        // returned add to the cost; for example, price 250 with quantity 3 adds 750.
        if (item.getPrice() != null && item.getQuantity() != null && !item.isReturned()) {
          Integer itemCost = item.getPrice();
          itemCost *= item.getQuantity();
          totalCost += itemCost;
        }
      }
      totals = new Pair<>(totalCount, totalCost);
    }

    OrderFilter arguments = SliceDB.applicationDao
            .createQuery(minOrderDate.toString(), maxOrderDate.toString(), null);
    List<Item> results = SliceDB.itemDao.searchItems(searchQuery, arguments, SliceDB.categoryDao);
    // Orders are attached before merchants because the merchant lookup reads the merchant key from
    // the attached order.
    Observable observable = Observable.fromIterable(results).flatMap(new OrderLookupFunction(this), OrderAttacher.instance);
    return observable
          .flatMap(new MerchantLookupFunction(database), MerchantAttacher.instance)
          .toSortedList(new PurchaseDateComparator()).map(new SearchResultMapper(this, minOrderDate, maxOrderDate))
          .toObservable();
  }

  public ItemsPage load() {
    Timber.tag("PurchasesSearchLoader").v("load, query <" + searchQuery + ">");
    LocalDate minOrderDate = this.minOrderDate;
    LocalDate maxOrderDate = this.maxOrderDate;
    ItemsPage result;

    if (searchQuery == null) {
      result = new ItemsPage(new ArrayList<>(), minOrderDate, maxOrderDate, 0, 0);
    } else {
      Observable<ItemsPage> query = loadResults(minOrderDate, maxOrderDate);
      result = query.blockingFirst();

      // Steps min back two months per empty result and stops at the first non-empty one; unlike
      // PurchasesLoadTask it does not clamp, so the last window may start before START_DATE.
      while (result.items.size() == 0 && minOrderDate.isAfter(START_DATE)) {
        minOrderDate = minOrderDate.minusMonths(2);
        query = loadResults(minOrderDate, maxOrderDate);
        result = query.blockingFirst();
      }

      Timber.tag("PurchasesSearchLoader").v("result size " + result.items.size() +
                ", minOrderDate " + result.minDate);
    }
    return result;
  }

}
