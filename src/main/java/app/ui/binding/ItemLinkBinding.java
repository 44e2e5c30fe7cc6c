/*
 * Binds one PurchaseItemViewModel onto a row layout. setItem stores the model and raises flag 0,
 * invalidateAll sets flag 1, and both ask for a rebind. executeBindings then takes and clears the
 * flags under the instance lock and copies the model's fields into the views. The constructor maps
 * the inflated tree into an 11-slot array and passes slots to the ActionBinding parent. No
 * observable fields are tracked, so changes inside the model appear only after setItem or
 * invalidateAll.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.purchases.PurchaseItemViewModel;

import com.welsavik.R;

public class ItemLinkBinding extends ActionBinding {
    /**
     * Maps the R.id of five views to their slots 6 to 10 in the array mapBindings fills.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    /**
     * Slot 0 of the mapped array, the layout's root LinearLayout.
     */
    public final android.widget.LinearLayout rootLayout;

    @Override
    public void executeBindings() {
        // Copying and then zeroing the flags inside the lock means a setItem racing this pass
        // raises a new bit that triggers a later pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local, so the whole pass uses one model even if setItem replaces mItem
        // meanwhile.
        PurchaseItemViewModel item = mItem;
        java.lang.String itemDate = null;
        java.lang.String itemTitle = null;
        java.lang.String itemSubtitle = null;
        int itemReturnedVisibility = 0;
        java.lang.String itemImageUrl = null;

        // 0x3 covers flag 0 (item changed) and flag 1 (invalidateAll). With a null item the
        // strings stay null and visibility stays 0, which is View.VISIBLE, so arrow is
        // shown.
        if ((dirtyFlags & 0x3L) != 0) {
            if (item != null) {
                // read item.date
                itemDate = item.date;
                // read item.returnedVisibility
                itemReturnedVisibility = item.returnedVisibility;
                // read item.title
                itemTitle = item.title;
                // read item.subtitle
                itemSubtitle = item.subtitle;
                // read item.imageUrl
                itemImageUrl = item.imageUrl;
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Views and model fields pair as written: title gets date, subtitle gets title and
            // label gets subtitle; a null string shows no text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, itemDate);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitle, itemTitle);
            PurchaseItemViewModel.loadImage(this.icon, itemImageUrl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.label, itemSubtitle);
            // Passed straight to setVisibility, so returnedVisibility must hold View.VISIBLE,
            // INVISIBLE or GONE.
            this.arrow.setVisibility(itemReturnedVisibility);
        }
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
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs; executeBindings tests both bits with one mask, so either
            // bit triggers the full update.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // 18 is the binding id of the item variable
        if (18 == variableId) {
            setItem((PurchaseItemViewModel) variable);
        } else {
            // Any id other than 18 returns false, telling the caller this binding has no such
            // variable.
            variableSet = false;
        }
        return variableSet;
    }

    public  ItemLinkBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings walks root and fills an 11-entry array, using sViewsWithIds for views found
        // by id; null means no included layouts.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, null, sViewsWithIds));
    }
    private  ItemLinkBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast relies on the slot order of the inflated layout, and a view of another type at
        // a slot throws ClassCastException; 0 is the count of observed local fields.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.Button) bindings[10]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[5]
            );
        // Clears the tags mapBindings used to find these views.
        this.title.setTag(null);
        this.subtitle.setTag(null);
        this.icon.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.label.setTag(null);
        this.arrow.setTag(null);
        // Links this binding to the root view so it can be fetched from the view later.
        setRootTag(root);
        // Schedules the first bind with flag 1, so the views get filled even before any setItem.
        invalidateAll();
    }

    @Override
    public void setItem(PurchaseItemViewModel Item) {
        // The model is stored before the flag is raised, so a pass triggered by the flag sees the
        // new model.
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells registered property listeners that variable 18 changed.
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): null
    flag mapping end*/
    static {
        // Filled once at class load, before any constructor reads it in mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.container, 6);
        sViewsWithIds.put(R.id.amazon_container, 7);
        sViewsWithIds.put(R.id.increase, 8);
        sViewsWithIds.put(R.id.link, 9);
        sViewsWithIds.put(R.id.button, 10);
    }
}
