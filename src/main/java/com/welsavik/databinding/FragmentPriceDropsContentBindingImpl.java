/*
 * Passes the views of a layout to the FragmentPriceDropsContentBinding base class: a root
 * FrameLayout, a RecyclerView, a RelativeLayout, two TextViews and a Button. The public
 * constructor runs mapBindings over the view tree into a six-slot array, and the private
 * constructor casts each slot to its view type. The layout has no variables or observed fields, so
 * its single dirty bit only records that a first pass is due, and executeBindings just clears it.
 */
package com.welsavik.databinding;

import android.view.View;

import com.welsavik.R;

public class FragmentPriceDropsContentBindingImpl extends FragmentPriceDropsContentBinding  {

    /**
     * Maps view IDs to array slots: list 1, no_content 2, text1 3, text2 4 and deals 5, with the
     * root in slot 0.
     */
    public static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();

        sViewsWithIds.put(R.id.list, 1);
        sViewsWithIds.put(R.id.no_content, 2);
        sViewsWithIds.put(R.id.text1, 3);
        sViewsWithIds.put(R.id.text2, 4);
        sViewsWithIds.put(R.id.deals, 5);
    }

    public FragmentPriceDropsContentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The count 6 is the highest slot plus one, and null means no other layouts are included.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private FragmentPriceDropsContentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.Button) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        this.dropsFrame.setTag(null);
        setRootTag(root);
        // Java runs the field initializer after super returns, so mDirtyFlags is all ones at this
        // point, and invalidateAll replaces that with 0x1.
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
            // Nothing is bound here, so a pass only clears the flags.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
