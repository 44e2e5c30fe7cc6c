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
 * Access point for one shared instance of each DAO. SliceDB implements it by returning its static
 * fields, so each getter hands back the same object on every call.
 */
public interface DaoFactory {

    /**
     * Getter names and return types do not name the same thing; callers choose a DAO by its
     * declared return type.
     */
    OrderDao getMessageDao();

    ApplicationDao getThreadDao();

    ProviderDao getProviderDao();

    LinkedAccountDao getAccountDao();

    EmailDao getMessageTableDao();

    ItemPriceDropDao getSettingsDao();

    OrderAttributeDao getSyncDao();

    MailboxDao getMailboxDao();

    ShipmentItemDao getDraftDao();

    OrderShipmentDao getLabelDao();

    UserDao getSearchDao();

    MerchantDao2 getTagDao();

    ItemDao getRecentDao();

    ProductDao getContactTableDao();

    WebPageFilterDao getImageDao();

    ItemToEmailsDao getPreferenceDao();

    ShipmentDao getCategoryDao();

    ShipmentEmailDao getContactDao();

    CategoryDao getAttachmentDao();

    PurchaseTypeDao getSubscriptionDao();

    ShipmentShareDao getAliasDao();

    ShipmentHistoryDao getUserDao();

    OrderToEmailDao getFilterDao();

    ShipperDao getSnippetDao();
}
