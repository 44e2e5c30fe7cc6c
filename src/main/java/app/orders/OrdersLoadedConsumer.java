/*
 * Applies a finished orders page to the presenter and its fragment. It stores the page's date
 * range on the presenter, then fills the list and shows the content after a short delay.
 */
package app.orders;

import android.os.Handler;

import com.welsavik.common.model.Order;
import com.welsavik.common.utils.Optional;
import com.welsavik.ui.order.OrdersFragment;

import java.util.List;

import org.joda.time.LocalDate;

public final class OrdersLoadedConsumer implements io.reactivex.functions.Consumer<OrdersLoader.OrdersResult> {
    public final OrdersPresenter presenter;

    public OrdersLoadedConsumer(OrdersPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(OrdersLoader.OrdersResult ordersResult) {
        OrdersPresenter p = presenter;
        timber.log.Timber.tag("OrdersPresenter").v("onLoadFinished");

        LocalDate minDate = ordersResult.minDate;
        LocalDate maxDate = ordersResult.maxDate;

        timber.log.Timber.tag("OrdersPresenter").v("update min/max order date " + p.minDate + ", " + p.maxDate + ", size " + ordersResult.orders.size());
        // The range is stored before the view check, so paging moves forward even when no fragment
        // is attached.
        p.maxDate = maxDate;
        p.minDate = minDate;

        Optional<OrdersFragment> fragmentOptional = p.getView();
        List<Order> orders = ordersResult.orders;
        if (fragmentOptional.isPresent()) {
            timber.log.Timber.tag("OrdersPresenter").v("onLoadFinished, list size " + orders.size() + ", adapter size " + fragmentOptional.get().getSize() + "mRefreshController.isLoadingFromServer() " + p.refreshController.isLoadingFromServer());
            // An empty page that arrives while a server load is running is skipped entirely, so
            // the current list is kept and content is not shown yet.
            if (!(orders.isEmpty() && p.refreshController.isLoadingFromServer())) {
                // A page ending today replaces the list, older pages are appended
                if (new LocalDate().equals(maxDate)) {
                    fragmentOptional.get().replaceAll(orders);
                } else {
                    fragmentOptional.get().addAll(orders);
                }

                // The Handler binds to the calling thread's Looper, so this must run on a thread
                // that has one; the content is shown 100 ms after the list update.
                new Handler().postDelayed(new ShowContentRunnable(p), 100);
            }
        }
    }
}
