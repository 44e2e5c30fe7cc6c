package com.welsavik.ui.shipment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welsavik.SliceApplication;
import com.welsavik.StartProgram;
import com.welsavik.network.controller.AbstractAuthController;
import com.welsavik.stub.ShopServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.di3.AppComponent;

/** Test helper: the program started, the server stand-in up and a user signed up through AuthController. */
public final class SignedIn {
    public static final String EMAIL = "ann@mail.example", PASSWORD = "secret1";

    private SignedIn() {
    }

    public static AppComponent start() throws Exception {
        if (Boolean.getBoolean("test.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        if (Boolean.getBoolean("test.log")) timber.log.Timber.plant(new timber.log.Timber.DebugTree());
        Context context = RuntimeEnvironment.getApplication();
        StartProgram.installProviders(context);
        ShopServer.start();
        ShopServer.reset();
        AppComponent app = SliceApplication.instance.appComponent;
        Listener listener = new Listener();
        List<AbstractAuthController.LoggedInEvent> events = listener.events;
        app.getEventBus().register(listener);
        app.getAuthController().signUp(EMAIL, PASSWORD, (byte) 1);
        waitFor(() -> !events.isEmpty());
        app.getEventBus().unregister(listener);
        if (!events.get(0).isSuccess()) throw new AssertionError("sign-up failed: " + events.get(0).getError().getError());
        return app;
    }

    /** Signs out through AuthController, as the drawer does: the refresh times kept for the process go with it. */
    public static void stop() {
        AppComponent app = SliceApplication.instance.appComponent;
        Listener listener = new Listener();
        app.getEventBus().register(listener);
        app.getAuthController().logout();
        try {
            waitFor(() -> listener.loggedOut);      // LogOutJob is done before the next test signs up
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // the app's EventBus is EventBus.getDefault(): the next test's application starts with a new one
        try {
            java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Listener {
        final List<AbstractAuthController.LoggedInEvent> events = new ArrayList<>();
        volatile boolean loggedOut;

        @Subscribe
        public void onEvent(com.welsavik.network.job.auth.LogOutJob.LoggedOutEvent event) {
            loggedOut = true;
        }

        @Subscribe
        public void onEvent(AbstractAuthController.LoggedInEvent event) {
            events.add(event);
        }
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** The server's API as another client of this user would call it (form body, request token of the app). */
    public static com.google.gson.JsonObject api(String method, String path, String... form) throws Exception {
        javax.net.ssl.HttpsURLConnection c = (javax.net.ssl.HttpsURLConnection) new java.net.URL(ShopServer.API + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "RT " + SliceApplication.instance.appComponent.getPreferences().getRequestToken());
        if (form.length > 0) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(java.net.URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        }
        java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new com.google.gson.JsonParser().parse(new java.io.InputStreamReader(in, "UTF-8")).getAsJsonObject();
    }

    /** An order at Best Buy placed today with one item, shipped by USPS; returns the shipment. */
    public static com.google.gson.JsonObject shippedOrder(String description, String tracking) throws Exception {
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        String order = api("POST", "/orders", "merchant", ShopServer.API + "/merchants/8", "purchaseType", ShopServer.API + "/purchasetypes/2",
                "orderNumber", "BB-" + tracking, "orderDate", today, "orderTotal", "12999").getAsJsonObject("result").get("href").getAsString();
        String item = api("POST", "/items", "order", order, "description", description, "price", "12999", "quantity", "1")
                .getAsJsonObject("result").get("href").getAsString();
        return api("POST", "/shipments", "shipper", ShopServer.API + "/shippers/1", "trackingNumber", tracking, "order", order,
                "item", item, "status", "1").getAsJsonObject("result");
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        if (intent == null) intent = new Intent(RuntimeEnvironment.getApplication(), type);
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    /** Clicks the nearest clickable view around the text shown, as a finger on it would. */
    public static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("not shown: " + text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The view of the given id around the text shown (the row holding it). */
    public static View within(View root, String text, int id) {
        View v = find(root, text);
        while (v != null && v.getId() != id) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        if (v == null) throw new AssertionError("no row around " + text);
        return v;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
