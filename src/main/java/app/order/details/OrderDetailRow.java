/*
 * A plain mutable record for one list row: its flags choose which layout OrderDetailAdapter shows,
 * and its shipment, item and label fill that layout.
 */
package app.order.details;

import com.welsavik.common.model.Item;
import com.welsavik.common.model.Shipment;

import java.util.ArrayList;

public class OrderDetailRow {
    public String label = null;
    public Shipment shipment = null;
    public Item item = null;
    public boolean isShipmentRow = false;
    public boolean isReturnedRow = false;
    public boolean hasBottomMargin = false;
    public boolean isEmptyRow = false;
    public ArrayList<Item> items;

}
