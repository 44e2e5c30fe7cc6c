/*
 * Turns a server Shipment into a list of pending writes for the shipment tables and runs the
 * server calls that create or update a shipment. convertShipmentToUriContentPair only queues
 * writes, apart from a few direct DAO deletes; the caller passes the list to
 * BulkOperator.runInTransaction. createShipmentOnServer and updateShipmentOnServer each call the
 * shipment service, convert the returned shipment without items or orders and write it in one
 * transaction. deleteShipmentFromDB removes a shipment's rows directly through the DAOs.
 */
package com.welsavik.network.job.shipment;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.dao.ItemDao;
import app.dao.OrderDao;
import app.dao.OrderShipmentDao;
import app.dao.ShipmentDao;
import app.dao.ShipmentEmailDao;
import app.dao.ShipmentHistoryDao;
import app.dao.ShipmentItemDao;
import app.dao.ShipmentShareDao;

import com.annimon.stream.Optional;
import com.welsavik.common.model.Href;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.Shipment;
import com.welsavik.common.model.ShipmentShare;
import com.welsavik.database.BulkOperator;
import com.welsavik.database.DaoFactory;
import com.welsavik.network.ApiServiceFactory;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.response.ShipmentResponse;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ShipmentProcessor {
    public static final String TAG = "ShipmentProcessor";

    /**
     * Queues writes for emails, item links, optional item and order rows, history, shares and
     * finally the shipment row, in that order. Old item links, history and order links are deleted
     * through direct DAO calls while the list is built, not as queued writes. Null collections on
     * the shipment are skipped without touching their tables.
     */
    public List<BulkOperator.PendingWrite> convertShipmentToUriContentPair(
            DaoFactory daoFactory,
            Shipment shipment, boolean shouldDownloadItem, boolean shouldDownloadOrder) {
        ArrayList<BulkOperator.PendingWrite> pendingWrites = new ArrayList<>();

        // Email links are only added, with no delete of earlier rows for this shipment beforehand.
        if (shipment.getEmails() != null) {
            for (Href email : shipment.getEmails()) {
                ShipmentEmailDao shipmentEmailDao = daoFactory.getShipmentEmailDao();
                ContentValues contentValues = daoFactory.getShipmentEmailDao()
                        .toContentValues(shipment.getKey(), email.getKey());
                pendingWrites.add(new BulkOperator.PendingWrite(shipmentEmailDao, contentValues));
            }
        }

        if (shipment.getItems() != null) {
            // Called only when the shipment has an item list, so a shipment without one keeps its
            // existing item links.
            daoFactory.getShipmentItemDao().deleteByShipmentId(shipment.getKey());
            for (Item item : shipment.getItems()) {
                ContentValues shipmentItemValues = daoFactory.getShipmentItemDao()
                        .buildValues(shipment.getKey(), item.getKey());
                ShipmentItemDao shipmentItemDao = daoFactory.getShipmentItemDao();
                pendingWrites.add(new BulkOperator.PendingWrite(shipmentItemDao,
                        shipmentItemValues));

                // Item rows are written only when asked; otherwise just the shipment-to-item link
                // is stored.
                if (shouldDownloadItem) {
                    ContentValues itemValues = daoFactory.getItemDao().toContentValues(item);
                    ItemDao itemDao = daoFactory.getItemDao();
                    pendingWrites.add(new BulkOperator.PendingWrite(itemDao, itemValues));

                    // Nested inside the item check, so orders are never written when
                    // shouldDownloadItem is false.
                    if (shouldDownloadOrder) {
                        // Runs once for every item in the list; each call is a direct DAO delete,
                        // while the order links below are only queued.
                        daoFactory.getOrderShipmentDao().deleteByShipment(shipment.getKey());
                        // Deleted items and items without an order add no order row or order link.
                        if (!item.isDeleted() && item.getOrder() != null) {
                            ContentValues orderValues = daoFactory.getOrderDao()
                                    .toContentValues(item.getOrder());
                            OrderDao orderDao = daoFactory.getOrderDao();
                            pendingWrites
                                    .add(new BulkOperator.PendingWrite(orderDao, orderValues));

                            if (item.getOrder().getShipments() != null) {
                                // Adds at most one link per item: the first order shipment whose
                                // key matches this shipment ends the search.
                                for (Shipment orderShipment : item.getOrder().getShipments()) {
                                    if (orderShipment.getKey() == shipment.getKey()) {
                                        ContentValues orderShipmentValues = daoFactory
                                                .getOrderShipmentDao()
                                                .toContentValues(item.getOrder().getKey(),
                                                        shipment.getKey());
                                        OrderShipmentDao orderShipmentDao =
                                                daoFactory.getOrderShipmentDao();
                                        pendingWrites.add(new BulkOperator.PendingWrite(
                                                orderShipmentDao, orderShipmentValues));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (shipment.getHistory() != null) {
            // The history for this shipment is replaced as a whole: old rows go through the DAO,
            // new ones are queued.
            daoFactory.getShipmentHistoryDao().deleteByShipmentId(shipment.getKey());
            for (Shipment.History history : shipment.getHistory()) {
                ShipmentHistoryDao historyDao = daoFactory.getShipmentHistoryDao();
                ContentValues historyValues = historyDao.toContentValues(shipment.getKey(),
                        history.getTimestamp(), history.getActivity(),
                        history.getLocationString());

                historyDao = daoFactory.getShipmentHistoryDao();
                pendingWrites.add(new BulkOperator.PendingWrite(historyDao, historyValues));
            }
        }

        if (shipment.getShares() != null) {
            for (ShipmentShare shipmentShare : shipment.getShares()) {
                // Shares from the list are stored as not received, while the single received share
                // below is stored as received; both go through the same DAO.
                shipmentShare.setReceived(false);
                ContentValues historyValues = daoFactory.getShipmentShareDao()
                        .buildValues(shipment.getKey(), shipmentShare);
                ShipmentShareDao shipmentShareDao = daoFactory.getShipmentShareDao();
                pendingWrites.add(new BulkOperator.PendingWrite(shipmentShareDao, historyValues));
            }
        }

        if (shipment.getReceivedShare() != null) {
            ShipmentShare share = shipment.getReceivedShare();
            share.setReceived(true);
            ContentValues value = daoFactory.getShipmentShareDao()
                    .buildValues(shipment.getKey(), share);
            ShipmentShareDao shipmentShareDao = daoFactory.getShipmentShareDao();
            pendingWrites.add(new BulkOperator.PendingWrite(shipmentShareDao, value));
            // Set before the shipment row is converted below, so the stored shipment carries the
            // received flag.
            shipment.setReceived(true);
        }

        // Queued last, after every other change to the shipment object, such as setReceived, has
        // been made.
        ContentValues shipmentValues = daoFactory.getShipmentDao().toContentValues(shipment);
        ShipmentDao shipmentDao = daoFactory.getShipmentDao();
        pendingWrites.add(new BulkOperator.PendingWrite(shipmentDao, shipmentValues));

        return pendingWrites;
    }

    /**
     * Posts a new shipment to the server with hrefs built from the API endpoint for the shipper
     * and the optional order and item. If the server returns a result, it is marked not pending
     * and saved without items or orders. It returns empty when the response or its result is null.
     */
    public Optional<Shipment> createShipmentOnServer(DaoFactory daoFactory, ApiServiceFactory
            apiServiceFactory,
            BulkOperator bulkOperator, Shipment shipmentToAdd, Order order, Item item) {

        // The shipper must be set; its key is read with no null check.
        String shipperHref = BaseJob.createHref(apiServiceFactory.getApiEndPoint(),
                "/shippers/", shipmentToAdd.getShipper().getKey());
        String linkedOrder = null;
        if (order != null) {
            linkedOrder = BaseJob.createHref(apiServiceFactory.getApiEndPoint(), "/orders/",
                    order.getKey());
        }
        String linkedItem = null;
        if (item != null) {
            linkedItem = BaseJob.createHref(apiServiceFactory.getApiEndPoint(), "/items/",
                    item.getKey());
        }
        ShipmentResponse response = apiServiceFactory
                .provideShipmentService()
                .addShipment(
                        shipperHref,
                        shipmentToAdd.getTrackingNumber(),
                        shipmentToAdd.getDescription(),
                        linkedOrder,
                        linkedItem,
                        shipmentToAdd.getStatus() != null ?
                                shipmentToAdd.getStatus().getCode() : null,
                        shipmentToAdd.getReceivedDate(),
                        shipmentToAdd.isReturned());

        Shipment shipment = null;
        if (response != null && response.getResult() != null) {
            shipment = response.getResult();
            // Cleared before conversion so the stored row is no longer pending.
            shipment.setPending(false);
            List<BulkOperator.PendingWrite> pendingWrites = convertShipmentToUriContentPair(
                    daoFactory, shipment, false, false);
            SQLiteDatabase db = daoFactory
                    .getShipmentDao()
                    .helper
                    .getWritableDatabase();
            bulkOperator.runInTransaction(db, pendingWrites);
        }
        return Optional.ofNullable(shipment);
    }

    /**
     * Flags the passed object as deleted and removes its shipment, history, order link and item
     * link rows directly, logging each row count.
     */
    public void deleteShipmentFromDB(DaoFactory daoFactory, Shipment shipmentToDelete) {
        shipmentToDelete.setDeleted(true);
        int result = daoFactory.getShipmentDao().deleteByHref(shipmentToDelete.getKey());
        Timber.tag(TAG).v("delete shipment : " + result);
        result = daoFactory.getShipmentHistoryDao().deleteByShipmentId(shipmentToDelete.getKey());
        Timber.tag(TAG).v("delete shipment history: " + result);
        result = daoFactory.getOrderShipmentDao().deleteByShipment(shipmentToDelete.getKey());
        Timber.tag(TAG).v("delete order shipments: " + result);
        result = daoFactory.getShipmentItemDao().deleteByShipmentId(shipmentToDelete.getKey());
        Timber.tag(TAG).v("delete shipment items: " + result);
    }

    /**
     * Sends the shipment's changes to the server and saves the returned copy, whose key may differ
     * from the one sent. The status must be set, since its code is read with no null check.
     */
    public Optional<Shipment> updateShipmentOnServer(DaoFactory daoFactory, ApiServiceFactory
            apiServiceFactory, BulkOperator bulkOperator, Shipment shipment) {
        String shipperHref = BaseJob.createHref(apiServiceFactory.getApiEndPoint(), "/shippers/",
                shipment.getShipper().getKey());

        String trackingNumber = shipment.getTrackingNumber();
        // Without a tracking number, both the tracking number and the shipper are sent as null.
        if (TextUtils.isEmpty(trackingNumber)) {
            trackingNumber = null;
            shipperHref = null;
        }

        Timber.tag(TAG).v("update shipment " + shipment.getStatus().getCode() +
                ", trackingNumber " + trackingNumber + ", shipper " + shipperHref);
        // The received date is sent only for the DELIVERED status; any other status sends null.
        String receivedDate = shipment.getStatus().getCode() ==
                Shipment.ShipmentStatus.DELIVERED.getValue() ?
                shipment.getReceivedDate() : null;
        ShipmentResponse response = apiServiceFactory.provideShipmentService()
                .updateShipment(shipment.getKey(),
                        trackingNumber,
                        shipperHref,
                        shipment.getStatus().getCode(),
                        receivedDate, shipment.getDescription(),
                        null,
                        null,
                        shipment.isUpdateOwner());

        if (response != null && response.getResult() != null) {
            Shipment updatedShipment = response.getResult();
            Timber.tag(TAG).v("get tracking number from server "
                    + shipment.getTrackingNumber()
                    + shipment.getShipper()
                    + "mShipment " + shipment.getKey() +
                    ", updatedShipment " + updatedShipment.getKey());
            // Persists the server's copy, not the passed shipment, so the local rows match what
            // the server returned.
            List<BulkOperator.PendingWrite> pendingWrites = convertShipmentToUriContentPair
                    (daoFactory, updatedShipment, false, false);
            SQLiteDatabase db = daoFactory.getShipmentDao().helper.getWritableDatabase();
            bulkOperator.runInTransaction(db, pendingWrites);
            return Optional.of(updatedShipment);
        }

        // A null response or result gives an empty Optional and writes nothing.
        return Optional.empty();
    }
}
