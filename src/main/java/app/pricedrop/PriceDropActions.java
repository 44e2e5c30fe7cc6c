/*
 * Static helpers that set a price drop's status and then persist it. Every public method ends in
 * savePriceDrop. updatePriceDrop and updateStatus forward the object unchanged, and markActive
 * sets ACTIVE first. updatePriceDropStatus always goes through markReceived, which also records
 * today's date, logs an analytics event and opens the refund screen.
 */
package app.pricedrop;

import android.content.Context;
import android.content.Intent;

import com.welsavik.common.model.PriceDrop;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.database.SliceDB;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.network.controller.ItemController;
import com.welsavik.ui.pricedrop.PriceDropRefundReceivedActivity;

/**
 * Stores a changed price drop: first in the local item_price_drop table, then on the server
 * through ItemController (PUT /items/{key}/priceDrop).
 */
public final class PriceDropActions {

    /**
     * Private, so the class is used only through its static methods.
     */
    private PriceDropActions() {
    }

    public static void savePriceDrop(PriceDrop priceDrop, SliceDB database,
            ItemController itemController) {
        // The local write comes first, so the stored row already holds the new values when the
        // server update is requested.
        SliceDB.itemPriceDropDao.savePriceDrop(priceDrop);
        itemController.updatePriceDrop(priceDrop);
    }

    public static void updatePriceDrop(PriceDrop priceDrop, SliceDB database,
            ItemController itemController) {
        savePriceDrop(priceDrop, database, itemController);
    }

    /**
     * Saves a status the caller has already set on the price drop.
     */
    public static void updateStatus(PriceDrop priceDrop, SliceDB database,
            ItemController itemController) {
        savePriceDrop(priceDrop, database, itemController);
    }

    public static void markActive(PriceDrop priceDrop, SliceDB database,
            ItemController itemController) {
        priceDrop.setStatus(PriceDrop.Status.ACTIVE);
        savePriceDrop(priceDrop, database, itemController);
    }

    /**
     * Marks the refund as received today, saves it, and shows the "you got $X" screen.
     */
    public static void markReceived(PriceDrop priceDrop, SliceDB database,
            ItemController itemController, AmplitudeHelper amplitudeHelper, Context context) {
        // Status and date are set on the object before saving, so the local row and the server
        // copy both carry them.
        priceDrop.setStatus(PriceDrop.Status.RECEIVED);
        priceDrop.setReceivedDate(DateUtils.getToday());
        savePriceDrop(priceDrop, database, itemController);
        amplitudeHelper.trackEventWithProperties("Price Drop Success",
                new AmplitudeHelper.EventProperties().set("Action", "Received"));
        Intent intent = new Intent(context, PriceDropRefundReceivedActivity.class);
        // The screen receives the updated object, with RECEIVED status and today's date, under
        // "key_price_drop".
        intent.putExtra("key_price_drop", priceDrop);
        context.startActivity(intent);
    }

    public static void updatePriceDropStatus(PriceDrop priceDrop, SliceDB database,
            ItemController itemController, AmplitudeHelper amplitudeHelper, Context context) {
        // Whatever status the caller set is replaced with RECEIVED.
        markReceived(priceDrop, database, itemController, amplitudeHelper, context);
    }
}
