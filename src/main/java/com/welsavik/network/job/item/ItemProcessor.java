/*
 * Helpers shared by the item jobs. They turn server items into database writes, and create, update
 * or delete items on the server while mirroring the changes into local tables through DaoFactory.
 * convertItemToUriContentPair only builds pending writes and leaves executing them to the caller.
 * The server methods call ItemService first and then write the server's answer through the item
 * DAO. The class holds no state beyond its TAG, so the jobs create a new instance wherever they
 * need one.
 */
package com.welsavik.network.job.item;

import com.annimon.stream.Optional;
import com.welsavik.common.model.Href;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.Shipment;
import com.welsavik.database.BulkOperator;
import com.welsavik.database.DaoFactory;
import com.welsavik.network.ApiServiceFactory;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.response.ItemResponse;
import com.welsavik.network.service.ItemService;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import retrofit.RetrofitError;

public class ItemProcessor {
    public static final String TAG = "ItemProcessor";

    /**
     * Convert a server item and its linked records to a list of Database entries
     */
    public List<BulkOperator.PendingWrite> convertItemToUriContentPair(DaoFactory daoFactory, Item item,
            boolean expandOrder) {
        // Writes are listed in this order: price drop, email links, category, the order if
        // requested, and the item itself last.
        List<BulkOperator.PendingWrite> result = new ArrayList<>();
        if (item.getPriceDrop() != null) {
            item.getPriceDrop().setItem(item);
            result.add(
                    new BulkOperator.PendingWrite(daoFactory.getItemPriceDropDao(), daoFactory.getItemPriceDropDao()
                            .toContentValues(item.getPriceDrop())));
        }
        // Order and shipment email hrefs go to the same item-to-emails link table, keyed by item
        // key and href key. A href that appears in both lists yields two link writes.
        if (item.getOrderEmails() != null) {
            for (Href href : item.getOrderEmails()) {
                result.add(new BulkOperator.PendingWrite(daoFactory.getItemToEmailsDao(),
                        daoFactory.getItemToEmailsDao().buildLinkValues(item.getKey(), href.getKey())));
            }
        }
        if (item.getShipmentEmails() != null) {
            for (Href href : item.getShipmentEmails()) {
                result.add(new BulkOperator.PendingWrite(daoFactory.getItemToEmailsDao(),
                        daoFactory.getItemToEmailsDao().buildLinkValues(item.getKey(), href.getKey())));
            }
        }
        if (item.getCategory() != null) {
            result.add(
                    new BulkOperator.PendingWrite(daoFactory.getCategoryDao(), daoFactory.getCategoryDao()
                            .toValues(item.getCategory())));
        }
        // The order is written only when it was requested, which matches FetchItemJob adding
        // "order" to its expand string under the same flag.
        if (expandOrder && item.getOrder() != null) {
            result.add(new BulkOperator.PendingWrite(daoFactory.getOrderDao(),
                    daoFactory.getOrderDao().toContentValues(item.getOrder())));
        }
        result.add(
                new BulkOperator.PendingWrite(daoFactory.getItemDao(),
                        daoFactory.getItemDao().toContentValues(item)));
        return result;
    }


    /**
     * Returns an empty Optional when the response or its result is null. The item's category must
     * be non-null. addItem takes only description, price, quantity and category, so the image and
     * returned status are sent in separate calls once the item exists. The local row is upserted
     * by the new server key, and a RetrofitError from any call reaches the caller.
     */
    public Optional<Item> createItemOnServer(DaoFactory daoFactory, ApiServiceFactory apiServiceFactory,
            Order orderToUpdate, Item itemToAdd) {
        String orderHref = BaseJob.createHref(apiServiceFactory.getApiEndPoint(), "/orders/", orderToUpdate.getKey());
        String categoryHref = BaseJob.createHref(apiServiceFactory.getApiEndPoint(), "/categories/",
                itemToAdd.getCategory().getKey());
        Item item = null;
        ItemResponse response =
                apiServiceFactory.provideItemService().addItem(orderHref, itemToAdd.getDescription(),
                        itemToAdd.getPrice(), itemToAdd.getQuantity(), categoryHref);
        if (response != null && response.getResult() != null) {
            item = response.getResult();
            if (itemToAdd.getImageUrl() != null) {
                apiServiceFactory.provideItemService()
                        .updateItemImage(item.getKey(), itemToAdd.getImageUrl());
                item.setImageUrl(itemToAdd.getImageUrl());
            }

            // Only a true status is sent; a new item is otherwise left with whatever status the
            // server gave it.
            if (itemToAdd.isReturned()) {
                apiServiceFactory.provideItemService()
                        .updateReturnedStatus(item.getKey(), true);
                item.setReturned(true);

            }
            Timber.tag(TAG).v("add new item to db " + item);
            daoFactory.getItemDao()
                    .upsert(item.getKey(), daoFactory.getItemDao().toContentValues(item));
        }
        return Optional.ofNullable(item);
    }

