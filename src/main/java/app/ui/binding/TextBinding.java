/*
 * Abstract holder for a single-TextView binding. It keeps the view and a bindable
 * PurchaseHeaderViewModel, which a concrete subclass sets through setItem.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.purchases.PurchaseHeaderViewModel;

public abstract class TextBinding extends ViewDataBinding {

    @NonNull
    public final TextView text;

    /**
     * Last item given to setItem; null until then or after a null is passed.
     */
    @Bindable
    public PurchaseHeaderViewModel mItem;

    public TextBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView text) {
        super(_bindingComponent, _root, _localFieldCount);
        this.text = text;
    }

    public abstract void setItem(@Nullable PurchaseHeaderViewModel item);
}
