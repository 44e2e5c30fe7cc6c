/*
 * Abstract holder for a purchase-row layout binding. A subclass constructor hands it the inflated
 * views, and it keeps eight of them in final public fields. It also exposes a bindable
 * PurchaseItemViewModel, which a concrete subclass assigns through setItem and writes into those
 * views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.purchases.PurchaseItemViewModel;

public abstract class ActionBinding extends ViewDataBinding {

    @NonNull
    public final RelativeLayout root;

    @NonNull
    public final Button button;

    @NonNull
    public final RelativeLayout container;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView subtitle;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView label;

    @NonNull
    public final ImageView arrow;

    @Bindable
    public PurchaseItemViewModel mItem;

    /**
     * The first three arguments go unchanged to ViewDataBinding. Of the ten views that follow,
     * icon2 and secondaryText are accepted but not stored, so a subclass call must match this
     * parameter order exactly.
     */
    public ActionBinding(Object _bindingComponent, View _root, int _localFieldCount,
        RelativeLayout root, Button button, RelativeLayout container, TextView title,
        TextView subtitle, ImageView icon, TextView icon2, TextView secondaryText, TextView label,
        ImageView arrow) {
        super(_bindingComponent, _root, _localFieldCount);
        this.root = root;
        this.button = button;
        this.container = container;
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.label = label;
        this.arrow = arrow;
    }

    public abstract void setItem(@Nullable PurchaseItemViewModel item);
}
