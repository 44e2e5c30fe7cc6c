/*
 * Keeps the LinearLayout root and the carrier Spinner, which CarrierSpinnerBinding maps and passes
 * in, as final fields next to the ViewDataBinding state.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.databinding.ViewDataBinding;

public abstract class SpinnerBinding extends ViewDataBinding {

    public final LinearLayout rootLayout;

    public final Spinner carrierSpinner;

    public SpinnerBinding(Object _bindingComponent, View _root, int _localFieldCount
            , LinearLayout rootLayout
            , Spinner carrierSpinner
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.carrierSpinner = carrierSpinner;
    }

}
