/*
 * Binds the price-drops layout. Its view tree is mapped into five slots, the slots are handed to
 * the parent's fields, and the included content binding is registered as a child. mDirtyFlags
 * records pending work: invalidateAll sets 0x2, a whole-object change on the child sets 0x1, and
 * executeBindings clears both before running the child. Lifecycle owner and invalidation are
 * passed on to the child.
 */
package com.welsavik.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welsavik.BR;
import com.welsavik.R;
import com.welsavik.common.ui.widget.BetterViewAnimator;

public class FragmentPriceDropsBindingImpl extends FragmentPriceDropsBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Slot 1, the BetterViewAnimator, holds the fragment_price_drops_content include, whose
        // binding fills slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(1, new String[]{"fragment_price_drops_content"}, new int[]{2}, new int[]{R.layout.fragment_price_drops_content});
        // progress and error are found by id into slots 3 and 4; slot 0 is the SwipeRefreshLayout
        // root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.progress, 3);
        sViewsWithIds.put(R.id.error, 4);
    }

    public FragmentPriceDropsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentPriceDropsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field, the content child, handled as id 0 in onFieldChange.
        super(bindingComponent, root, 1
            , (BetterViewAnimator) bindings[1]
            , (TextView) bindings[4]
            , (FragmentPriceDropsContentBinding) bindings[2]
            , (ProgressBar) bindings[3]
            , (SwipeRefreshLayout) bindings[0]
            );
        this.viewAnimator.setTag(null);
        setContainedBinding(this.contentBinding);
        this.swipeRefresh.setTag(null);
        setRootTag(root);
        // Runs after the all-ones field initializer, so the flags end at 0x2 and the first rebind
        // is requested.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // The child is invalidated outside the lock, after this binding's own flags are set.
        contentBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Own flags are checked under the lock first; the child is asked only if they are zero.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (contentBinding.hasPendingBindings()) {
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
        contentBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                FragmentPriceDropsContentBinding content = (FragmentPriceDropsContentBinding) object;
                return onChangeContentBinding(fieldId);
        }
        return false;
    }
    public final boolean onChangeContentBinding(int fieldId) {
        // Only BR._all marks bit 0x1; a single-field change returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Cleared before the child runs, so a change during its rebind sets a new bit rather
            // than being wiped.
            mDirtyFlags = 0;
        }
        ViewDataBinding.executeBindingsOn(contentBinding);
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): content
        flag 1 (0x2L): null
    flag mapping end*/
}
