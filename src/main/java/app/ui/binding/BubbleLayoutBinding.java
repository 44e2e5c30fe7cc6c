/*
 * Binds the bubble layout without any data. The constructor locates the six named child views plus
 * the root and hands them to BubbleBinding. The dirty-flag methods only track whether a rebind is
 * pending. executeBindings clears the flag and writes nothing to the views, and setVariable
 * accepts any variable id while ignoring the value.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.welsavik.R;

public class BubbleLayoutBinding extends BubbleBinding {

    public final RelativeLayout rootLayout;

    /**
     * Starts at -1, so every bit is set, but the constructor's invalidateAll replaces it with 1
     * before the binding is used; 0 means nothing is pending.
     */
    public long dirtyFlags = -1;

    /**
     * Maps each child id to its slot in the array that mapBindings returns; slot 0 is the root, so
     * seven slots are needed.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    static
    {
        viewIdMap.put(R.id.bubble, 1);
        viewIdMap.put(R.id.image1, 2);
        viewIdMap.put(R.id.image2, 3);
        viewIdMap.put(R.id.text, 4);
        viewIdMap.put(R.id.footer, 5);
        viewIdMap.put(R.id.continue_button, 6);
    }

    public BubbleLayoutBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, viewIdMap));
    }

    private BubbleLayoutBinding(DataBindingComponent _bindingComponent, View _root,
            Object[] iViewIds) {
        super(_bindingComponent, _root, 0
                , (ImageView) iViewIds[1]
                , (Button) iViewIds[6]
                , (TextView) iViewIds[5]
                , (ImageView) iViewIds[2]
                , (ImageView) iViewIds[3]
                , (TextView) iViewIds[4]
        );

        // Slot 0 holds the root RelativeLayout; its tag is cleared before setRootTag ties this
        // binding to _root.
        this.rootLayout = (RelativeLayout) iViewIds[0];
        this.rootLayout.setTag(null);
        setRootTag(_root);
        // Marks everything dirty and schedules the first executeBindings.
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
