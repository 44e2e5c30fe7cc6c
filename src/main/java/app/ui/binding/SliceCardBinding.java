/*
 * Abstract holder for an order-slice card binding. It keeps ten views in final fields and a
 * bindable ImageLoader offer. A concrete subclass sets the offer through setOffer and writes it as
 * logos, texts, an extra count and panel visibility.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.orders.ImageLoader;

public abstract class SliceCardBinding extends ViewDataBinding {

    @NonNull
    public final CardView card;

    @NonNull
    public final TextView title;

    @NonNull
    public final ImageView icon1;

    @NonNull
    public final ImageView icon2;

    @NonNull
    public final ImageView icon3;

    @NonNull
    public final TextView text1;

    @NonNull
    public final TextView text2;

    @NonNull
    public final TextView text3;

    @NonNull
    public final TextView text4;

    @NonNull
    public final RelativeLayout panel;

    /**
     * Holds the offer last passed to setOffer; it may be null.
     */
    @Bindable
    public ImageLoader mOffer;

    /**
     * Of the thirteen views passed in, container, header and headerIconFlipped are not stored. The
     * other ten go into fields of the same name.
     */
    public SliceCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
        CardView card, TextView title, RelativeLayout container, RelativeLayout header,
        ImageView headerIconFlipped, ImageView icon1, ImageView icon2, ImageView icon3,
        TextView text1, TextView text2, TextView text3, TextView text4, RelativeLayout panel) {
        super(_bindingComponent, _root, _localFieldCount);
        this.card = card;
        this.title = title;
        this.icon1 = icon1;
        this.icon2 = icon2;
        this.icon3 = icon3;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.text4 = text4;
        this.panel = panel;
    }

    public abstract void setOffer(@Nullable ImageLoader offer);
}
