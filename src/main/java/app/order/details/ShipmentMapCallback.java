package app.order.details;

import com.welsavik.ui.details.ShipmentDetailsMapHelper;

public class ShipmentMapCallback implements c.g.b.n.w.m_2 {
    public ShipmentMapCallback(final ShipmentDetailsMapHelper helper) {
    }
}
