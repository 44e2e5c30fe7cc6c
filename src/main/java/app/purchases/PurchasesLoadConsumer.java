/*
 * Applies a loaded purchases page. It first copies the page's min and max dates into the
 * presenter. If the fragment is attached, it then replaces the list with a header and items for a
 * first page, or appends the items for a later one. Last, it posts ShowContentRunnable 100 ms
 * later.
 */
package app.purchases;

import timber.log.Timber;
import io.reactivex.functions.Consumer;
import android.os.Handler;
import android.text.TextUtils;

import com.welsavik.R;
import com.welsavik.common.utils.Optional;
import com.welsavik.common.utils.Utilities;
import com.welsavik.ui.purchase.PurchasesFragment;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Consumer that receives the loaded purchases and updates the UI.
 */
public final class PurchasesLoadConsumer implements Consumer {

  public final PurchasesPresenter presenter;

  public PurchasesLoadConsumer(PurchasesPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public final void accept(Object result) {

    PurchasesPresenter presenter = this.presenter;
    PurchasesDataSource.ItemsPage page = (PurchasesDataSource.ItemsPage) result;
    Timber.tag("PurchasesPresenter").v("onLoadFinished");
    LocalDate minDate = page.minDate;
    LocalDate maxDate = page.maxDate;
    Timber.tag("PurchasesPresenter")
        .v("update min/max order date " + presenter.minOrderDate + ", " + presenter.maxOrderDate);

    // Stored before the view check, so the presenter's date window updates even when no fragment
    // is attached; the log above prints the old values.
    presenter.maxOrderDate = maxDate;
    presenter.minOrderDate = minDate;

    Optional<PurchasesFragment> fragment = presenter.getView();
    if (fragment.isPresent()) {

      List mList = page.items;
      Timber.tag("PurchasesPresenter")
          .v("onLoadFinished, list size " + mList.size() + ", adapter size " + fragment.get().getSize() +
              "mRefreshController.isLoadingFromServer() " + presenter.refreshController.isLoadingFromServer());
      // An empty page that arrives while the refresh controller is still loading from the server
      // leaves the list untouched and does not show content.
      if (!mList.isEmpty() || !presenter.refreshController.isLoadingFromServer()) {
        LocalDate today = new LocalDate();
        // A page whose max date is today, or equals the presenter's end date when one is set,
        // counts as a first page and replaces the list; any older page is appended.
        if (today.equals(maxDate)
            || (presenter.endDate != null && presenter.endDate.equals(maxDate))) {
          ArrayList purchaseRows = new ArrayList<>();
          String header = "";
          // With a category set, the header always shows the count, total, start and end dates and
          // category, so startDate and endDate must be non-null on this path.
          if (presenter.category != null) {
            header = String
                .format(fragment.get().getString(R.string.items_and_spent_with_dates),
                    "" + page.count,
                    Utilities.formatPrice(page.total, false),
                    presenter.startDate.toString("MMM d, yyyy"),
                    presenter.endDate.toString("MMM d, yyyy"),
                    presenter.category);
          } else {
            // don't show the header if the list is empty
            if (mList.size() > 0)
              header = String.format(fragment.get().getString(R.string.items_and_spent),
                  "" + page.count,
                  Utilities.formatPrice(page.total, false));
          }

          // Only a non-empty header becomes a row, so an empty list without a category gets no
          // header.
          if (!TextUtils.isEmpty(header)) {
            PurchaseHeaderRow headerRow = new PurchaseHeaderRow(header);
            purchaseRows.add(headerRow);
          }
          purchaseRows.addAll(mList);
          fragment.get().replaceAll(purchaseRows);
        } else {
          // Later pages are appended without a header.
          ArrayList purchaseRows = new ArrayList<>(mList);
          fragment.get().addAll(purchaseRows);
        }

        // show the content after a short delay
        new Handler().postDelayed(new ShowContentRunnable(presenter), 100L);
      }
    }
  }
}
