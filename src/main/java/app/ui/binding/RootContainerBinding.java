/*
 * Binds a frame layout holding a header and a body LinearLayout, and has no data variables. The
 * constructor passes the id-mapped FrameLayout to FrameLayoutBinding and keeps the two
 * LinearLayouts itself. The remaining methods only track and clear a pending-rebind flag.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;

import com.welsavik.R;

public class RootContainerBinding extends FrameLayoutBinding {

    public final LinearLayout headerContainer;

    public final LinearLayout bodyContainer;

    public long dirtyFlags = -1;

    /**
     * Only the FrameLayout id is listed, at slot 2. Slots 0 and 1 are filled from tagged views and
     * become headerContainer and bodyContainer.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    static
    {
        viewIdMap.put(R.id.root_container, 2);
    }

    public RootContainerBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, viewIdMap));
    }

    private RootContainerBinding(DataBindingComponent _bindingComponent, View _root,
            Object[] iViewIds) {
        super(_bindingComponent, _root, 0, (FrameLayout) iViewIds[2]);
        // Tags are cleared on the two containers only; the id-mapped FrameLayout keeps its tag.
        this.headerContainer = (LinearLayout) iViewIds[0];
        this.headerContainer.setTag(null);

        this.bodyContainer = (LinearLayout) iViewIds[1];
        this.bodyContainer.setTag(null);
        setRootTag(_root);
        // Sets the flag to 1 and schedules the first executeBindings, which only clears it again.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
}
