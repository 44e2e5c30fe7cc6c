/*
 * Abstract holder for a savings-card layout binding. It keeps nine views in final fields and a
 * bindable SavingsItem. A concrete subclass sets the item through setItem and spreads it across
 * those views as text, color, image and icon.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.pricedrop.SavingsItem;

public abstract class SavingsCardBinding extends ViewDataBinding {

    @NonNull
    public final CardView card;

    @NonNull
    public final TextView name;

    @NonNull
    public final TextView price;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView priceLabel;

    @NonNull
    public final ImageView badge;

    @NonNull
    public final ImageView badgeIcon;

    @NonNull
    public final TextView saving;

    @NonNull
    public final TextView savingsLabel;

    /**
     * Holds the item last passed to setItem; it may be null, and the subclass binding pass reads
     * it from here.
     */
    @Bindable
    public SavingsItem mItem;

    /**
     * Thirteen views follow the base arguments. share, priceRow, savings and savingsRow are
     * accepted but not stored, and the other nine go into the fields named after their parameters.
     */
    public SavingsCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
        CardView card, TextView name, TextView price, View share, ImageView icon,
        TextView priceLabel, ImageView badge, LinearLayout priceRow, ImageView badgeIcon,
        TextView savings, TextView saving, LinearLayout savingsRow, TextView savingsLabel) {
        super(_bindingComponent, _root, _localFieldCount);
        this.card = card;
        this.name = name;
        this.price = price;
        this.icon = icon;
        this.priceLabel = priceLabel;
        this.badge = badge;
        this.saving = saving;
        this.savingsLabel = savingsLabel;
        this.badgeIcon = badgeIcon;
    }

    public abstract void setItem(@Nullable SavingsItem item);
}
