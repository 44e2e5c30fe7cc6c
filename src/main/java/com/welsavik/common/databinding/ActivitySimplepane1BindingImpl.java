/*
 * Concrete binding for activity_simplepane1, which has no variables or expressions. The view
 * mapping yields only the root FrameLayout. invalidateAll sets the dirty flag and schedules a
 * rebind, executeBindings clears the flag, and hasPendingBindings reports whether it is set.
 */
package com.welsavik.common.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ActivitySimplepane1BindingImpl extends ActivitySimplepane1Binding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // A null include table and a null id table mean mapBindings records only the root view.
        sIncludes = null;
        sViewsWithIds = null;
    }

    public ActivitySimplepane1BindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of size 1, and slot 0 holds the root FrameLayout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private ActivitySimplepane1BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, because no observable objects are watched.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[0]
            );
        // Clears the layout tag on the root before setRootTag stores this binding on it.
        this.rootContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag, and any nonzero value means a rebind is pending.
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for every id and stores nothing.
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
            // With no expressions to evaluate, clearing the flag is the whole of the rebind.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
