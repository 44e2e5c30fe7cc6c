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
 * Process-wide database facade. Every DAO is a static field, so building a second SliceDB replaces
 * them for all code that reads the fields.
 */
public class SliceDB implements DaoFactory {

    public static SliceDatabaseHelper helper;
    public static MerchantDatabaseHelper config;
    public static ShoppingApplicationDao sessionTable;
    public static UserDao searchTable;
    public static SliceDB instance;
    public List<AbstractDao> tables = new ArrayList();
    public static Context appContext;
    @Inject public Preferences preferences;
    public static ShipmentEmailDao imageTable;
    public static CategoryDao attachmentTable;
    public static MerchantDao appSession;
    public static ShipmentDao categoryTable;
    public static ProductDao contactTable;
    public static ItemPriceDropDao subscriptionTable;
    public static MailboxDao mailboxDao;
    public static EmailDao tagTable;
    public static AddressDao folderTable;
    public static LinkedAccountDao encryptedTable;
    public static PurchaseTypeDao accountTable;
    public static SearchQueryDao snippetTable;
    public static MerchantDao2 filterTable;
    public static ItemDao recentTable;
    public static OrderDao messageTable;
    public static OrderShipmentDao reminderTable;
    public static OrderToEmailDao syncTable;
    public static ShipmentItemDao threadTable;
    public static ShipmentShareDao aliasTable;
    public static OrderAttributeDao settingsTable;
    public static ProviderDao providerDao;
    public static ShipperDao draftTable;
    public static ItemToEmailsDao preferenceTable;
    public static WebPageFilterDao conversationTable;
    public static ShipmentHistoryDao userTable;
    public static AddressGeoDataDao labelTable;

    /**
     * appContext must already be set to the SliceApplication. Injection has to run first because
     * the LinkedAccountDao below needs the injected preferences' secret key.
     */
    public SliceDB(SliceDatabaseHelper helper) {
        ((SliceApplication) appContext).appComponent.injectDatabase(this);
         sessionTable = new ShoppingApplicationDao(helper);
         searchTable = new UserDao(helper, null);
         draftTable = new ShipperDao(helper);
         attachmentTable = new CategoryDao(helper);
         accountTable = new PurchaseTypeDao(helper);
         filterTable = new MerchantDao2(helper);
         recentTable = new ItemDao(helper);
         messageTable = new OrderDao(helper);
         categoryTable = new ShipmentDao(helper);
         reminderTable = new OrderShipmentDao(helper);
         threadTable = new ShipmentItemDao(helper);
         userTable = new ShipmentHistoryDao(helper);
         mailboxDao = new MailboxDao(helper);
         syncTable = new OrderToEmailDao(helper);
         settingsTable = new OrderAttributeDao(helper);
         contactTable = new ProductDao(helper);
         aliasTable = new ShipmentShareDao(helper);
         preferenceTable = new ItemToEmailsDao(helper);
         subscriptionTable = new ItemPriceDropDao(helper);
         imageTable = new ShipmentEmailDao(helper);
         tagTable = new EmailDao(helper);
         encryptedTable = new LinkedAccountDao(helper, preferences.getSecretKey().getEncoded(), null);
         // ProviderDao loads provider.json from the app assets inside its constructor.
         providerDao = new ProviderDao(helper, appContext);
         snippetTable = new SearchQueryDao(helper);
         folderTable = new AddressDao(helper);
         labelTable = new AddressGeoDataDao(helper);
         conversationTable = new WebPageFilterDao(helper);

        // This list is handed to the helper and walked by reset(), which clears tables in this
        // order.
        tables.add(folderTable);
        tables.add(labelTable);
        tables.add(sessionTable);
        tables.add(attachmentTable);
        tables.add(tagTable);
        tables.add(recentTable);
        tables.add(aliasTable);
        tables.add(preferenceTable);
        tables.add(encryptedTable);
         tables.add(mailboxDao);
        tables.add(filterTable);
        tables.add(draftTable);
        tables.add(accountTable);
        tables.add(messageTable);
        tables.add(reminderTable);
        tables.add(syncTable);
        tables.add(settingsTable);
        tables.add(contactTable);
        tables.add(providerDao);
        tables.add(categoryTable);
        tables.add(threadTable);
        tables.add(userTable);
        tables.add(subscriptionTable);
        tables.add(imageTable);
        tables.add(snippetTable);
        tables.add(conversationTable);
        tables.add(searchTable);

        // Uses the separate merchant helper, not the main one, and is left out of tables, so
        // reset() never clears it.
        appSession = new MerchantDao(config);
    }


