/*
 * Abstract holder for a merchant-row layout binding. It keeps four views in final fields and a
 * bindable ImageLoader, which a concrete subclass sets through setItem and reads key and url from.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.deals.ImageLoader;

public abstract class MerchantBinding extends ViewDataBinding {

    @NonNull
    public final ImageView allMerchantIcon;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final LinearLayout container;

    @Bindable
    public ImageLoader mItem;

    @NonNull
    public final TextView title;

    /**
     * All four views passed in are stored, each in the field named after its parameter.
     */
    public MerchantBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView allMerchantIcon, ImageView icon, LinearLayout container, TextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.allMerchantIcon = allMerchantIcon;
        this.icon = icon;
        this.container = container;
        this.title = title;
    }

    public abstract void setItem(@Nullable ImageLoader item);
}
