/*
 * Builds and holds the app's DAOs behind a lazily created singleton. getInstance opens the main
 * and merchant helpers, constructs SliceDB, hands its table list to the helper, and then opens the
 * writable database. The constructor injects dependencies, creates every DAO into static fields,
 * and registers all of them except the merchant lookup DAO in tables; the DaoFactory getters
 * return those statics. reset empties the tables that allow it and drops the singleton, so the
 * next getInstance builds everything again.
 */
package com.welsavik.database;

import timber.log.Timber;

import android.content.Context;

import app.dao.AbstractDao;
import app.dao.AddressDao;
import app.dao.AddressGeoDataDao;
import app.dao.ApplicationDao;
import app.dao.CategoryDao;
import app.dao.EmailDao;
import app.dao.ItemDao;
import app.dao.ItemPriceDropDao;
import app.dao.ItemToEmailsDao;
import app.dao.LinkedAccountDao;
import app.dao.MerchantDao;
import app.dao.MerchantDao2;
import app.dao.OrderAttributeDao;
import app.dao.OrderDao;
import app.dao.OrderShipmentDao;
import app.dao.OrderToEmailDao;
import app.dao.ProductDao;
import app.dao.PurchaseTypeDao;
import app.dao.SearchQueryDao;
import app.dao.ShipmentDao;
import app.dao.ShipmentEmailDao;
import app.dao.ShipmentHistoryDao;
import app.dao.ShipmentItemDao;
import app.dao.ShipmentShareDao;
import app.dao.ShipperDao;
import app.dao.UserDao;
import app.dao.WebPageFilterDao;
import app.db.MerchantDatabaseHelper;
import app.db.ShoppingApplicationDao;
import app.db.SliceDatabaseHelper;
import app.slice.order.AppConfig;

import com.welsavik.SliceApplication;
import com.welsavik.database.dao.MailboxDao;
import com.welsavik.database.dao.ProviderDao;
import com.welsavik.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The DAOs live in static fields, so every getter returns those of the SliceDB constructed most
 * recently, even when called on an older object.
 */
public class SliceDB implements DaoFactory {

    public static SliceDatabaseHelper helper;
    public static MerchantDatabaseHelper merchantDbHelper;
    public static ShoppingApplicationDao applicationDao;
    public static UserDao userDao;
    public static SliceDB instance;
    /**
     * Holds each DAO the constructor registers, in registration order, which is also the order in
     * which reset visits them.
     */
    public List<AbstractDao> tables = new ArrayList();
    /**
     * Must be set to the SliceApplication before getInstance runs; the constructor casts it to
     * reach the app component.
     */
    public static Context appContext;
    @Inject public Preferences preferences;
    public static ShipmentEmailDao shipmentEmailDao;
    public static CategoryDao categoryDao;
    /**
     * Built on merchantDbHelper and never added to tables, so reset leaves its data alone.
     */
    public static MerchantDao merchantLookupDao;
    public static ShipmentDao shipmentDao;
    public static ProductDao productDao;
    public static ItemPriceDropDao itemPriceDropDao;
    public static MailboxDao mailboxDao;
    public static EmailDao emailDao;
    public static AddressDao addressDao;
    public static LinkedAccountDao linkedAccountDao;
    public static PurchaseTypeDao purchaseTypeDao;
    /**
     * Has no DaoFactory getter; the suggestion provider reads it directly.
     */
    public static SearchQueryDao searchQueryDao;
    public static MerchantDao2 merchantDao;
    public static ItemDao itemDao;
    public static OrderDao orderDao;
    public static OrderShipmentDao orderShipmentDao;
    public static OrderToEmailDao orderToEmailDao;
    public static ShipmentItemDao shipmentItemDao;
    public static ShipmentShareDao shipmentShareDao;
    public static OrderAttributeDao orderAttributeDao;
    public static ProviderDao providerDao;
    public static ShipperDao shipperDao;
    public static ItemToEmailsDao itemToEmailsDao;
    public static WebPageFilterDao webPageFilterDao;
    public static ShipmentHistoryDao shipmentHistoryDao;
    public static AddressGeoDataDao addressGeoDataDao;

