/*
 * Binds a purchase help layout with no data variables. The constructor maps five slots and passes
 * the help row, the inbox link, the no-purchase text and the old-purchases row to
 * PurchaseOptionsBinding. It keeps the root itself and schedules a first rebind. The remaining
 * methods only set, report and clear a pending-rebind flag, and nothing is written to the views.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.welsavik.R;

public class PurchaseHelpBinding extends PurchaseOptionsBinding {

    public final LinearLayout rootLayout;

    public long dirtyFlags = -1;

    /**
     * Slots 1 to 4 are id-mapped and slot 0 is the root, so five slots are requested.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    static
    {
        viewIdMap.put(R.id.no_purchase_text, 1);
        viewIdMap.put(R.id.open_old_purchases, 2);
        viewIdMap.put(R.id.link_inbox, 3);
        viewIdMap.put(R.id.get_help, 4);
    }

    public PurchaseHelpBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, viewIdMap));
    }

    private PurchaseHelpBinding(DataBindingComponent _bindingComponent, View _root,
            Object[] iViewIds) {
        // The superclass order is help, inbox link, text, old purchases, which takes the slots in
        // the order 4, 3, 1, 2 rather than ascending.
        super(_bindingComponent, _root, 0
                , (LinearLayout) iViewIds[4]
                , (LinearLayout) iViewIds[3]
                , (TextView) iViewIds[1]
                , (LinearLayout) iViewIds[2]
        );

        this.rootLayout = (LinearLayout) iViewIds[0];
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
