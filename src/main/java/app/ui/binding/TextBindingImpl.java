/*
 * Binds a PurchaseHeaderViewModel's title to a layout whose root is a single TextView. setItem
 * stores the item and sets a dirty bit under the lock. executeBindings clears the flags and writes
 * the title, or null when no item is set.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.purchases.PurchaseHeaderViewModel;

public class TextBindingImpl extends TextBinding {

    // 0x1: bound variable changed, 0x2: full rebind requested
    public long mDirtyFlags = -1;

    public TextBindingImpl(DataBindingComponent bindingComponent, View root) {
        // One slot, with no id map and no includes; the root view itself fills slot 0.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null));
    }

    private TextBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (android.widget.TextView) bindings[0]);
        this.text.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 18 is routed to setItem; any other id reports false.
        if (18 == variableId) {
            setItem((PurchaseHeaderViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setItem(@Nullable PurchaseHeaderViewModel Item) {
        this.mItem = Item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        String itemTitle = null;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        app.purchases.PurchaseHeaderViewModel item = mItem;

        // Both dirty bits pass the 0x3 mask. A null item leaves itemTitle null, and that null is
        // passed to setText.
        if ((dirtyFlags & 0x3L) != 0) {

                    if (item != null) {
                        itemTitle = item.title;
                    }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.text, itemTitle);
        }
    }
}
