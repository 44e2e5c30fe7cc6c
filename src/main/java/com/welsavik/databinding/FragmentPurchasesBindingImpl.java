/*
 * Wires up the purchases layout: a root SwipeRefreshLayout, a BetterViewAnimator, a progress bar,
 * an error TextView, and an included fragment_purchases_content layout that is bound as its own
 * child binding. mapBindings fills five slots, using sIncludes for the include and sViewsWithIds
 * for the other views. Invalidation, pending checks, the lifecycle owner and execute passes are
 * all passed on to the child, so the pair acts as one binding. A whole-binding change reported
 * under local field 0 sets bit 0x1 here.
 */
package com.welsavik.databinding;

import android.view.View;

import com.welsavik.R;

public class FragmentPurchasesBindingImpl extends FragmentPurchasesBinding  {

    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Five slots: root 0, animator 1, included content 2, progress 3 and error 4. The include
        // hangs off the view in slot 1.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(1, new String[]{"fragment_purchases_content"},
            new int[]{2}, new int[]{com.welsavik.R.layout.fragment_purchases_content});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.progress, 3);
        sViewsWithIds.put(R.id.error, 4);
    }

    public FragmentPurchasesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentPurchasesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves the one observer slot that onFieldChange handles as id
        // 0.
        super(bindingComponent, root, 1
            , (com.welsavik.common.ui.widget.BetterViewAnimator) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (com.welsavik.databinding.FragmentPurchasesContentBinding) bindings[2]
            , (android.widget.ProgressBar) bindings[3]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[0]
            );
        this.animator.setTag(null);
        // Registers content as a child, so that its own rebind requests go through this binding.
        setContainedBinding(this.content);
        this.refreshLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 marks a full rebind, and bit 0x1 stays free for changes from content.
                mDirtyFlags = 0x2L;
        }
        // Also marks the child dirty, so the next pass rebinds it too.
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
        // Even when this binding is clean, it still reports pending work while the included
        // content has unbound changes.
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
        // Passes the same owner down, so the parent and the included content share one lifecycle.
        content.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the included content, and any other id returns false.
        switch (localFieldId) {
            case 0 : {
                com.welsavik.databinding.FragmentPurchasesContentBinding binding = (com.welsavik.databinding.FragmentPurchasesContentBinding) object;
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
                        // OR-ing keeps a pending 0x2 bit, so the flags become 0x3 rather than
                        // losing the full rebind.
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
        // This runs after the flags are cleared, so the child's pending work is done in the same
        // pass, even though this layout binds nothing itself.
        executeBindingsOn(content);
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): content
        flag 1 (0x2L): null
    flag mapping end*/
}
