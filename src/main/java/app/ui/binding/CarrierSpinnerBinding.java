/*
 * Binds a layout with a single carrier Spinner inside a LinearLayout root, and has no data
 * variables. The constructor maps the two views, passes them to SpinnerBinding and schedules a
 * first rebind. The dirty-flag methods only report and clear a pending rebind, and executeBindings
 * leaves the views untouched.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.databinding.DataBindingComponent;

import com.welsavik.R;

public class CarrierSpinnerBinding extends SpinnerBinding{

    public long dirtyFlags = -1;
    /**
     * Places the spinner id at slot 1 of the mapped array; slot 0 is the root, which gives the
     * size of 2 used in the constructor.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    static
    {
        viewIdMap.put(R.id.spinnerCarrier, 1);
    }

    public CarrierSpinnerBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, viewIdMap));
    }

    private CarrierSpinnerBinding(DataBindingComponent _bindingComponent, View _root,
            Object[] iViewIds) {
        super(_bindingComponent, _root, 0
                , (LinearLayout) iViewIds[0]
                , (Spinner) iViewIds[1]
        );

        // rootLayout comes from SpinnerBinding, so it is already set when the super call returns.
        // Its tag is cleared before setRootTag links this binding to _root.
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
        // Returns true for every id without storing the value, so no variable set on this binding
        // changes the views.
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
