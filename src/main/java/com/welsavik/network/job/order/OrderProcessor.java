/*
 * Turns orders into local database writes and creates or updates orders and merchants on the
 * server. convertOrderToUriContentPair collects PendingWrite rows for an order and, depending on
 * the expand flags, for its items, merchant, mailbox and shipments; the caller runs them in one
 * transaction. The create and update calls build merchant and purchase-type hrefs from the order's
 * keys and send the order fields. They then save the returned order with its pending flag cleared,
 * and refresh the local merchant when its stored copy still has the unsupported id. Results are
 * wrapped in Optional, which is empty when the server gives no result.
 */
package com.welsavik.network.job.order;

import android.content.ContentValues;
import android.text.TextUtils;

import com.annimon.stream.Optional;
import com.welsavik.common.model.Href;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.Merchant;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.Shipment;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.database.BulkOperator.PendingWrite;
import com.welsavik.database.DaoFactory;
import com.welsavik.network.ApiServiceFactory;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.job.item.ItemProcessor;
import com.welsavik.network.job.shipment.ShipmentProcessor;
import com.welsavik.network.response.MerchantResponse;
import com.welsavik.network.response.OrderResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class OrderProcessor {
    private static final String TAG = OrderProcessor.class.getSimpleName();

    /**
     * Sets the name only when the helper finds a non-empty one, so an existing name is not
     * overwritten with an empty value.
     */
    private void updateUnSupportedMerchantInOrder(Order order) {
        String unSupportedMerchantName = UIHelper.extractUnsupportedMerchantName(order);
        if (!TextUtils.isEmpty(unSupportedMerchantName)) {
            order.setUnSupportedMerchantName(unSupportedMerchantName);
        }
    }

    /**
     * Rows for related records and link tables are added first and the order row last. Order
     * emails and shipment emails both become rows in the same order-to-email table.
     */
    public List<PendingWrite>
    convertOrderToUriContentPair(DaoFactory daoFactory,
                                 Order order,
                                 boolean expandItem,
                                 boolean expandMailbox,
                                 boolean expandMerchant,
                                 boolean expandShipment) {
        List<PendingWrite> pendingWrites = new ArrayList<>();

        if (expandItem && order.getItems() != null) {
            ItemProcessor itemProcessor = new ItemProcessor();
            for (Item item : order.getItems()) {
                pendingWrites.addAll(itemProcessor.convertItemToUriContentPair(daoFactory, item,
                        false));
            }
        }
        if (expandMerchant && order.getMerchant() != null) {
            pendingWrites.add(new PendingWrite(daoFactory.getMerchantDao(),
                    daoFactory.getMerchantDao().toContentValues(order.getMerchant())));
        }
        if (expandMailbox && order.getMailbox() != null) {
            pendingWrites.add(new PendingWrite(daoFactory.getMailboxDao(),
                    daoFactory.getMailboxDao().toContentValues(order.getMailbox())));
        }
        if (expandShipment && order.getShipments() != null) {
            ShipmentProcessor shipmentProcessor = new ShipmentProcessor();
            for (Shipment shipment : order.getShipments()) {
                pendingWrites.addAll(shipmentProcessor
                        .convertShipmentToUriContentPair(daoFactory, shipment, false,
                                false));

                // This delete runs right away instead of being queued, so each shipment's old
                // order links are gone before the caller runs the returned writes, which add the
                // new link.
                daoFactory.getOrderShipmentDao().deleteByShipment(shipment.getKey());
                ContentValues labelValues = daoFactory.getOrderShipmentDao().toContentValues(order.getKey(),
                        shipment.getKey());
                pendingWrites.add(new PendingWrite(daoFactory.getOrderShipmentDao(), labelValues));
            }
        }

        if (order.getOrderEmails() != null && order.getOrderEmails().size() > 0) {
            for (Href href : order.getOrderEmails()) {
                ContentValues values = daoFactory.getOrderToEmailDao().toContentValues(order.getKey(), href.getKey());
                pendingWrites.add(new PendingWrite(daoFactory.getOrderToEmailDao(), values));
            }
        }
        if (order.getShipmentEmails() != null) {
            for (Href href : order.getShipmentEmails()) {
                ContentValues values = daoFactory.getOrderToEmailDao().toContentValues(order.getKey(), href.getKey());
                pendingWrites.add(new PendingWrite(daoFactory.getOrderToEmailDao(), values));
            }
        }

        if (order.getAttributes() != null) {
            // Each key in each attribute map becomes its own row, e.g. two maps with two keys each
            // give four rows.
            for (Map<String, Object> attributes : order.getAttributes()) {
                for (String attributeKey : attributes.keySet()) {
                    Object attributeValue = attributes.get(attributeKey);
                    pendingWrites.add(new PendingWrite(daoFactory.getOrderAttributeDao(),
                            daoFactory.getOrderAttributeDao().toContentValues(order.getKey(), attributeKey, attributeValue)));
                }
            }
        }

        // Runs before the order row is built, so any extracted merchant name is part of that row.
        updateUnSupportedMerchantInOrder(order);
        pendingWrites.add(
                new PendingWrite(daoFactory.getOrderDao(), daoFactory.getOrderDao().toContentValues(order))
        );
        return pendingWrites;
    }

    /**
     * Creates a merchant by name only when the order's merchant exists, lacks an href or has key
     * 0, and has a name. On success the merchant is saved locally and set on the order, which lets
     * CreateOrderJob's later steps use its key. Otherwise the Optional is empty and the order is
     * left unchanged.
     */
    public Optional<Merchant> createMerchantOnServer(DaoFactory daoFactory,
                                                     ApiServiceFactory apiServiceFactory,
                                                     Order order) {
        Merchant merchantToAdd = order.getMerchant();
        Merchant merchant = null;
        if (merchantToAdd != null &&
                (merchantToAdd.getHref() == null || merchantToAdd.getKey() == 0)) {
            if (merchantToAdd.getName() != null) {
                MerchantResponse response = apiServiceFactory
                        .provideMerchantService()
                        .addUserMerchant(merchantToAdd.getName());
                if (response != null && response.getResult() != null) {
                    merchant = response.getResult();
                    Timber.tag(TAG).v("add new merchant "
                            + merchant.getKey() + "/" + merchant.getName());
                    daoFactory.getMerchantDao().saveMerchant(merchant);
                    order.setMerchant(merchant);
                }
            }
        }
        return Optional.ofNullable(merchant);
    }

    public Optional<Order> createOrderOnServer(DaoFactory daoFactory,
                                               ApiServiceFactory apiServiceFactory,
                                               Order order) {
        Order result = null;
        // Merchant and purchase type are sent as hrefs built from the API endpoint plus each key.
        String endpoint = apiServiceFactory.getApiEndPoint();
        String merchantEndpoint = BaseJob.createHref(endpoint, "/merchants/",
                order.getMerchant().getKey());

        String purchaseTypeEndpoint = BaseJob.createHref(endpoint,
                "/purchasetypes/", order.getPurchaseType().getKey());

        OrderResponse orderResponse = apiServiceFactory
                .provideOrderService()
                .addOrder(merchantEndpoint,
                        order.getOrderNumber(),
                        purchaseTypeEndpoint,
                        order.getOrderTotal(),
                        order.getOrderDate(),
                        order.getOrderTax(),
                        order.getShippingCost());

        if (orderResponse != null && orderResponse.getResult() != null) {
            result = orderResponse.getResult();
            // The returned copy came from the server, so it is marked not pending before being
            // saved over the local row.
            result.setPending(false);
            daoFactory.getOrderDao().saveOrder(result);

            // check if the merchant is no longer "unsupported"
            long merchantId = result.getMerchant().getKey();
            // A refetch happens only when the server reports a real merchant id while the local
            // record for that id still has the unsupported id as its key. The fetched merchant
            // then overwrites the local record.
            Merchant tag = daoFactory.getMerchantDao().getMerchant(merchantId);
            if (merchantId != Merchant.UNSUPPORTED_MERCHANT_ID
                    && tag.getKey() == Merchant.UNSUPPORTED_MERCHANT_ID) {
                MerchantResponse merchantResponse = apiServiceFactory.provideMerchantService()
                        .getMerchant(merchantId);
                if (merchantResponse != null && merchantResponse.getResult() != null) {
                    Merchant merchant = merchantResponse.getResult();
                    daoFactory.getMerchantDao().saveMerchant(merchant);
                }
            }
        }
        return Optional.ofNullable(result);
    }

    /**
     * Follows createOrderOnServer, but also sends the order's key. Total, tax and shipping cost
     * are converted with intValue, so a fractional Double amount such as 19.99 is sent as 19.
     */
    public Optional<Order> updateOrderOnServer(DaoFactory daoFactory,
                                               ApiServiceFactory apiServiceFactory,
                                               Order order) {
        Order result = null;
        String endpoint = apiServiceFactory.getApiEndPoint();
        String merchantEndpoint = BaseJob.createHref(endpoint, "/merchants/",
                order.getMerchant().getKey());

        String purchaseTypeEndpoint = BaseJob.createHref(endpoint,
                "/purchasetypes/", order.getPurchaseType().getKey());

        OrderResponse orderResponse = apiServiceFactory
                .provideOrderService()
                .updateOrder(order.getKey(),
                        merchantEndpoint,
                        order.getOrderNumber(),
                        purchaseTypeEndpoint,
                        order.getOrderDate(),
                        order.getOrderTotal().intValue(),
                        order.getOrderTax().intValue(),
                        order.getShippingCost().intValue());

        if (orderResponse != null && orderResponse.getResult() != null) {
            result = orderResponse.getResult();
            result.setPending(false);
            daoFactory.getOrderDao().saveOrder(result);

            // check if the merchant is no longer "unsupported"
            long merchantId = result.getMerchant().getKey();
            Merchant tag = daoFactory.getMerchantDao().getMerchant(merchantId);
            if (merchantId != Merchant.UNSUPPORTED_MERCHANT_ID
                    && tag.getKey() == Merchant.UNSUPPORTED_MERCHANT_ID) {
                MerchantResponse merchantResponse = apiServiceFactory.provideMerchantService()
                        .getMerchant(merchantId);
                if (merchantResponse != null && merchantResponse.getResult() != null) {
                    Merchant merchant = merchantResponse.getResult();
                    daoFactory.getMerchantDao().saveMerchant(merchant);
                }
            }
            // Set after the save, so only the returned object carries the request order's items.
            result.setItems(order.getItems());
            return Optional.ofNullable(result);
        } else {
            return Optional.empty();
        }
    }
}