    /**
     * The helper parameter shadows the static field, and every DAO below is built on the
     * parameter.
     */
    public SliceDB(SliceDatabaseHelper helper) {
        ((SliceApplication) appContext).appComponent.injectDatabase(this);
         applicationDao = new ShoppingApplicationDao(helper);
         userDao = new UserDao(helper, null);
         shipperDao = new ShipperDao(helper);
         categoryDao = new CategoryDao(helper);
         purchaseTypeDao = new PurchaseTypeDao(helper);
         merchantDao = new MerchantDao2(helper);
         itemDao = new ItemDao(helper);
         orderDao = new OrderDao(helper);
         shipmentDao = new ShipmentDao(helper);
         orderShipmentDao = new OrderShipmentDao(helper);
         shipmentItemDao = new ShipmentItemDao(helper);
         shipmentHistoryDao = new ShipmentHistoryDao(helper);
         mailboxDao = new MailboxDao(helper);
         orderToEmailDao = new OrderToEmailDao(helper);
         orderAttributeDao = new OrderAttributeDao(helper);
         productDao = new ProductDao(helper);
         shipmentShareDao = new ShipmentShareDao(helper);
         itemToEmailsDao = new ItemToEmailsDao(helper);
         itemPriceDropDao = new ItemPriceDropDao(helper);
         shipmentEmailDao = new ShipmentEmailDao(helper);
         emailDao = new EmailDao(helper);
         // Receives the encoded bytes of the secret key held by Preferences. This line fails if
         // injection left preferences unset.
         linkedAccountDao = new LinkedAccountDao(helper, preferences.getSecretKey().getEncoded(), null);
         // Needs the context so that ProviderDao can read its asset file while it is being built.
         providerDao = new ProviderDao(helper, appContext);
         searchQueryDao = new SearchQueryDao(helper);
         addressDao = new AddressDao(helper);
         addressGeoDataDao = new AddressGeoDataDao(helper);
         webPageFilterDao = new WebPageFilterDao(helper);

        // Every DAO created above except merchantLookupDao is registered here. A DAO left out of
        // this list is neither handed to the helper nor cleared by reset.
        tables.add(addressDao);
        tables.add(addressGeoDataDao);
        tables.add(applicationDao);
        tables.add(categoryDao);
        tables.add(emailDao);
        tables.add(itemDao);
        tables.add(shipmentShareDao);
        tables.add(itemToEmailsDao);
        tables.add(linkedAccountDao);
         tables.add(mailboxDao);
        tables.add(merchantDao);
        tables.add(shipperDao);
        tables.add(purchaseTypeDao);
        tables.add(orderDao);
        tables.add(orderShipmentDao);
        tables.add(orderToEmailDao);
        tables.add(orderAttributeDao);
        tables.add(productDao);
        tables.add(providerDao);
        tables.add(shipmentDao);
        tables.add(shipmentItemDao);
        tables.add(shipmentHistoryDao);
        tables.add(itemPriceDropDao);
        tables.add(shipmentEmailDao);
        tables.add(searchQueryDao);
        tables.add(webPageFilterDao);
        tables.add(userDao);

        // Relies on getInstance having set merchantDbHelper before calling this constructor.
        merchantLookupDao = new MerchantDao(merchantDbHelper);
    }


    /**
     * Synchronized so that concurrent first calls build only one instance; later calls return it
     * without touching the helpers.
     */
    public static synchronized SliceDB getInstance() {
        if (instance == null) {
            // Throws IllegalArgumentException while appContext is still unset.
            if (appContext == null)
                throw new IllegalArgumentException("DB.init is not called, null sContext");
            // The schema version passed to the helper comes from AppConfig.databaseVersion.
            helper = SliceDatabaseHelper.getInstance(appContext, AppConfig.databaseVersion);
            merchantDbHelper = MerchantDatabaseHelper.getInstance(appContext);
            instance = new SliceDB(helper);
            // Assigned before the database is opened, so the helper already holds the DAO list
            // when it opens.
            helper.tables = instance.tables;
            SliceDatabaseHelper.instance.getWritableDatabase();
        }
        return instance;
    }

    /**
     * Each getter returns the static field that the last constructor call filled; the field is
     * null until a SliceDB has been built.
     */
    @Override
    public OrderDao getOrderDao() {
        return orderDao;
    }

    @Override
    public ApplicationDao getApplicationDao() {
        return applicationDao;
    }

    @Override
    public ProviderDao getProviderDao() {
        return providerDao;
    }

    @Override
    public LinkedAccountDao getLinkedAccountDao() {
        return linkedAccountDao;
    }

    @Override
    public EmailDao getEmailDao() {
        return emailDao;
    }

    @Override
    public ItemPriceDropDao getItemPriceDropDao() {
        return itemPriceDropDao;
    }

    @Override
    public OrderAttributeDao getOrderAttributeDao() {
        return orderAttributeDao;
    }

    @Override
    public MailboxDao getMailboxDao() {
        return mailboxDao;
    }

    @Override
    public ShipmentItemDao getShipmentItemDao() {
        return shipmentItemDao;
    }

    @Override
    public OrderShipmentDao getOrderShipmentDao() {
        return orderShipmentDao;
    }

    @Override
    public UserDao getUserDao() {
        return userDao;
    }

    @Override
    public MerchantDao2 getMerchantDao() {
        return merchantDao;
    }

    @Override
    public ItemDao getItemDao() {
        return itemDao;
    }

    @Override
    public ProductDao getProductDao() {
        return productDao;
    }

    @Override
    public WebPageFilterDao getWebPageFilterDao() {
        return webPageFilterDao;
    }

    @Override
    public ItemToEmailsDao getItemToEmailsDao() {
        return itemToEmailsDao;
    }

    @Override
    public ShipmentDao getShipmentDao() {
        return shipmentDao;
    }

    @Override
    public ShipmentEmailDao getShipmentEmailDao() {
        return shipmentEmailDao;
    }

    @Override
    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    @Override
    public PurchaseTypeDao getPurchaseTypeDao() {
        return purchaseTypeDao;
    }

    @Override
    public ShipmentShareDao getShipmentShareDao() {
        return shipmentShareDao;
    }

    @Override
    public ShipmentHistoryDao getShipmentHistoryDao() {
        return shipmentHistoryDao;
    }

    @Override
    public OrderToEmailDao getOrderToEmailDao() {
        return orderToEmailDao;
    }

    @Override
    public ShipperDao getShipperDao() {
        return shipperDao;
    }

    /**
     * Deletes rows only from DAOs whose isClearedOnReset() is true; ProviderDao returns false, so
     * its rows survive. Dropping instance makes the next getInstance rebuild every DAO.
     */
    public void reset() {
        Timber.tag("SliceDB").v("clearInstance");
        // Visits tables in registration order, from addressDao first to userDao last.
        for (AbstractDao table : tables) {
            if (table.isClearedOnReset()) {
                Timber.tag("SliceDB").v("remove table content " + table);
                table.deleteAll();
            }
        }
        // The static DAO fields keep pointing at the old objects until getInstance builds a new
        // SliceDB.
        instance = null;
    }
}
