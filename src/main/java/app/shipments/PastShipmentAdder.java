package app.shipments;

import com.welsavik.common.model.Shipment;
import com.welsavik.ui.shipment.PastShipmentsFragment;

/**
 * Puts a shipment back into the past-shipments list at a fixed position and scrolls there so the
 * restored row is visible.
 */
public final class PastShipmentAdder implements io.reactivex.functions.Consumer {
    public final PastShipmentsPresenter.PresenterHolder holder;
    public final int position;

    @Override
    public final void accept(Object obj) {
        PastShipmentsPresenter.PresenterHolder presenterHolder = this.holder;
        int i = this.position;
        Shipment shipment = (Shipment) obj;
        // Without a view, nothing is inserted; the next load shows the shipment.
        if (!presenterHolder.presenter.getView().isPresent()) {
            return;
        }
        PastShipmentsFragment pastShipmentsFragment = presenterHolder.presenter.getView().get();
        pastShipmentsFragment.adapter.add(i, shipment);
        pastShipmentsFragment.binding.contentBinding.recyclerView.scrollToPosition(i);
        // A load-more on the emptied list may have hidden it meanwhile.
        pastShipmentsFragment.showContent();
    }

    public PastShipmentAdder(PastShipmentsPresenter.PresenterHolder presenterHolder, int i) {
        this.holder = presenterHolder;
        this.position = i;
    }
}
