/*
 * Wires the views of the slice password layout into a binding. mapBindings fills a 9-slot array
 * from the id table and the tagged layouts, and the private constructor passes the slots to the
 * superclass fields and keeps the root and content layouts. With no variables or observed fields,
 * invalidateAll sets the dirty flag and requests a rebind, executeBindings only clears it, and
 * hasPendingBindings reports whether it is set.
 */
package com.welsavik.auth.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.welsavik.auth.R;

public class FragmentSignupSlicePasswordBindingImpl extends FragmentSignupSlicePasswordBinding  {

    /**
     * Slots 2 through 8. Slot 0 is the root and slot 1 the content layout, both read directly by
     * the constructor.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.logo, 2);
        sViewsWithIds.put(R.id.hi, 3);
        sViewsWithIds.put(R.id.password, 4);
        sViewsWithIds.put(R.id.toggle_password, 5);
        sViewsWithIds.put(R.id.button, 6);
        sViewsWithIds.put(R.id.graphic_coins, 7);
        sViewsWithIds.put(R.id.graphic_money, 8);
    }
    public long mDirtyFlags = -1L;
    // views
    public final android.widget.LinearLayout contentLayout;
    public final android.widget.RelativeLayout rootLayout;

    public FragmentSignupSlicePasswordBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 9 slots cover indices 0 to 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }
    private FragmentSignupSlicePasswordBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the superclass parameters, so the button in slot 6 is passed first and the
        // logo in slot 2 is passed fifth.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.EditText) bindings[4]
            , (android.widget.TextView) bindings[5]
            );
        this.contentLayout = (android.widget.LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Stores this binding on the root view so it can be retrieved from that view later.
        setRootTag(root);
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
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
