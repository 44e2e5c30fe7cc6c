/*
 * Holds the FrameLayout passed in by a subclass such as RootContainerBinding as a final field,
 * next to the ViewDataBinding state.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

public abstract class FrameLayoutBinding extends ViewDataBinding {

    public final FrameLayout rootContainer;

    public FrameLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
            , FrameLayout rootContainer
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootContainer = rootContainer;
    }

}
