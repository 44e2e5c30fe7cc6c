/*
 * Binds the bootstrap layout. It maps the inflated view tree into a six-slot array, hands the
 * slots to the parent's typed fields, and registers two included layout bindings as children. One
 * long, mDirtyFlags, records what needs rebinding: invalidateAll and the child change callbacks
 * set bits in it, hasPendingBindings reads it along with the children's state, and executeBindings
 * clears it and then runs the children. Every read and write of the flags happens while
 * synchronized on this binding.
 */
package com.welsavik.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import app.ui.binding.BubbleBinding;
import app.ui.binding.PurchaseOptionsBinding;

import com.welsavik.BR;
import com.welsavik.R;

public class FragmentBootstrapBindingImpl extends FragmentBootstrapBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Each setIncludes call gives the slot of the parent view, the include's layout name, the
        // slot its binding fills and its layout resource. bootstrap_shopping_box sits in slot 1
        // and fills slot 3; bootstrap_empty_purchase sits in slot 2 and fills slot 4.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(1, new String[]{"bootstrap_shopping_box"}, new int[]{3}, new int[]{R.layout.bootstrap_shopping_box});
        sIncludes.setIncludes(2, new String[]{"bootstrap_empty_purchase"}, new int[]{4}, new int[]{R.layout.bootstrap_empty_purchase});
        // The view with id skip is found by id and lands in slot 5, which the constructor hands
        // over as titleText.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.skip, 5);
    }
    // views
    @NonNull
    public final RelativeLayout mboundView0;

    public FragmentBootstrapBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentBootstrapBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of local fields this binding observes, matching the two ids handled
        // in onFieldChange.
        super(bindingComponent, root, 2
            , (LinearLayout) bindings[1]
            , (PurchaseOptionsBinding) bindings[4]
            , (BubbleBinding) bindings[3]
            , (LinearLayout) bindings[2]
            , (TextView) bindings[5]
            );
        this.shoppingBoxLayout.setTag(null);
        setContainedBinding(this.shoppingBoxBinding);
        setContainedBinding(this.emptyPurchaseBinding);
        this.contentLayout.setTag(null);
        // Slot 0 is the layout's root view, which only this subclass keeps.
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Java runs the mDirtyFlags initializer, which sets every bit, right after super returns,
        // so this call is what leaves the flags at 0x4 and requests the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so any child bits are dropped and only 0x4 remains
                // until the next change.
                mDirtyFlags = 0x4L;
        }
        emptyPurchaseBinding.invalidateAll();
        shoppingBoxBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Own flags are checked under the lock and the children outside it, so pending work in
        // either child also makes this return true.
        if (emptyPurchaseBinding.hasPendingBindings()) {
            return true;
        }
        if (shoppingBoxBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        emptyPurchaseBinding.setLifecycleOwner(lifecycleOwner);
        shoppingBoxBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the BubbleBinding child and 1 the PurchaseOptionsBinding child; any
        // other id reports no change.
        switch (localFieldId) {
            case 0 :
                BubbleBinding emptyPurchase = (BubbleBinding) object;
                return onChangeMboundView3(fieldId);
            case 1 :
                PurchaseOptionsBinding shoppingBox = (PurchaseOptionsBinding) object;
                return onChangeShoppingBoxBinding(fieldId);
        }
        return false;
    }
    public final boolean onChangeMboundView3(int fieldId) {
        // Only a whole-object change (BR._all) sets bit 0x1 and returns true; a single-field
        // change leaves the flags as they are.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeShoppingBoxBinding(int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Flags are cleared before the children run, so a change raised while they rebind sets
            // a fresh bit rather than being wiped.
            mDirtyFlags = 0;
        }
        ViewDataBinding.executeBindingsOn(emptyPurchaseBinding);
        ViewDataBinding.executeBindingsOn(shoppingBoxBinding);
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): emptyPurchaseBinding
        flag 1 (0x2L): shoppingBoxBinding
        flag 2 (0x4L): null
    flag mapping end*/
}
