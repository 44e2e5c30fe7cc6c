/*
 * Binds the skip survey dialog: a ScrollView root holding a reason radio group with options 1 to 3
 * and other, a text field for another reason, and no-thanks and submit text views. No variables or
 * observable fields are declared, so invalidateAll only marks one dirty bit and schedules a rebind
 * whose executeBindings clears it.
 */
package app.amazon.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welsavik.amazon.R;

public class SkipAmazonSurveyDialogBinding extends ReasonLayoutBinding  {

    /**
     * Slot 0 is the root and the eight IDs take slots 1 to 8, so mapBindings is asked for an array
     * of 9.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.reason, 1);
        sViewsWithIds.put(R.id.option1, 2);
        sViewsWithIds.put(R.id.option2, 3);
        sViewsWithIds.put(R.id.option3, 4);
        sViewsWithIds.put(R.id.other, 5);
        sViewsWithIds.put(R.id.otherRea, 6);
        sViewsWithIds.put(R.id.noThanks, 7);
        sViewsWithIds.put(R.id.submit, 8);
    }
    public long mDirtyFlags = -1L;
    public final ScrollView scrollView;

    public SkipAmazonSurveyDialogBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }

    private SkipAmazonSurveyDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the ReasonLayoutBinding parameter order, not slot order: slot 7 becomes
        // noThanks, the otherRea view in slot 6 becomes otherReason, and slot 1 is the radio
        // group.
        super(bindingComponent, root, 0, (TextView) bindings[7], (RadioButton) bindings[2], (RadioButton) bindings[3],
                (RadioButton) bindings[4], (RadioButton) bindings[5], (EditText) bindings[6], (RadioGroup) bindings[1],
                (TextView) bindings[8]);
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
        // The local field count is 0, so no field is observed and every change is reported as not
        // handled.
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
