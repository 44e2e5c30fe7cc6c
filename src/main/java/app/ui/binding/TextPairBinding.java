/*
 * Abstract base that accepts two text views but keeps neither, passing only the base arguments to
 * ViewDataBinding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class TextPairBinding extends ViewDataBinding {

    public TextPairBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView text1, TextView text2) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
