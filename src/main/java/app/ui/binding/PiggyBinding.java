/*
 * Abstract base whose constructor takes three views but keeps none of them, passing only the base
 * arguments to ViewDataBinding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class PiggyBinding extends ViewDataBinding {

    public PiggyBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView label,
        TextView likeAll, ImageView piggy) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
