/*
 * Binds a layout whose root is a ScrollView holding a captcha text field and a got-it button, and
 * declares no variables or observed fields. The public constructor maps the inflated tree into a
 * three-slot array. The private one hands the views to the CaptchaLayoutBinding base and marks
 * everything dirty. executeBindings then only clears the flag, so a rebind does no view work.
 */
package app.amazon.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welsavik.amazon.R;

public class CaptchaExampleDialogBinding extends CaptchaLayoutBinding  {

    /**
     * Maps view IDs to binding slots; slot 0 holds the root, taken as a ScrollView, so the two IDs
     * take slots 1 and 2.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.captchaField, 1);
        sViewsWithIds.put(R.id.gotIt, 2);
    }
    /**
     * All bits are set until the constructor's invalidateAll replaces them with one bit;
     * executeBindings sets zero, and any nonzero value means a rebind is pending.
     */
    public long mDirtyFlags = -1L;
    public final ScrollView scrollView;

    public CaptchaExampleDialogBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private CaptchaExampleDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (EditText) bindings[1], (Button) bindings[2]);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return false;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
