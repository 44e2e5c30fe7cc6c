/*
 * Consumer that inserts one shipment into the active shipments list at a fixed position, scrolls
 * to that position and shows the content. If the view is already gone, the shipment is dropped.
 */
package app.shipments;

import com.welsavik.common.model.Shipment;
import com.welsavik.common.utils.Optional;
import com.welsavik.ui.shipment.ActiveShipmentsFragment;

import io.reactivex.functions.Consumer;

public final class ActiveShipmentsInserter implements Consumer<Shipment> {
  public final ActiveShipmentsPresenter.Listener listener;
  public final int position;

  public ActiveShipmentsInserter(ActiveShipmentsPresenter.Listener listener, int position) {
    this.listener = listener;
    this.position = position;
  }

  @Override
  public void accept(Shipment shipment) {
    Optional<ActiveShipmentsFragment> view = this.listener.presenter.getView();
    if (!view.isPresent()) {
      return;
    }
    int position = this.position;
    ActiveShipmentsFragment fragment = view.get();
    // The position is fixed when the inserter is built, not when the shipment arrives.
    fragment.adapter.add(position, shipment);
    fragment.binding.contentBinding.recyclerView.scrollToPosition(position);
    // A load-more on the emptied list may have hidden it meanwhile.
    fragment.showContent();
  }
}
