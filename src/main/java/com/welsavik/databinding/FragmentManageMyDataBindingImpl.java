/*
 * Binds the manage-my-data layout. The constructor maps five views, keeps the FrameLayout root as
 * mboundView0 and requests a first rebind. With no observed fields or includes, the dirty flags
 * are only set by invalidateAll (0x2) and cleared by executeBindings. setVariable recognises a
 * single variable id.
 */
package com.welsavik.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welsavik.R;
import com.welsavik.common.ui.widget.ExtendedScrollView;
import com.welsavik.ui.settings.ManageDataFragment;

public class FragmentManageMyDataBindingImpl extends FragmentManageMyDataBinding  {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // scrollView, content_layout, text1 and consent_switch fill slots 1 to 4; slot 0 is the
        // root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scrollView, 1);
        sViewsWithIds.put(R.id.content_layout, 2);
        sViewsWithIds.put(R.id.text1, 3);
        sViewsWithIds.put(R.id.consent_switch, 4);
    }
    // views
    @NonNull
    public final FrameLayout mboundView0;

    public FragmentManageMyDataBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Null includes, since this layout nests no other bindings.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }
    private FragmentManageMyDataBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[2]
            , (TextView) bindings[3]
            , (SwitchCompat) bindings[4]
            , (ExtendedScrollView) bindings[1]
            );
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Overwrites the all-ones initial flags with 0x2 and schedules a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
        boolean variableSet = true;
        // Returns true only for id 10, casting the value to ManageDataFragment, so a non-null
        // value of another type throws ClassCastException. Any other id returns false.
        if (10 == variableId) {
            ManageDataFragment owner = (ManageDataFragment) variable;
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed local fields, so no change is ever reported.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
