package com.welsavik.amazon.scraper;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welsavik.ShopTestKit;
import com.welsavik.amazon.ui.AmazonLinkingActivity;
import com.welsavik.amazon.ui.AmazonLinkingTest;
import com.welsavik.common.model.LinkedAccount;
import com.welsavik.database.SliceDB;
import com.welsavik.stub.RetailerSite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.amazon.login.CookieStore;
import app.injection.ComponentHolder;

import static com.welsavik.ShopTestKit.call;
import static com.welsavik.ShopTestKit.id;
import static com.welsavik.ShopTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The scraper reads the linked account's order pages at the retailer (the stand-in) and the upload job sends them to the app's server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScraperServiceTest.DeviceJobScheduler.class)
public class ScraperServiceTest {
    static final String EMAIL = "rae@mail.example", PASSWORD = "rae-retail-1", NUMBER = "112-4056721-3390212";

    /** The job scheduler as a device has it: it keeps the work that JobIntentService enqueues, for runJobs to hand over. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class DeviceJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Object[]> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(new Object[]{job, item.getIntent()});
            return super.enqueue(job, item);
        }
    }

    /** Starts each enqueued job's service and hands it its work, as the device's scheduler does, until none is left. */
    static void runJobs() throws Exception {
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        while (!DeviceJobScheduler.work.isEmpty()) {
            Object[] next = DeviceJobScheduler.work.remove(0);
            Class<? extends JobIntentService> type = Class.forName(((JobInfo) next[0]).getService().getClassName()).asSubclass(JobIntentService.class);
            handle.invoke(Robolectric.buildService(type).create().get(), (Intent) next[1]);
        }
    }

    JsonObject order;

    /** An app user with a retailer order on the app's server, the same order at the retailer, the retailer account linked through the screen. */
    @Before public void setUp() throws Exception {
        AmazonLinkingTest.newProcess();
        ShopTestKit.signIn("owner@mail.example");
        CookieStore.getInstance().clear();
        DeviceJobScheduler.work.clear();
        RetailerSite.customer(EMAIL, PASSWORD);
        RetailerSite.order(EMAIL, NUMBER, "Trail running shoes", "89.99");
        order = call("POST", "/orders", "merchant", "/merchants/1", "purchaseType", "/purchasetypes/2",
                "orderNumber", NUMBER, "orderDate", java.time.LocalDate.now().toString(), "orderTotal", "8999");
        AmazonLinkingActivity linking = AmazonLinkingTest.submit(EMAIL, PASSWORD);
        waitFor("linked", linking::isFinishing);
    }

    @After public void tearDown() {
        ShopTestKit.closeAll();
    }

    /** The app's sync, which also fetches the web page filters and starts the scraper. */
    static void sync(long orderId) {
        ShopTestKit.sync(() -> SliceDB.orderDao.getOrder(orderId) != null
                && ComponentHolder.dependencyProvider.getDaoFactory().getWebPageFilterDao().getLatestActiveFilter() != null);
    }

    @Test public void scrapeAndUploadOrderPages() throws Exception {
        sync(id(order));
        runJobs();
        JsonArray pages = ShopTestKit.call("GET", "/webPages").getAsJsonArray("result");
        assertEquals(1, pages.size());
        JsonObject page = pages.get(0).getAsJsonObject();
        assertEquals(order.get("href").getAsString(), page.getAsJsonObject("order").get("href").getAsString());
        String body = page.get("body").getAsString();
        assertTrue(body.contains("Order Details") && body.contains("Final Details for Order #" + NUMBER));
        assertFalse("pages the filter doesn't name stay out", body.contains("Arriving soon"));
        assertEquals("IN_PROCESS", SliceDB.orderAttributeDao.getAttributes(id(order)).get("detailStatus"));
    }

    /** The retailer signed the account out (a new password): the scraper's sign-in fails, the account is marked invalid, nothing is uploaded. */
    @Test public void failedSignInMarksAccountInvalid() throws Exception {
        RetailerSite.customer(EMAIL, "changed-at-the-retailer");
        sync(id(order));
        runJobs();
        LinkedAccount account = AmazonLinkingTest.linked().get(0);
        assertFalse(account.isValid());
        assertEquals(1, account.getErrorCount());
        assertEquals("invalid", ShopTestKit.app.getPreferences().getLinkedAmazonStatus());
        assertEquals(0, ShopTestKit.call("GET", "/webPages").getAsJsonArray("result").size());
    }
}
