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
        // A new object is built on every click from the activity and the clicked view, and given
        // the shipment_details menu.
        f.b.f.u p = new f.b.f.u(fragment.getActivity(), v);
        p.a(R.menu.shipment_details);
        p.d = fragment;
        p.b();
    }
}
