/*
 * Base type for a shipment card's binding. It keeps the card, three text views and four image
 * views as final fields, plus a mutable ShipmentItemModel that a subclass fills in through
 * setItem. MerchantCardBinding is the subclass shown; it reads the item's fields in
 * executeBindings and pushes them into these views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import app.shipments.ShipmentItemModel;

public abstract class CardItemBinding extends ViewDataBinding{

    public final CardView cardView;

    public final TextView nameText;

    public final TextView dateText;

    public final TextView priceText;

    public final ImageView iconImage;

    public final ImageView statusImage;

    public final ImageView ribbonImage;

    public final ImageView overflowImage;

    /**
     * Set only through setItem, and null is allowed. With a null item, MerchantCardBinding binds
     * null text and zero values for resources, visibility and color.
     */
    public ShipmentItemModel item;

    public CardItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , CardView cardView
        , TextView nameText
        , TextView dateText
        , TextView priceText
        , ImageView iconImage
        , ImageView statusImage
        , ImageView ribbonImage
        , ImageView overflowImage
        , LinearLayout merchantRow
        , ImageView overflow
        , RelativeLayout ribbonContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cardView = cardView;
        this.nameText = nameText;
        this.dateText = dateText;
        this.priceText = priceText;
        this.iconImage = iconImage;
        this.statusImage = statusImage;
        this.ribbonImage = ribbonImage;
        this.overflowImage = overflowImage;
    }

    /**
     * Implementations store the item, mark it dirty and schedule a rebind.
     */
    public abstract void setItem(ShipmentItemModel item);
}
