/*
 * Fills FragmentPurchasesSearchContentBinding from a view tree with a root FrameLayout, a list, a
 * RelativeLayout and one TextView. mapBindings gathers four slots, and the private constructor
 * casts them. The layout binds no variables, so its one dirty bit only marks that a first pass is
 * due. FragmentPurchasesSearchBindingImpl includes it and calls its invalidateAll,
 * hasPendingBindings and executeBindings.
 */
package com.welsavik.databinding;

import android.view.View;

import com.welsavik.R;

public class FragmentPurchasesSearchContentBindingImpl extends FragmentPurchasesSearchContentBinding  {

    /**
     * Maps view IDs to slots: list 1, no_content 2 and text1 3, with the root container in slot 0.
     */
    public static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();

        sViewsWithIds.put(R.id.list, 1);
        sViewsWithIds.put(R.id.no_content, 2);
        sViewsWithIds.put(R.id.text1, 3);
    }

    public FragmentPurchasesSearchContentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The count 4 is text1's slot 3 plus one, and null means nothing is included.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private FragmentPurchasesSearchContentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[0]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        this.container.setTag(null);
        setRootTag(root);
        // Replaces the all-ones value from the field initializer with 0x1 and requests a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
            return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // There is nothing to bind, so the flags are just reset.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