    /**
     * Lazily builds the singleton. The method is synchronized so concurrent first callers create
     * only one instance. Throws if appContext was never set.
     */
    public static synchronized SliceDB getInstance() {
        if (instance == null) {
            if (appContext == null)
                throw new IllegalArgumentException("DB.init is not called, null sContext");
            helper = SliceDatabaseHelper.getInstance(appContext, AppConfig.databaseVersion);
            config = MerchantDatabaseHelper.getInstance(appContext);
            instance = new SliceDB(helper);
            // Assigned before getWritableDatabase below, so the helper already holds the DAO list
            // when the database is first opened.
            helper.tables = instance.tables;
            // Opens the database eagerly instead of on first DAO use.
            SliceDatabaseHelper.instance.getWritableDatabase();
        }
        return instance;
    }

    @Override
    public OrderDao getMessageDao() {
        return messageTable;
    }

    @Override
    public ApplicationDao getThreadDao() {
        return sessionTable;
    }

    @Override
    public ProviderDao getProviderDao() {
        return providerDao;
    }

    @Override
    public LinkedAccountDao getAccountDao() {
        return encryptedTable;
    }

    @Override
    public EmailDao getMessageTableDao() {
        return tagTable;
    }

    @Override
    public ItemPriceDropDao getSettingsDao() {
        return subscriptionTable;
    }

    @Override
    public OrderAttributeDao getSyncDao() {
        return settingsTable;
    }

    @Override
    public MailboxDao getMailboxDao() {
        return mailboxDao;
    }

    @Override
    public ShipmentItemDao getDraftDao() {
        return threadTable;
    }

    @Override
    public OrderShipmentDao getLabelDao() {
        return reminderTable;
    }

    @Override
    public UserDao getSearchDao() {
        return searchTable;
    }

    @Override
    public MerchantDao2 getTagDao() {
        return filterTable;
    }

    @Override
    public ItemDao getRecentDao() {
        return recentTable;
    }

    @Override
    public ProductDao getContactTableDao() {
        return contactTable;
    }

    @Override
    public WebPageFilterDao getImageDao() {
        return conversationTable;
    }

    @Override
    public ItemToEmailsDao getPreferenceDao() {
        return preferenceTable;
    }

    @Override
    public ShipmentDao getCategoryDao() {
        return categoryTable;
    }

    @Override
    public ShipmentEmailDao getContactDao() {
        return imageTable;
    }

    @Override
    public CategoryDao getAttachmentDao() {
        return attachmentTable;
    }

    @Override
    public PurchaseTypeDao getSubscriptionDao() {
        return accountTable;
    }

    @Override
    public ShipmentShareDao getAliasDao() {
        return aliasTable;
    }

    @Override
    public ShipmentHistoryDao getUserDao() {
        return userTable;
    }

    @Override
    public OrderToEmailDao getFilterDao() {
        return syncTable;
    }

    @Override
    public ShipperDao getSnippetDao() {
        return draftTable;
    }

    /**
     * Deletes rows only from DAOs whose isActive() is true; ProviderDao returns false, so its rows
     * survive. Dropping instance makes the next getInstance rebuild every DAO.
     */
    public void reset() {
        Timber.tag("SliceDB").v("clearInstance");
        for (AbstractDao table : tables) {
            if (table.isActive()) {
                Timber.tag("SliceDB").v("remove table content " + table);
                table.deleteAll();
            }
        }
        instance = null;
    }
}
