/*
 * Plain holder for the views of one order-details row. The constructor fills it once, in its
 * parameter order. Binding code and click listeners read it; ItemTransitionClickListener searches
 * itemView for the image and description.
 */
package app.order.details;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class OrderDetailsViewHolder<OrderDetailsListItem> {
    public View rootView;
    public TextView titleText;
    public View infoView;
    public View headerView;
    public ImageView imageView;
    public TextView priceText;
    public TextView subtitleText;
    public View bodyView;
    /**
     * itemView is the subtree searched at click time for R.id.image and R.id.description, so it
     * needs both for the item transition.
     */
    public View itemView;
    public View dividerView;
    public View footerView;
    public View actionsView;
    public View buttonsView;
    public Button actionButton;

    /**
     * Takes fourteen views in field order; nothing is checked, so a null argument simply leaves
     * that field null.
     */
    public OrderDetailsViewHolder(View rootView, TextView titleText, View infoView, View headerView,
                                  ImageView imageView, TextView priceText, TextView subtitleText,
                                  View bodyView, View itemView, View dividerView, View footerView,
                                  View actionsView, View buttonsView, Button actionButton) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.infoView = infoView;
        this.headerView = headerView;
        this.imageView = imageView;
        this.priceText = priceText;
        this.subtitleText = subtitleText;
        this.bodyView = bodyView;
        this.itemView = itemView;
        this.dividerView = dividerView;
        this.footerView = footerView;
        this.actionsView = actionsView;
        this.buttonsView = buttonsView;
        this.actionButton = actionButton;
    }
}
