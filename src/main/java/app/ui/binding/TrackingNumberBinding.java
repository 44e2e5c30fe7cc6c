/*
 * Binds the tracking number input layout with no data variables. The constructor maps three slots,
 * passes the barcode view, edit field and root to TrackingInputBinding, and schedules a first
 * rebind. The dirty-flag methods only mark, report and clear a pending rebind, so executeBindings
 * never writes to the EditText.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.welsavik.R;

public class TrackingNumberBinding extends TrackingInputBinding {

    public long dirtyFlags = -1;
    /**
     * The edit field sits at slot 1 and the barcode view at slot 2; slot 0 is the root, hence 3
     * slots.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    static
    {
        viewIdMap.put(R.id.editTextTrackingNumber, 1);
        viewIdMap.put(R.id.barcodeButton, 2);
    }

    public TrackingNumberBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, viewIdMap));
    }

    private TrackingNumberBinding(DataBindingComponent _bindingComponent, View _root,
            Object[] iViewIds) {
        super(_bindingComponent, _root, 0
                , (TextView) iViewIds[2]
                , (EditText) iViewIds[1]
                , (LinearLayout) iViewIds[0]);

        // The root's tag is cleared before setRootTag links this binding to _root.
        this.rootLayout.setTag(null);
        setRootTag(_root);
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
