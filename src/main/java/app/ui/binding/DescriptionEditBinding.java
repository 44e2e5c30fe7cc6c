/*
 * Binds a description field layout: a label TextView and an EditText inside a LinearLayout root,
 * all stored by DescriptionInputBinding. There are no data variables, so executeBindings only
 * clears the dirty flag and never writes to the EditText.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.welsavik.R;

public class DescriptionEditBinding extends DescriptionInputBinding {

    public long dirtyFlags = -1;
    /**
     * Slots 1 and 2 hold the label and the edit field; slot 0 is the root container, so
     * mapBindings is asked for 3 slots.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    static
    {
        viewIdMap.put(R.id.descriptionLabel, 1);
        viewIdMap.put(R.id.editTextDescription, 2);
    }

    public DescriptionEditBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, viewIdMap));
    }

    private DescriptionEditBinding(DataBindingComponent _bindingComponent, View _root,
            Object[] iViewIds) {
        // The superclass takes the label first and the container last, so the slots are passed in
        // the order 1, 2, 0.
        super(_bindingComponent, _root, 0
                , (TextView) iViewIds[1]
                , (EditText) iViewIds[2]
                , (LinearLayout) iViewIds[0]);

        this.container.setTag(null);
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

    /**
     * True from construction until the first executeBindings clears the flag, and true again after
     * each invalidateAll.
     */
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
