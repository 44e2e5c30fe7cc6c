/*
 * Holds the search date window and the query. Each load writes the window, the epoch and the query
 * into the bundle, builds a PurchasesSearchLoader from it, and runs its load through
 * RxUtils.applySchedulers. The resulting page goes to PurchasesSearchLoadConsumer, which writes
 * the page's dates back here, and the subscription is tracked with addDisposable.
 */
package app.purchases;

import timber.log.Timber;
import android.os.Bundle;

import com.welsavik.common.rx.RxUtils;
import com.welsavik.common.ui.BasePresenter;
import com.welsavik.database.SliceDB;
import com.welsavik.ui.purchase.PurchasesSearchFragment;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

import javax.inject.Inject;

import app.gdpr.DateConstants;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.LocalDate;

public class PurchasesSearchPresenter extends BasePresenter<PurchasesSearchFragment> {

  public LocalDate maxOrderDate;
  public LocalDate minOrderDate;
  public String searchQuery;
  public SliceDB database;

  @Inject
  public PurchasesSearchPresenter(SliceDB database, EventBus aGlobalBus) {
    maxOrderDate = new LocalDate();
    // The first window runs from the first day of the month two months back to today; opened
    // mid-month, it covers the two previous months plus the current month so far.
    minOrderDate = maxOrderDate.withDayOfMonth(1)
                               .minusMonths(2);
    this.database = database;
  }

  @Override
  public void onLoad(Bundle bundle) {
    Timber.tag("PurchasesSearchPtr").v("onLoad");
    // Load-more moves strictly older: the new max is the day before the old min, and the new min
    // is two months before that, so windows never overlap.
    if (bundle.getBoolean("key_load_more", false)) {
      maxOrderDate = minOrderDate.minusDays(1);
      minOrderDate = maxOrderDate.minusMonths(2);
    }

    bundle.putSerializable("key_max_order_date", maxOrderDate);
    bundle.putSerializable("key_min_order_date", minOrderDate);
    bundle.putSerializable("key_order_date_epoch_date", DateConstants.START_DATE);

    // searchQuery must be set on the presenter before onLoad, or the loader returns an empty page.
    bundle.putString("key_search_query", searchQuery);

    Callable<PurchasesDataSource.ItemsPage> searchCallable = new PurchasesSearchLoader(bundle, database)::load;
    Observable<PurchasesDataSource.ItemsPage> result = Observable.fromCallable(searchCallable);
    addDisposable(result.compose(RxUtils.applySchedulers())
        .subscribe(new PurchasesSearchLoadConsumer(this)));
  }

  @Override
  public void onRefresh(Bundle args) {
    // A null bundle becomes an empty one, so a refresh reloads the current window instead of
    // loading more.
    if (args == null) {
      args = new Bundle();
    }
    onLoad(args);
  }

}
