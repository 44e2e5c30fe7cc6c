/*
 * Fills FragmentPurchasesContentBinding from an inflated tree whose root FrameLayout holds a list,
 * a RelativeLayout, two TextViews and a Button. mapBindings collects six slots, and the private
 * constructor casts them to view types. With no variables, the single dirty bit only records that
 * a first pass is due. FragmentPurchasesBindingImpl includes this layout and drives it through
 * invalidateAll, hasPendingBindings and executeBindingsOn.
 */
package com.welsavik.databinding;

import android.view.View;

import com.welsavik.R;

public class FragmentPurchasesContentBindingImpl extends FragmentPurchasesContentBinding  {

    /**
     * Maps view IDs to slots: list 1, no_content 2, text1 3, text2 4 and link_inbox 5, with the
     * root container in slot 0.
     */
    public static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();

        sViewsWithIds.put(R.id.list, 1);
        sViewsWithIds.put(R.id.no_content, 2);
        sViewsWithIds.put(R.id.text1, 3);
        sViewsWithIds.put(R.id.text2, 4);
        sViewsWithIds.put(R.id.link_inbox, 5);
    }

    public FragmentPurchasesContentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Six is link_inbox's slot 5 plus one, and null means nothing is included.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private FragmentPurchasesContentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.Button) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        this.container.setTag(null);
        setRootTag(root);
        // The field initializer has already set mDirtyFlags to all ones, and this call narrows it
        // to 0x1 before asking for a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value here makes hasPendingBindings return true, including from the
                // including parent's check.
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
            // Nothing is bound, so a pass only clears the flags.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
