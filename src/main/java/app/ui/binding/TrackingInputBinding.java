/*
 * Holds typed references to a tracking number input: a barcode TextView, the tracking EditText and
 * their LinearLayout root, all supplied by TrackingNumberBinding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class TrackingInputBinding extends ViewDataBinding {

    public final TextView barcodeButton;

    public final EditText trackingNumber;

    public final LinearLayout rootLayout;

    /**
     * Order is barcode view, edit field, root; TrackingNumberBinding passes slots 2, 1, 0 in that
     * order.
     */
    public TrackingInputBinding(Object _bindingComponent, View _root, int _localFieldCount
            , TextView barcodeButton
            , EditText trackingNumber
            , LinearLayout rootLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.barcodeButton = barcodeButton;
        this.trackingNumber = trackingNumber;
        this.rootLayout = rootLayout;
    }

}
