/*
 * Holds typed references to a bubble layout's views: a bubble image, two more images, a text, a
 * footer and a continue button. A subclass finds the views and passes them into the constructor,
 * which stores each one once in a final field.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class BubbleBinding extends ViewDataBinding {

    public final ImageView bubble;

    public final Button continueButton;

    public final TextView footer;

    public final ImageView image1;

    public final ImageView image2;

    public final TextView text;

    /**
     * Passes the binding component, root and local field count on to ViewDataBinding, then keeps
     * each view. Callers must pass the views in this parameter order, since several share a type
     * and a swap would still compile.
     */
    public BubbleBinding(Object _bindingComponent, View _root, int _localFieldCount
            , ImageView bubble
            , Button continueButton
            , TextView footer
            , ImageView image1
            , ImageView image2
            , TextView text
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bubble = bubble;
        this.continueButton = continueButton;
        this.footer = footer;
        this.image1 = image1;
        this.image2 = image2;
        this.text = text;
    }

}
