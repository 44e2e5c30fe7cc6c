/*
 * Declares one getter per DAO so callers can reach the data layer through an interface. SliceDB
 * implements each getter by returning the matching static field.
 */
package com.welsavik.database;

import app.dao.ApplicationDao;
import app.dao.CategoryDao;
import app.dao.EmailDao;
import app.dao.ItemDao;
import app.dao.ItemPriceDropDao;
import app.dao.ItemToEmailsDao;
import app.dao.LinkedAccountDao;
import app.dao.MerchantDao2;
import app.dao.OrderAttributeDao;
import app.dao.OrderDao;
import app.dao.OrderShipmentDao;
import app.dao.OrderToEmailDao;
import app.dao.ProductDao;
import app.dao.PurchaseTypeDao;
import app.dao.ShipmentDao;
import app.dao.ShipmentEmailDao;
import app.dao.ShipmentHistoryDao;
import app.dao.ShipmentItemDao;
import app.dao.ShipmentShareDao;
import app.dao.ShipperDao;
import app.dao.UserDao;
import app.dao.WebPageFilterDao;

import com.welsavik.database.dao.MailboxDao;
import com.welsavik.database.dao.ProviderDao;

/**
 * Covers only some of the DAOs that SliceDB builds. The search query, address, address geo data
 * and merchant lookup DAOs have no getter here and are read from SliceDB's static fields instead.
 */
public interface DaoFactory {

    OrderDao getOrderDao();

    ApplicationDao getApplicationDao();

    ProviderDao getProviderDao();

    LinkedAccountDao getLinkedAccountDao();

    EmailDao getEmailDao();

    ItemPriceDropDao getItemPriceDropDao();

    OrderAttributeDao getOrderAttributeDao();

    MailboxDao getMailboxDao();

    ShipmentItemDao getShipmentItemDao();

    OrderShipmentDao getOrderShipmentDao();

    UserDao getUserDao();

    /**
     * The return type is MerchantDao2, not MerchantDao. SliceDB keeps a MerchantDao separately,
     * built on a different helper.
     */
    MerchantDao2 getMerchantDao();

    ItemDao getItemDao();

    ProductDao getProductDao();

    WebPageFilterDao getWebPageFilterDao();

    ItemToEmailsDao getItemToEmailsDao();

    ShipmentDao getShipmentDao();

    ShipmentEmailDao getShipmentEmailDao();

    CategoryDao getCategoryDao();

    PurchaseTypeDao getPurchaseTypeDao();

    ShipmentShareDao getShipmentShareDao();

    ShipmentHistoryDao getShipmentHistoryDao();

    OrderToEmailDao getOrderToEmailDao();

    ShipperDao getShipperDao();
}
