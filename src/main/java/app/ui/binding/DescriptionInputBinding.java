/*
 * Holds typed references to a description input layout's label, edit field and container;
 * DescriptionEditBinding finds the views and passes them in.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class DescriptionInputBinding extends ViewDataBinding {

    public final TextView label;

    public final EditText editText;

    public final LinearLayout container;

    /**
     * Parameter order is label, edit field, container; DescriptionEditBinding relies on this order
     * when it casts its mapped slots.
     */
    public DescriptionInputBinding(Object _bindingComponent, View _root, int _localFieldCount
            , TextView label ,EditText editText, LinearLayout container
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.editText = editText;
        this.label = label;
        this.container = container;
    }

}
