/*
 * Shows the shipment details popup menu anchored to the clicked view, with the fragment handling
 * the chosen item.
 */
package app.order.details;

import android.view.View;

import com.welsavik.R;
import com.welsavik.ui.details.ShipmentDetailsFragment;

public class ShipmentMenuClickListener implements View.OnClickListener {
    public final ShipmentDetailsFragment fragment;

    public ShipmentMenuClickListener(ShipmentDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        androidx.appcompat.widget.PopupMenu p = new androidx.appcompat.widget.PopupMenu(fragment.getActivity(), v);
        p.inflate(R.menu.shipment_details);
        // The fragment must implement PopupMenu's OnMenuItemClickListener to be passed here.
        p.setOnMenuItemClickListener(fragment);
        p.show();
    }
}
