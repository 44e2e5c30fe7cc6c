/*
 * Checks the local SQLite database the program opens at start: which tables it holds, how a linked
 * retailer account's login and password are stored and updated, and what survives when the stored
 * schema version differs from the app's. Before each test, setUp installs the providers on the
 * Robolectric application. After each test, tearDown ends the test kit, so the next test opens a
 * new database instance. The version test calls the table check again after reopening, so both
 * tests depend on the same expected table set.
 */
package com.welsavik.database;

import android.database.Cursor;

import com.welsavik.SliceApplication;
import com.welsavik.ShopTestKit;
import com.welsavik.StartProgram;
import com.welsavik.common.model.LinkedAccount;
import com.welsavik.common.model.Order;

import app.dao.LinkedAccountDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The local database as the program opens it at start, and what the DAOs keep in it. */
@RunWith(RobolectricTestRunner.class)
public class SliceDBTest {
    /**
     * The Robolectric application, cast so the tests can reach the database through its
     * appComponent as well as through SliceDB's static DAO fields.
     */
    private SliceApplication application;

    @Before
    public void setUp() throws Exception {
        application = (SliceApplication) RuntimeEnvironment.getApplication();
        StartProgram.installProviders(application);
    }

    @After
    public void tearDown() throws Exception {
        // The version test also calls end in its middle, to close the current instance before
        // reopening it.
        ShopTestKit.end();
    }

    @Test
    public void theDatabaseAtStartHoldsEveryTable() {
        Set<String> tables = new TreeSet<>();
        // Table names come straight from sqlite_master through the order DAO's helper. Binding
        // "table" keeps indexes, views and triggers out, and try-with-resources closes the cursor.
        try (Cursor c = SliceDB.getInstance().getOrderDao().helper.getReadableDatabase()
                .rawQuery("select name from sqlite_master where type = ?", new String[]{"table"})) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        // Android adds android_metadata, and SQLite adds sqlite_sequence for AUTOINCREMENT tables,
        // so neither belongs to the app's schema.
        tables.removeAll(Arrays.asList("android_metadata", "sqlite_sequence"));
        // Both sides are TreeSets, so order does not matter, but any missing or extra table fails
        // the test. A table added to the schema must also be added here.
        assertEquals(new TreeSet<>(Arrays.asList("application", "User", "shippers", "Categories", "PurchaseTypes", "merchants", "item",
                "orders", "shipments", "order_to_shipments", "shipment_to_item", "shipment_history", "mailboxes", "order_to_emails",
                "order_attribute", "Product", "shipment_to_shares", "item_to_emails", "item_price_drop", "shipment_to_emails", "emails",
                "linked_accounts", "provider", "SearchQuery", "Addresses", "AddressGeoData", "web_page_filter")), tables);
    }

    /** As AmazonLoginHelper keeps a retailer sign-in: encrypted at rest, read back plain; saved again, the row is updated. */
    @Test
    public void aLinkedAccountsPasswordIsStoredEncryptedAndReadsBack() {
        LinkedAccountDao accounts = application.appComponent.getDatabase().getLinkedAccountDao();
        // Saving twice under the same key with a changed password must update the one row, which
        // the count of 1 below confirms.
        accounts.saveAccount("1001", amazonAccount("ann@mail.example", "s3cret-pass"));
        accounts.saveAccount("1001", amazonAccount("ann@mail.example", "n3w-pass"));

        // A raw query skips the DAO, so the values are seen as they were written to disk.
        try (Cursor c = accounts.helper.getReadableDatabase().rawQuery("select login, password from linked_accounts", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // The stored login must not contain the plain email. The stored password must be
            // non-empty and must not contain the new plain password.
            assertFalse(c.getString(0).contains("ann@mail.example"));
            assertFalse(c.getString(1).isEmpty() || c.getString(1).contains("n3w-pass"));
        }
        // Read back through the DAO, both values come out plain, and the second save's password
        // wins.
        LinkedAccount read = SliceDB.linkedAccountDao.getAmazonAccount("1001");
        assertEquals("ann@mail.example", read.getLogin());
        assertEquals("n3w-pass", read.getPassword());
        assertTrue(SliceDB.linkedAccountDao.hasValidAmazonAccount("1001"));
    }

    /** Another version of the app opening this database drops and remakes every table but the kept ones (user, linked accounts...). */
    @Test
    public void anotherDatabaseVersionKeepsTheUserAndLinkedAccountsOnly() throws Exception {
        // Seeds one linked account and one order before the version change, so the test can see
        // which of them survives.
        SliceDB db = application.appComponent.getDatabase();
        db.getLinkedAccountDao().saveAccount("1001", amazonAccount("ann@mail.example", "s3cret-pass"));
        Order order = new Order();
        order.setHref("https://api.shop.example/api/v1/orders/77");
        order.setOrderNumber("A-77");
        db.getOrderDao().saveOrder(order);
        // setVersion writes SQLite's user_version. On the next open the helper compares it with
        // its own version and runs its upgrade or downgrade path.
        db.getOrderDao().helper.getWritableDatabase().setVersion(2);
        ShopTestKit.end();
        // appContext is set again before getInstance, so the reopened database is bound to this
        // test's application.
        SliceDB.appContext = application;
        SliceDB.getInstance();
        assertEquals("s3cret-pass", SliceDB.linkedAccountDao.getAmazonAccount("1001").getPassword());
        // The order is looked up as 77, the number its href ends with, and must be gone after the
        // tables were remade.
        assertNull(SliceDB.orderDao.getOrder(77));
        // Reuses the first test to confirm that every table was created again after the drop.
        theDatabaseAtStartHoldsEveryTable();
    }

    /**
     * Builds an account marked valid, with zero errors and an empty error text, which is the state
     * the valid-account check in the second test expects.
     */
    private static LinkedAccount amazonAccount(String login, String password) {
        LinkedAccount account = new LinkedAccount();
        account.setProvider("amazon");
        account.setLogin(login);
        account.setPassword(password);
        account.setValid(true);
        account.setErrorCount(0);
        account.setError("");
        return account;
    }
}