    /**
     * Recreates an item by deleting it and adding a copy. The description, category, quantity,
     * price and image are copied before the original is marked deleted. The local row is removed
     * before the server delete, and a failed server delete is only printed, so recreation still
     * goes ahead. The returned status is not copied.
     */
    public Item deleteAndCreateItemOnServer(DaoFactory daoFactory, ApiServiceFactory apiServiceFactory,
            Item itemToDelete, Order orderToUpdate) {
        ItemService itemService = apiServiceFactory.provideItemService();
        Item tmp = new Item();
        tmp.setDescription(itemToDelete.getDescription());
        tmp.setCategory(itemToDelete.getCategory());
        tmp.setQuantity(itemToDelete.getQuantity());
        tmp.setPrice(itemToDelete.getPrice());
        tmp.setImageUrl(itemToDelete.getImageUrl());
        // The caller's object is changed here and keeps the deleted flag.
        itemToDelete.setDeleted(true);
        daoFactory.getItemDao().deleteItem(itemToDelete.getKey());
        try {
            itemService.deleteItem(itemToDelete.getKey());
        } catch (RetrofitError error) {
            error.printStackTrace();
        }
        String orderHref = BaseJob.createHref(apiServiceFactory.getApiEndPoint(), "/orders/", orderToUpdate.getKey());
        String categoryHref = BaseJob.createHref(apiServiceFactory.getApiEndPoint(), "/categories/",
                itemToDelete.getCategory().getKey());

        ItemResponse response =
                itemService.addItem(orderHref, tmp.getDescription(), tmp.getPrice(), tmp.getQuantity(),
                        categoryHref);

        if (response != null && response.getResult() != null) {
            // The image URL is read before tmp is replaced by the server's item, which would
            // otherwise lose it.
            String imageUrl = tmp.getImageUrl();
            tmp = response.getResult();
            if (imageUrl != null) {
                itemService.updateItemImage(tmp.getKey(), imageUrl);
                tmp.setImageUrl(imageUrl);
            }
            daoFactory.getItemDao().saveItem(tmp);
        }
        // This is the new server item when addItem succeeded. Otherwise it is the unsaved local
        // copy.
        return tmp;
    }

    public void deleteItemOnServer(DaoFactory daoFactory, ApiServiceFactory apiServiceFactory, Item item) {
        // The local row goes first, so if the server call throws, the item is gone locally but
        // still exists on the server.
        daoFactory.getItemDao().deleteItem(item.getKey());
        apiServiceFactory.provideItemService().deleteItem(item.getKey());
    }

    public void linkItemToOrderAndShipment(DaoFactory daoFactory, Item item, Shipment shipment) {
        // item.getOrder() must be non-null. The order-shipment link is added only when that order
        // exists in the local database.
        daoFactory.getShipmentItemDao().linkItem(shipment.getKey(), item.getKey());
        // add to order as well
        Order localOrder = daoFactory.getOrderDao().getOrder(item.getOrder().getKey());
        if (localOrder != null) {
            daoFactory.getOrderShipmentDao().upsertLink(localOrder.getKey(), shipment.getKey());
        }
    }

    /**
     * if response success, server will respond with the item object else return the original one
     */
    public Item updateItemOnServer(DaoFactory daoFactory, ApiServiceFactory apiServiceFactory, Item item) {
        // result starts as the passed item, so any failure returns the caller's item unchanged.
        // The category is read before the try, so a null category throws to the caller. Inside the
        // try every exception is caught and printed. If the image or status call fails after
        // updateItem succeeded, the server's item is returned but not saved locally.
        Item result = item;
        Timber.tag(TAG).v("item.getCategory " + item.getCategory().getKey());
        Timber.tag(TAG).v("apiServiceFactory " + apiServiceFactory);
        String categoryHref = BaseJob.createHref(apiServiceFactory.getApiEndPoint(), "/categories/",
                item.getCategory().getKey());
        try {
            ItemResponse response =
                    apiServiceFactory.provideItemService()
                            .updateItem(item.getKey(), item.getDescription(), item.getPrice(), item.getQuantity(),
                                    categoryHref);
            if (response != null && response.getResult() != null) {
                result = response.getResult();
                if (item.getImageUrl() != null) {
                    apiServiceFactory.provideItemService().updateItemImage(result.getKey(), item.getImageUrl());
                    result.setImageUrl(item.getImageUrl());
                }
                // The status is always sent, true or false, unlike createItemOnServer, which sends
                // it only when true.
                apiServiceFactory.provideItemService().updateReturnedStatus(result.getKey(), item.isReturned());
                daoFactory.getItemDao().saveItem(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
