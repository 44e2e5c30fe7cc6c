/*
 * Holds typed references to a purchase options layout: three LinearLayout rows and a no-purchase
 * TextView, passed in by PurchaseHelpBinding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class PurchaseOptionsBinding extends ViewDataBinding {

    public final LinearLayout getHelp;
    public final LinearLayout linkInbox;
    public final TextView noPurchaseText;
    public final LinearLayout openOldPurchases;

    /**
     * Parameter order is help row, inbox link, text, old purchases. Three of these share the
     * LinearLayout type, so a swap in a subclass still compiles.
     */
    public PurchaseOptionsBinding(Object _bindingComponent, View _root, int _localFieldCount,
            LinearLayout getHelp,
            LinearLayout linkInbox,
            TextView noPurchaseText,
            LinearLayout openOldPurchases) {
        super(_bindingComponent, _root, _localFieldCount);
        this.getHelp = getHelp;
        this.linkInbox = linkInbox;
        this.noPurchaseText = noPurchaseText;
        this.openOldPurchases = openOldPurchases;
    }

}
