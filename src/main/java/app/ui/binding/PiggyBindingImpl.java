/*
 * Binds a layout that declares no data variables. The constructor locates a scroll view, a
 * headline and three views by id. The only work executeBindings does is apply a fixed font file to
 * the headline through SignUpEmailViewModel.setFont. Since nothing sets a variable, that pass is
 * driven by construction and invalidateAll.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welsavik.R;

public class PiggyBindingImpl extends PiggyBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // piggy, label and likeAll take slots 2 to 4. The scroll view root in slot 0 and the
        // headline in slot 1 are found by their tags.
        sViewsWithIds.put(R.id.piggy, 2);
        sViewsWithIds.put(R.id.label, 3);
        sViewsWithIds.put(R.id.likeAll, 4);
    }

    // views
    @NonNull
    public final android.widget.ScrollView scrollView;

    @NonNull
    public final android.widget.TextView headline;

    // 0x1: full rebind requested
    public long mDirtyFlags = -1;

    public PiggyBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private PiggyBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (android.widget.TextView) bindings[3],
            (android.widget.TextView) bindings[4], (android.widget.ImageView) bindings[2]);
        this.scrollView = (android.widget.ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.headline = (android.widget.TextView) bindings[1];
        this.headline.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This binding has no variable setter, so a single dirty bit covers all its work.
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
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Both the initial -1 and the 0x1 set by invalidateAll pass this mask, so the font is
        // applied on the first pass.
        if ((dirtyFlags & 0x1L) != 0) {

            app.auth.link.SignUpEmailViewModel.setFont(this.headline, "Aspira-Light.otf");
        }
    }
}
