/*
 * Applies a loaded search page. It copies the page's min and max dates into the search presenter.
 * If the fragment is attached, it replaces the list with a header and the items when the page ends
 * today, or appends the items otherwise, then calls safeShowContent.
 */
package app.purchases;

import timber.log.Timber;
import io.reactivex.functions.Consumer;
import com.welsavik.R;
import com.welsavik.common.utils.Optional;
import com.welsavik.common.utils.Utilities;
import com.welsavik.ui.purchase.PurchasesSearchFragment;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Consumer that receives the search results and updates the UI.
 */
public final class PurchasesSearchLoadConsumer implements Consumer {

  public final PurchasesSearchPresenter presenter;

  public PurchasesSearchLoadConsumer(PurchasesSearchPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public final void accept(Object result) {

    PurchasesSearchPresenter presenter = this.presenter;
    PurchasesDataSource.ItemsPage page = (PurchasesDataSource.ItemsPage) result;
    Timber.tag("PurchasesSearchPtr").v("onLoadFinished");
    LocalDate minDate = page.minDate;
    LocalDate maxDate = page.maxDate;
    Timber.tag("PurchasesSearchPtr")
            .v("update min/max order date " + presenter.minOrderDate + ", " + presenter.maxOrderDate);

    // Updated before the view check, so the presenter's next load-more window starts the day
    // before this page's min date even when no fragment is attached.
    presenter.maxOrderDate = maxDate;
    presenter.minOrderDate = minDate;

    Optional<PurchasesSearchFragment> fragment = presenter.getView();
    if (fragment.isPresent()) {

      List mList = page.items;
      LocalDate today = new LocalDate();
      ArrayList purchaseRows = new ArrayList<>();
      // Only the first window ends today, since load-more windows end before the previous min; the
      // header is added here even when the page holds no items.
      if (today.equals(maxDate)) {
        String header = String
                .format(fragment.get().getString(R.string.items_and_spent),
                        "" + page.count,
                        Utilities.formatPrice(page.total, false));
        PurchaseHeaderRow headerRow = new PurchaseHeaderRow(header);
        purchaseRows.add(headerRow);
        purchaseRows.addAll(mList);
        fragment.get().replaceAll(purchaseRows);
      } else {
        ArrayList newPurchaseRows = new ArrayList<>(mList);
        fragment.get().addAll(newPurchaseRows);
      }

      presenter.safeShowContent();
    }
  }
}
