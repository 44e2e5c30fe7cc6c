/*
 * Connects the purchase search layout, whose root is the BetterViewAnimator itself, to a progress
 * bar, an error TextView and an included fragment_purchases_search_content binding. Unlike the
 * purchases layout there is no refresh wrapper, so the include hangs directly off slot 0.
 * Invalidation, pending checks, the lifecycle owner and execute passes are all passed on to the
 * child binding. A whole-binding change reported by the child sets bit 0x1 here.
 */
package com.welsavik.databinding;

import android.view.View;

import com.welsavik.R;

public class FragmentPurchasesSearchBindingImpl extends FragmentPurchasesSearchBinding  {

    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Four slots: animator root 0, included content 1, progress 2 and error 3. The include's
        // parent is slot 0.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, new String[]{"fragment_purchases_search_content"},
            new int[]{1}, new int[]{com.welsavik.R.layout.fragment_purchases_search_content});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.progress, 2);
        sViewsWithIds.put(R.id.error, 3);
    }

    public FragmentPurchasesSearchBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentPurchasesSearchBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 matches the single case, id 0, that onFieldChange handles.
        super(bindingComponent, root, 1
            , (com.welsavik.common.ui.widget.BetterViewAnimator) bindings[0]
            , (android.widget.TextView) bindings[3]
            , (com.welsavik.databinding.FragmentPurchasesSearchContentBinding) bindings[1]
            , (android.widget.ProgressBar) bindings[2]
            );
        // The animator is also the root, so its tag is cleared first and then taken over by
        // setRootTag.
        this.animator.setTag(null);
        // Makes the content binding send its rebind requests through this parent.
        setContainedBinding(this.content);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the full-rebind bit, and 0x1 is kept for content changes.
                mDirtyFlags = 0x2L;
        }
        // Marks the child dirty as well, so one pass rebinds both.
        content.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child counts as pending for this binding too.
        if (content.hasPendingBindings()) {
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
        content.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the included content, and other ids are not observed.
        switch (localFieldId) {
            case 0 : {
                com.welsavik.databinding.FragmentPurchasesSearchContentBinding binding = (com.welsavik.databinding.FragmentPurchasesSearchContentBinding) object;
                return onContentChanged(fieldId);
            }
        }
        return false;
    }
    public final boolean onContentChanged(int fieldId) {
        switch (fieldId) {
            // field id 0 stands for a change of the whole included binding
            case 0: {
                synchronized(this) {
                        // Example: with 0x2 still pending, this makes the flags 0x3.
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
        // Clears this binding's flags first, then runs any pending bindings in the child.
        executeBindingsOn(content);
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): content
        flag 1 (0x2L): null
    flag mapping end*/
}
