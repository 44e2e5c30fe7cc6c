/*
 * Binding for a layout with no variables and no bound expressions. The constructor locates a
 * scroll view root and two views by id, clears the root's tag and requests a rebind.
 * executeBindings only resets the dirty flag.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welsavik.R;

public class TextPairBindingImpl extends TextPairBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // icon and message get slots 1 and 2 and are passed to the base constructor as text1 and
        // text2. Slot 0 is the scroll view root.
        sViewsWithIds.put(R.id.icon, 1);
        sViewsWithIds.put(R.id.message, 2);
    }

    // views
    @NonNull
    public final android.widget.ScrollView scrollView;

    // 0x1: full rebind requested
    public long mDirtyFlags = -1;

    public TextPairBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private TextPairBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (android.widget.TextView) bindings[1],
            (android.widget.TextView) bindings[2]);
        this.scrollView = (android.widget.ScrollView) bindings[0];
        this.scrollView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for any id without storing anything.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // Zeroing the flag is all this pass does. hasPendingBindings then reports false until
        // invalidateAll sets 0x1 again.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
