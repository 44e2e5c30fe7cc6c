/*
 * Binds an ImageLoader item to a merchant row. setItem or setVariable stores the item and flags
 * the binding dirty. executeBindings then copies the item's key into the title and hands its url
 * to ImageLoader.loadImage for the icon. Both sides read and write the dirty flags only under the
 * object's lock.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.deals.ImageLoader;

import com.welsavik.R;

public class MerchantBindingImpl extends MerchantBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Only allMerchantIcon has a fixed slot, number 3. icon, container and title are found
        // through their binding tags in slots 1, 0 and 2.
        sViewsWithIds.put(R.id.allMerchantIcon, 3);
    }

    // 0x1: bound variable changed, 0x2: full rebind requested
    public long mDirtyFlags = -1;

    public MerchantBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private MerchantBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the LinearLayout container, which is the layout root. Only icon, container and
        // title have their tags cleared below.
        super(bindingComponent, root, 0, (android.widget.ImageView) bindings[3],
            (android.widget.ImageView) bindings[1], (android.widget.LinearLayout) bindings[0],
            (android.widget.TextView) bindings[2]);
        this.icon.setTag(null);
        this.container.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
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
        boolean variableSet = true;
        // Id 18 is the only variable handled here; any other id reports false.
        if (18 == variableId) {
            setItem((ImageLoader) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setItem(@Nullable ImageLoader Item) {
        this.mItem = Item;
        synchronized (this) {
            // Setting bit 0x1 on top of a pending 0x2 keeps both bits, and either one makes the
            // next pass rewrite the icon and the title.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        String androidXcoreStringItemKey = null;
        String androidXcoreStringItemUrl = null;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        app.deals.ImageLoader item = mItem;

        // With a null item both strings stay null, so loadImage receives a null url and the title
        // text is set to null.
        if ((dirtyFlags & 0x3L) != 0) {

                    if (item != null) {
                        androidXcoreStringItemKey = item.key;
                        androidXcoreStringItemUrl = item.url;
                    }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            app.deals.ImageLoader.loadImage(this.icon, androidXcoreStringItemUrl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, androidXcoreStringItemKey);
        }
    }
}
