/*
 * Wires the views of the signup password layout into a binding object. mapBindings walks the
 * inflated tree and fills a 12-slot array from the id table and the tagged layouts, and the
 * private constructor hands those slots to the superclass fields. The layout declares no variables
 * or observed fields, so a rebind only clears the dirty flag. invalidateAll sets the flag and
 * requestRebind schedules executeBindings; hasPendingBindings reports whether that run is still
 * outstanding.
 */
package com.welsavik.auth.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.welsavik.auth.R;

public class FragmentSignupPasswordBindingImpl extends FragmentSignupPasswordBinding  {

    /**
     * Maps each view id to its slot, 2 through 11. Slots 0 and 1 are not listed here; the
     * constructor reads them as the root and content layouts.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.secure_and_save, 2);
        sViewsWithIds.put(R.id.graphic_pig, 3);
        sViewsWithIds.put(R.id.graphic_coins_right, 4);
        sViewsWithIds.put(R.id.logo, 5);
        sViewsWithIds.put(R.id.hi, 6);
        sViewsWithIds.put(R.id.password, 7);
        sViewsWithIds.put(R.id.toggle_password, 8);
        sViewsWithIds.put(R.id.password_error, 9);
        sViewsWithIds.put(R.id.button, 10);
        sViewsWithIds.put(R.id.have2factor, 11);
    }
    /**
     * Starts with every bit set; the constructor's call to invalidateAll narrows it to the single
     * bit 0x1.
     */
    public long mDirtyFlags = -1L;
    // views
    public final android.widget.LinearLayout contentLayout;
    public final android.widget.RelativeLayout rootLayout;

    public FragmentSignupPasswordBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Size 12 is one past the highest slot, 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, null, sViewsWithIds));
    }
    private FragmentSignupPasswordBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed fields. The casts follow the superclass parameter order, not slot order,
        // so the button in slot 10 comes first.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[10]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.Button) bindings[11]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.EditText) bindings[7]
            , (android.widget.TextView) bindings[9]
            , (android.view.View) bindings[2]
            , (android.widget.TextView) bindings[8]
            );
        this.contentLayout = (android.widget.LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Schedules the first executeBindings, so hasPendingBindings stays true until it runs.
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
            // There are no expressions to evaluate, so clearing the flag is the whole rebind.
            mDirtyFlags = 0;
        }
    }
}
