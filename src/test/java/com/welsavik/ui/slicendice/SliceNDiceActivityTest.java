/*
 * Drives the spend screen end to end under Robolectric. purchases() creates one order with two
 * items on the server and syncs it into the local database. Each test then opens
 * SliceNDiceActivity, waits for its fragment to build the legend, and checks the slices, the
 * selection and what the fragment starts. The legend list also serves as the readiness signal, so
 * the second test clears it before picking a new range. tap() sends a touch straight to the chart
 * and then runs the main looper, so any activity start it posts is recorded.
 */
package com.welsavik.ui.slicendice;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welsavik.R;
import com.welsavik.database.SliceDB;
import com.welsavik.ui.purchase.PurchasesActivity;
import com.welsavik.ShopTestKit;
import com.welsavik.ui.widget.PieChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The spend chart: spending by category as a pie, legend taps, a second tap on a slice opening its purchases. */
@RunWith(RobolectricTestRunner.class)
public class SliceNDiceActivityTest {


    /**
     * Sends only an ACTION_DOWN at (x, y), with no matching up event, so the chart must act on the
     * down alone.
     */
    static void tap(PieChart chart, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        chart.onTouchEvent(down);
        // Returns the event to the pool once the chart has handled it.
        down.recycle();
        // Runs tasks queued on the main thread, so a start posted by the chart shows up in
        // getNextStartedActivity().
        ShadowLooper.idleMainLooper();
    }

    /** A user with an order of two items in two categories, synced to the app. */
    static void purchases() throws Exception {
        ShopTestKit.signIn("kim@mail.example");
        // Dated three days back so the order falls inside a range that ends today; the total of
        // 4000 equals the two item prices, 3000 plus 1000.
        JsonObject order = ShopTestKit.call("POST", "/orders", "merchant", "/merchants/8", "purchaseType", "/purchasetypes/2",
                "orderNumber", "BB-7", "orderDate", LocalDate.now().minusDays(3).toString(), "orderTotal", "4000");
        // Each item below is tied to this order through its href.
        String href = order.get("href").getAsString();
        ShopTestKit.call("POST", "/items", "order", href, "description", "Headphones", "price", "3000", "quantity", "1", "category", "/categories/3");
        ShopTestKit.call("POST", "/items", "order", href, "description", "Novel", "price", "1000", "quantity", "1", "category", "/categories/2");
        // Waits until the items have reached the local database, which shows as a non-null
        // earliest purchase date.
        ShopTestKit.sync(new int[]{R.id.loader_merchants_from_server, R.id.loader_orders_from_server, R.id.loader_items_from_server},
                () -> SliceDB.itemDao.getEarliestPurchaseDate() != null);

    }

    @Test public void sliceTappedTwiceOpensItsPurchases() throws Exception {
        purchases();
        SliceNDiceActivity activity = ShopTestKit.open(SliceNDiceActivity.class, null);
        SliceNDiceFragment fragment = (SliceNDiceFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The legend is filled only after the slices are loaded, so a non-null list marks the
        // screen as ready.
        ShopTestKit.waitFor(() -> fragment.legendViews != null);
        assertEquals(2, fragment.pieSlices.size());
        // Electronics is the headphones' category, 3000 of the 4000 total, as the intent extras
        // below confirm.
        assertEquals("Electronics", fragment.pieSlices.get(0).getCategory());
        assertEquals(4000, fragment.selectedIndex);

        fragment.legendViews.get(1).performClick();
        // A legend click bolds that row's text and selects the same slice on the chart.
        assertEquals(Typeface.BOLD, ((TextView) fragment.legendViews.get(1).findViewById(R.id.legend_text)).getTypeface().getStyle());
        assertEquals(1, fragment.pieChart.selectedIndex);

        PieChart chart = fragment.pieChart;
        // A point just right of the centre and an eighth of the height above it; the test expects
        // it inside the Electronics slice at index 0.
        float x = chart.getWidth() / 2f + 1, y = chart.getHeight() / 2f - chart.getHeight() / 8f;
        tap(chart, x, y);
        assertEquals(0, chart.selectedIndex);
        // The first tap on a slice only changes the selection and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(chart, x, y);
        // A second tap on the slice that is already selected opens its purchases.
        Intent purchases = shadowOf(activity).getNextStartedActivity();
        assertNotNull(purchases);
        assertEquals(PurchasesActivity.class.getName(), purchases.getComponent().getClassName());
        assertEquals("Electronics", purchases.getStringExtra("key_category"));
        assertEquals(3000, purchases.getIntExtra("total_price", 0));
        // The end date extra is a Joda LocalDate, so it is compared with Joda's today rather than
        // java.time's.
        assertEquals(org.joda.time.LocalDate.now(), purchases.getSerializableExtra("key_end_date"));
    }

    /** A range picked after the purchases holds no slice: the chart is empty and the user is told. */
    @Test public void rangeWithoutPurchasesShowsNoSlices() throws Exception {
        purchases();
        SliceNDiceActivity activity = ShopTestKit.open(SliceNDiceActivity.class, null);
        SliceNDiceFragment fragment = (SliceNDiceFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ShopTestKit.waitFor(() -> fragment.legendViews != null);
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // Cleared so the wait below ends only when the legend is rebuilt for the new range, not on
        // the old one.
        fragment.legendViews = null;
        // The month is passed zero-based, as Android date pickers give it, hence the minus one.
        SliceNDiceFragment.onDatePicked(fragment, tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth(), false);
        ShopTestKit.waitFor(() -> fragment.legendViews != null);
        assertEquals(0, fragment.pieSlices.size());
        assertEquals(activity.getString(R.string.slice_n_dice_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The from-date field shows the stored fromDate text.
        assertEquals(fragment.fromDate, fragment.fromDateView.getText().toString());
    }
}
