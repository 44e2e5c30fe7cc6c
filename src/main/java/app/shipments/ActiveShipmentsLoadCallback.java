/*
 * Receives the loaded active shipments and replaces the fragment's whole list. A content reveal is
 * then scheduled through ShowContentRunnable2 on a Handler.
 */
package app.shipments;

import android.os.Handler;

import com.welsavik.common.model.Shipment;
import com.welsavik.common.utils.Optional;
import com.welsavik.ui.shipment.ActiveShipmentsFragment;

import io.reactivex.functions.Consumer;

import java.util.List;

public final class ActiveShipmentsLoadCallback implements Consumer<BaseShipmentsData.ShipmentsResult> {
  public final ActiveShipmentsPresenter presenter;

  public ActiveShipmentsLoadCallback(ActiveShipmentsPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void accept(BaseShipmentsData.ShipmentsResult result) {
    ActiveShipmentsPresenter presenter = this.presenter;
    timber.log.Timber.tag("AShipmentsPresenter").v("onLoadFinished");
    Optional<ActiveShipmentsFragment> view = presenter.getView();
    if (view.isPresent()) {
      List<Shipment> shipments = result.shipments;
      timber.log.Timber.Tree logTarget = timber.log.Timber.tag("AShipmentsPresenter");
      StringBuilder builder = new StringBuilder("onLoadFinished, list size ").append(shipments.size()).append(", adapter size ").append((view.get()).getSize()).append("mRefreshController.isLoadingFromServer() ");
      logTarget.v(builder.append(presenter.refreshController.isLoadingFromServer()).toString());
      // && binds tighter than ||: a non-empty result always replaces the list, but an empty one
      // does so only when the server is not loading and this is the last order batch, so an empty
      // interim result does not wipe the list.
      if (!shipments.isEmpty() || !presenter.refreshController.isLoadingFromServer() && presenter.refreshController.isLastOrderBatch()) {
        timber.log.Timber.tag("AShipmentsPresenter").v("replace shipment list " + shipments.size());
        // After the replace, content is shown at once for a non-empty list and after 4000 ms for
        // an empty one. The Handler is built on the calling thread, so this must run on a thread
        // with a Looper.
        view.get().replaceAll(shipments);
        (new Handler()).postDelayed(new ShowContentRunnable2(presenter), shipments.size() > 0 ? 0L : 4000L);
      }
    }

  }
}
