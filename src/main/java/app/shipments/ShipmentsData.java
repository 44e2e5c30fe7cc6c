/*
 * Concrete BaseShipmentsData over a SliceDB, typed through DateConstants to ShipmentsResult;
 * ActiveShipmentsPresenter creates a new one for each load and each undo.
 */
package app.shipments;

import app.gdpr.DateConstants;

import com.welsavik.database.SliceDB;

public class ShipmentsData extends BaseShipmentsData implements DateConstants<BaseShipmentsData.ShipmentsResult> {
    public static final int LOADER_ID = 0;

    public ShipmentsData(SliceDB sliceDB) {
        super(sliceDB);
    }
}
