package com.welsavik.database;

import android.database.Cursor;

import com.welsavik.SliceApplication;
import com.welsavik.StartProgram;
import com.welsavik.TestProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;

/** The local database as the program opens it at start, and what the DAOs keep in it. */
@RunWith(RobolectricTestRunner.class)
public class SliceDBTest {
    private SliceApplication application;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        application = (SliceApplication) RuntimeEnvironment.getApplication();
        StartProgram.installProviders(application);
    }

    @After
    public void tearDown() throws Exception {
        TestProcess.end(application);
    }

    @Test
    public void theDatabaseAtStartHoldsEveryTable() {
        Set<String> tables = new TreeSet<>();
        try (Cursor c = application.appComponent.getDatabase().getMessageDao().helper.getReadableDatabase()
                .rawQuery("select name from sqlite_master where type = ?", new String[]{"table"})) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        tables.removeAll(Arrays.asList("android_metadata", "sqlite_sequence"));
        assertEquals(new TreeSet<>(Arrays.asList("application", "User", "shippers", "Categories", "PurchaseTypes", "merchants", "item",
                "orders", "shipments", "order_to_shipments", "shipment_to_item", "shipment_history", "mailboxes", "order_to_emails",
                "order_attribute", "Product", "shipment_to_shares", "item_to_emails", "item_price_drop", "shipment_to_emails", "emails",
                "linked_accounts", "provider", "SearchQuery", "Addresses", "AddressGeoData", "web_page_filter")), tables);
    }
}
