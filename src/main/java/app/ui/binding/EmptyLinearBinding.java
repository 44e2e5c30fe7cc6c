/*
 * Binds a layout made of a single LinearLayout with no named children and no variables.
 * mapBindings is called with one slot and no id map, so slot 0 is the root itself. The rest of the
 * class only tracks and clears a pending-rebind flag.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;

public class EmptyLinearBinding extends LinearContainerBinding {

    public long dirtyFlags = -1;

    public EmptyLinearBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
    }

    private EmptyLinearBinding(DataBindingComponent _bindingComponent, View _root,
            Object[] iViewIds) {
        super(_bindingComponent, _root, 0
                , (LinearLayout) iViewIds[0]
        );

        // Clears the root's tag before setRootTag attaches this binding to the view.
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

    /**
     * Reports a pending rebind for any nonzero flag; only executeBindings resets it to 0.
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
