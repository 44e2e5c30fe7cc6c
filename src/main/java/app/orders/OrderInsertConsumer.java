package app.orders;

import com.welsavik.common.model.Order;

/**
 * Inserts one order into the fragment's adapter at the given index. Without a view, nothing is
 * inserted; the next load shows the order.
 */
public final class OrderInsertConsumer implements io.reactivex.functions.Consumer<Order> {
    public final OrdersPresenter.ViewOwner owner;
    public final int index;

    public OrderInsertConsumer(OrdersPresenter.ViewOwner owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void accept(Order order) {
        if (!owner.presenter.getView().isPresent()) {
            return;
        }
        owner.presenter.getView().get().adapter.add(index, order);
        // A load-more on the emptied list may have hidden it meanwhile.
        owner.presenter.safeShowContent();
    }
}
