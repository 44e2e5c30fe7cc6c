/*
 * Abstract holder for an offer-card layout binding. It keeps five of the views passed to its
 * constructor, plus a bindable ItemDisplayInfo that a concrete subclass sets through setOffer and
 * copies into those views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.orders.ItemDisplayInfo;

public abstract class CardBinding extends ViewDataBinding {

    @NonNull
    public final Button button;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView subtitle;

    @NonNull
    public final TextView description;

    @NonNull
    public final RelativeLayout panel;

    @Bindable
    public ItemDisplayInfo mOffer;

    /**
     * Eleven views arrive after the base arguments, but only button, title, subtitle, description
     * and panel are kept. The others, including the CardView container, are not referenced after
     * this call.
     */
    public CardBinding(Object _bindingComponent, View _root, int _localFieldCount,
        CardView container, Button button, TextView title, RelativeLayout footer,
        RelativeLayout header, ImageView headerIconFg, TextView itemDescription, TextView subtitle,
        TextView description, RelativeLayout panel, ImageView sliceBox) {
        super(_bindingComponent, _root, _localFieldCount);
        this.button = button;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.panel = panel;
    }

    public abstract void setOffer(@Nullable ItemDisplayInfo offer);
}
