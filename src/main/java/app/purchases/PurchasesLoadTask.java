/*
 * Blocks on each query with blockingFirst, so it must run off the main thread. It reads the date
 * window and epoch from the data source. When the window ends before the epoch, it returns an
 * empty page whose totals are computed once and then reused from cachedTotals on the source.
 */
package app.purchases;

import timber.log.Timber;
import io.reactivex.Observable;
import org.joda.time.LocalDate;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Loads a page of purchases, moving the min order date back while the page holds ten items or
 * fewer and the order date epoch has not been reached.
 */
public final class PurchasesLoadTask implements Callable<PurchasesDataSource.ItemsPage> {

  public final PurchasesDataSource loader;

  public PurchasesLoadTask(PurchasesDataSource loader) {
    this.loader = loader;
  }

  @Override
  public final PurchasesDataSource.ItemsPage call() {
    PurchasesDataSource source = loader;
    LocalDate minOrderDate = source.minOrderDate;
    LocalDate maxOrderDate = source.maxOrderDate;
    PurchasesDataSource.ItemsPage result;
    Timber.tag("PurchasesLoader").v(" maxOrderDate " + maxOrderDate
        + ", mOrderDateEpochDate " + source.orderDateEpoch);

    if (maxOrderDate.isBefore(
        source.orderDateEpoch)) {
      Timber.tag("PurchasesLoader").v("return empty list because epoch maxOrderDate is before mOrderDateEpochDate");
      if (source.cachedTotals == null)
        source.cachedTotals = source.computeTotals();
      result = new PurchasesDataSource.ItemsPage(Collections.emptyList(), minOrderDate, maxOrderDate,
          source.cachedTotals.first,
          source.cachedTotals.second);
    } else {

      Observable<PurchasesDataSource.ItemsPage> query = source.loadItems(minOrderDate,
          maxOrderDate);
      result = query.blockingFirst();

      // Each pass moves min two months back, clamped to the epoch, and the loop ends once a page
      // has more than 10 items. Example: min at month 6 and epoch at month 3 give passes at month
      // 4, then month 3, and then it stops because min is no longer after the epoch.
      while (result.items.size() <= 10 && minOrderDate.isAfter(
          source.orderDateEpoch)) {

        LocalDate nextAttemptStartDate = minOrderDate
            .minusMonths(2);
        LocalDate lastPossibleAttempDate = source.orderDateEpoch;
        minOrderDate = lastPossibleAttempDate.isBefore(nextAttemptStartDate)
            ? nextAttemptStartDate : lastPossibleAttempDate;

        query = source.loadItems(minOrderDate, maxOrderDate);
        result = query.blockingFirst();
      }
    }

    return result;
  }

}
