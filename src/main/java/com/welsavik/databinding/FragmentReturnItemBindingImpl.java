/*
 * Binds the return item layout: a NestedScrollView root holds a LinearLayout in slot 1, into which
 * view_return_policy is included as a LinearContainerBinding. The layout also has the order number
 * row, the order number text, the item list and a next button. The constructor keeps the
 * LinearLayout as mboundView1, since the base class has no field for it, registers the policy
 * binding as a child and requests a first pass. Rebind and lifecycle calls are passed on to the
 * policy binding, and a whole-binding change it reports sets bit 0x1.
 */
package com.welsavik.databinding;

import android.view.View;

import com.welsavik.R;

public class FragmentReturnItemBindingImpl extends FragmentReturnItemBinding  {

    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Seven slots: scroll view 0, LinearLayout 1, policy include 2, order_number_row 3,
        // order_number 4, item_list 5 and next 6. The include's parent is slot 1.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(1, new String[]{"view_return_policy"},
            new int[]{2}, new int[]{com.welsavik.R.layout.view_return_policy});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.order_number_row, 3);
        sViewsWithIds.put(R.id.order_number, 4);
        sViewsWithIds.put(R.id.item_list, 5);
        sViewsWithIds.put(R.id.next, 6);
    }
    /**
     * The LinearLayout in slot 1 that hosts the included policy layout. It is not listed in
     * sViewsWithIds, so this field is the way to reach it.
     */
    public final android.widget.LinearLayout mboundView1;

    public FragmentReturnItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentReturnItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 matches the single observed child that onFieldChange handles as
        // id 0.
        super(bindingComponent, root, 1
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (android.widget.Button) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.LinearLayout) bindings[3]
            , (app.ui.binding.LinearContainerBinding) bindings[2]
            , (androidx.core.widget.NestedScrollView) bindings[0]
            );
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        // Clears the tag this view carried while the tree was mapped, as is done for the scroll
        // view root.
        this.mboundView1.setTag(null);
        // Routes the policy binding's rebind requests through this binding.
        setContainedBinding(this.viewReturnPolicy);
        this.scrollView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 marks a full rebind, leaving 0x1 for policy changes.
                mDirtyFlags = 0x2L;
        }
        // Also marks the policy binding dirty, so the next pass rebinds it.
        viewReturnPolicy.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Returns true if either this binding or the policy binding has work waiting.
        if (viewReturnPolicy.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
            return true;
    }

    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Gives the included policy binding the same owner as this one.
        viewReturnPolicy.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is viewReturnPolicy, and any other id is ignored.
        switch (localFieldId) {
            case 0 : {
                app.ui.binding.LinearContainerBinding binding = (app.ui.binding.LinearContainerBinding) object;
                return onPolicyChanged(fieldId);
            }
        }
        return false;
    }
    public final boolean onPolicyChanged(int fieldId) {
        switch (fieldId) {
            // field id 0 stands for a change of the whole included binding
            case 0: {
                synchronized(this) {
                        // OR keeps a pending 0x2 bit, so the flags become 0x3, for example.
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // This layout binds nothing itself, so a pass consists of clearing the flags and running
        // the policy binding's pending bindings.
        executeBindingsOn(viewReturnPolicy);
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewReturnPolicy
        flag 1 (0x2L): null
    flag mapping end*/
}
