package com.welsavik;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welsavik.network.controller.AbstractAuthController;
import com.welsavik.network.controller.AuthController;
import com.welsavik.network.controller.RefreshConfig;
import com.welsavik.stub.ShopServer;
import com.welsavik.ui.splash.SignUpActivity;
import com.welsavik.ui.splash.SplashActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.db.MerchantDatabaseHelper;
import app.db.SliceDatabaseHelper;
import app.di3.AppComponent;
import app.gdpr.GdprHelper;

/** The program started as on a device, the server stand-in up, a user signed in through the app, data on the server, screens opened and read. */
public final class ShopTestKit {
    public static final String PASSWORD = "secret-1";
    public static AppComponent app;
    public static String token;
    /** Screens opened by open(), for closeAll(): the app's bus is the process-wide default one. */
    private static final List<org.robolectric.android.controller.ActivityController<?>> screens = new ArrayList<>();

    private ShopTestKit() {
    }

    /** The server up and empty, the manifest's providers made, nobody signed in. */
    public static AppComponent start() throws Exception {
        if (System.getenv("SHOP_LOG") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
            timber.log.Timber.plant(new timber.log.Timber.DebugTree());
        }
        freshEventBus();
        // The previous test of the class ran in this process: its refresh times and residency check go.
        for (String state : new String[]{"resourceRefreshTimeMap", "jobStartingTime", "runningJob"}) {
            java.lang.reflect.Field kept = com.welsavik.network.controller.RefreshController.class.getDeclaredField(state);
            kept.setAccessible(true);
            if (kept.get(null) instanceof java.util.Map) ((java.util.Map<?, ?>) kept.get(null)).clear(); else ((java.util.Set<?>) kept.get(null)).clear();
        }
        GdprHelper.INSTANCE.setCheckPending(false);
        GdprHelper.INSTANCE.setLastCheckMillis(0);
        // RxAndroid keeps the main thread's handler of the first test; each test has its own main looper.
        io.reactivex.android.plugins.RxAndroidPlugins.setMainThreadSchedulerHandler(
                s -> io.reactivex.android.schedulers.AndroidSchedulers.from(android.os.Looper.getMainLooper()));
        ShopServer.start();
        ShopServer.reset();
        StartProgram.installProviders(RuntimeEnvironment.getApplication());
        app = SliceApplication.instance.appComponent;
        token = null;
        screens.clear();
        return app;
    }

    /** start(), then a user signed up on the server and logged in by AuthController. */
    public static AppComponent signIn(String email) throws Exception {
        start();
        call("POST", "/users", "userEmail", email, "password", PASSWORD, "applicationId", "1");
        List<AbstractAuthController.LoggedInEvent> seen = new ArrayList<>();
        Object listener = new LoginListener(seen);
        app.getEventBus().register(listener);
        app.getAuthController().login(email, PASSWORD, (byte) 1);
        waitFor(() -> !seen.isEmpty());
        app.getEventBus().unregister(listener);
        if (!seen.get(0).isSuccess()) throw new AssertionError("login refused");
        token = app.getPreferences().getRequestToken();
        return app;
    }

    /**
     * Ends the program as a device ends its process, for a test that starts it again or for the next test of its class:
     * its job threads stop, the next program gets a new default EventBus and opens the database anew.
     */
    public static void end() throws Exception {
        com.birbit.android.jobqueue.JobManager jobs = SliceApplication.instance.appComponent.getJobManager();
        jobs.stop();
        // Its running jobs end first: a job ending later reaches the DAOs of the next program's database while that is made, and
        // the database opened then has no tables.
        Object consumers = field(field(jobs, "jobManagerThread"), "consumerManager");
        java.util.Map<?, ?> running = (java.util.Map<?, ?>) field(consumers, "runningJobHolders");
        for (long until = System.currentTimeMillis() + 20000; !running.isEmpty() && System.currentTimeMillis() < until; ) Thread.sleep(20);
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        if (SliceDatabaseHelper.instance != null) SliceDatabaseHelper.instance.close();
        com.welsavik.database.SliceDB.instance = null;
        SliceDatabaseHelper.instance = null;
        MerchantDatabaseHelper.instance = null;
    }

    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * The app uses EventBus.getDefault(), which outlives a test in Robolectric's sandbox: drops the screens of earlier
     * tests and their presenters (which leave the bus only when destroyed) from it and frees its main-thread poster,
     * left waiting on a message that the looper's reset dropped.
     */
    private static void freshEventBus() throws Exception {
        org.greenrobot.eventbus.EventBus bus = org.greenrobot.eventbus.EventBus.getDefault();
        for (Object o : new ArrayList<>(((java.util.Map<?, ?>) field(bus, "typesBySubscriber")).keySet())) {
            if (o instanceof Activity || o instanceof androidx.fragment.app.Fragment || o instanceof com.welsavik.common.ui.BasePresenter) bus.unregister(o);
        }
        Object poster = field(bus, "mainThreadPoster");
        java.lang.reflect.Field active = poster.getClass().getDeclaredField("handlerActive");
        active.setAccessible(true);
        active.set(poster, false);
    }

    public static class LoginListener {
        final List<AbstractAuthController.LoggedInEvent> seen;

        LoginListener(List<AbstractAuthController.LoggedInEvent> seen) {
            this.seen = seen;
        }

        @org.greenrobot.eventbus.Subscribe
        public void onEvent(AbstractAuthController.LoggedInEvent event) {
            seen.add(event);
        }
    }

    /** The app's own sync of orders, items and merchants (RefreshController), as after a login. */
    public static void sync(BooleanSupplier done) {
        sync(new int[]{R.id.loader_merchants_from_server, R.id.loader_orders_from_server, R.id.loader_items_from_server, R.id.loader_price_drops_from_server}, done);
    }

    /** The app's own sync of those resources, stamped: a screen's refresh of them soon after (30 min, 30 s at high priority) starts none again. */
    public static void sync(int[] resourceIds, BooleanSupplier done) {
        app.getRefreshController().refresh(new RefreshConfig.Builder().setHighPriority(true).setResourceIds(resourceIds).build());
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        waitFor(done);
    }

    /** An order of one item placed on the server as a client would, then synced into the app; returns the order. */
    public static JsonObject syncedOrder(String number, String description) throws Exception {
        JsonObject order = call("POST", "/orders", "merchant", "/merchants/8", "purchaseType", "/purchasetypes/2",
                "orderNumber", number, "orderDate", java.time.LocalDate.now().toString(), "orderTotal", "2599");
        JsonObject item = call("POST", "/items", "order", order.get("href").getAsString(), "description", description,
                "price", "2599", "quantity", "1", "category", "/categories/3");
        order.addProperty("itemId", id(item));
        sync(() -> com.welsavik.database.SliceDB.orderDao.getOrder(id(order)) != null
                && com.welsavik.database.SliceDB.itemDao.getItemsByOrderId(id(order), com.welsavik.database.SliceDB.categoryDao, null).size() > 0);
        return order;
    }

    /** An order at Best Buy placed today with one item, shipped by USPS, as a client would; returns the shipment. */
    public static JsonObject shippedOrder(String description, String tracking) {
        String order = call("POST", "/orders", "merchant", "/merchants/8", "purchaseType", "/purchasetypes/2",
                "orderNumber", "BB-" + tracking, "orderDate", java.time.LocalDate.now().toString(), "orderTotal", "12999").get("href").getAsString();
        String item = call("POST", "/items", "order", order, "description", description, "price", "12999", "quantity", "1").get("href").getAsString();
        return call("POST", "/shipments", "shipper", "/shippers/1", "trackingNumber", tracking, "order", order, "item", item, "status", "1");
    }

    /** A request to the server as a client would make it, with the signed-in user's token; returns its "result". */
    public static JsonObject call(String method, String path, String... form) {
        return callAs(token, method, path, form);
    }

    /** call() with another token, null for none. */
    public static JsonObject callAs(String token, String method, String path, String... form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(ShopServer.API + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("Authorization", "RT " + token);
            if (form.length > 0) {
                StringBuilder body = new StringBuilder();
                for (int i = 0; i < form.length; i += 2) {
                    body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
                }
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                JsonObject o = new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                return o.has("result") && o.get("result").isJsonObject() ? o.getAsJsonObject("result") : o;
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public static long id(JsonObject o) {
        String href = o.get("href").getAsString();
        return Long.parseLong(href.substring(href.lastIndexOf('/') + 1));
    }

    /** Runs the main looper until the condition holds, the jobs working on their own threads meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(null, condition);
    }

    /** waitFor(), naming what is awaited when it times out. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError(what == null ? "timed out" : "timed out: " + what);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the activity's window shows the text. */
    public static void waitForText(Activity activity, String text) {
        try {
            waitFor(() -> texts(activity).contains(text));
        } catch (AssertionError e) {
            if (System.getenv("SHOP_LOG") != null) dump(activity.getWindow().getDecorView(), "");
            throw new AssertionError("no \"" + text + "\" in:\n" + texts(activity));
        }
    }

    /** Opens the screen as the program would, the intent null for a plain one. */
    public static <T extends Activity> T open(Class<T> type, android.content.Intent intent) {
        if (intent == null) intent = new android.content.Intent(RuntimeEnvironment.getApplication(), type);
        org.robolectric.android.controller.ActivityController<T> screen = org.robolectric.Robolectric.buildActivity(type, intent);
        screens.add(screen);
        T activity = screen.setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The controller open() made for this screen, to pause, resume or recreate it as the system does. */
    public static org.robolectric.android.controller.ActivityController<?> screen(Activity activity) {
        for (org.robolectric.android.controller.ActivityController<?> screen : screens) if (screen.get() == activity) return screen;
        throw new AssertionError("not opened by open(): " + activity);
    }

    /** Closes the screens open() opened in this test, as leaving them would. */
    public static void closeAll() {
        ShadowLooper.idleMainLooper();
        for (org.robolectric.android.controller.ActivityController<?> screen : screens) screen.pause().stop().destroy();
        screens.clear();
    }

    /** The tour's start button opens sign-up; its first screen is the email screen. */
    public static SignUpActivity openSignUp() {
        SplashActivity splash = open(SplashActivity.class, null);
        splash.findViewById(R.id.start).performClick();
        android.content.Intent next = org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity();
        org.junit.Assert.assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        return open(SignUpActivity.class, next);
    }

    /** Accepts the terms dialog that sign-up shows. */
    public static void acceptTerms(FragmentActivity activity) {
        ShadowLooper.idleMainLooper();
        DialogFragment tos = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag");
        org.junit.Assert.assertNotNull("terms dialog", tos);
        tos.getDialog().findViewById(R.id.yes).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The fragment the screen shows in its root container. */
    public static Fragment shown(FragmentActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.root_container);
    }

    public static AuthController auth() {
        return SliceApplication.instance.appComponent.getAuthController();
    }

    /** The error dialog on screen (the last one), or null. */
    public static DialogFragment errorDialog(FragmentActivity activity) {
        ShadowLooper.idleMainLooper();
        DialogFragment found = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getArguments() != null && "Error".equals(f.getArguments().getString("key_title"))) {
                found = (DialogFragment) f;
            }
        }
        return found;
    }

    /** The message of the error dialog on screen, or null. */
    public static String error(FragmentActivity activity) {
        DialogFragment dialog = errorDialog(activity);
        return dialog == null ? null : dialog.getArguments().getString("key_message");
    }

    /** Asks the server for the page the WebView was given and hands its redirect to the WebView's client. */
    public static void followToCallback(android.webkit.WebView webView) throws Exception {
        String url = org.robolectric.Shadows.shadowOf(webView).getLastLoadedUrl();
        org.junit.Assert.assertTrue(url, url.startsWith("https://www.shop.example/api/v1/actions/"));
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        page.setInstanceFollowRedirects(false);
        org.junit.Assert.assertEquals(302, page.getResponseCode());
        String callback = page.getHeaderField("Location");
        org.junit.Assert.assertTrue(callback, callback.startsWith(auth().getOAuthCallbackUrl()));
        org.robolectric.Shadows.shadowOf(webView).getWebViewClient().onPageFinished(webView, callback);
    }

    /** The intent of the screen of that class the activity started (others started meanwhile are passed over). */
    public static android.content.Intent started(Activity activity, Class<?> type) {
        for (android.content.Intent next; (next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** Clicks the nearest clickable view around the text shown, as a finger on it would. */
    public static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("not shown: " + text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        ShadowLooper.idleMainLooper();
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

    /** The texts of the dialog shown last, "" when none is showing. */
    public static String dialogTexts() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return "";
        StringBuilder out = new StringBuilder();
        texts(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** The texts shown in the activity's window. */
    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts shown in the view and the views in it. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    private static void dump(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getVisibility() + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getId() > 0 ? " " + view.getResources().getResourceEntryName(view.getId()) : "")
                + (view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : "")
                + (view instanceof androidx.recyclerview.widget.RecyclerView ? " rows " + ((androidx.recyclerview.widget.RecyclerView) view).getAdapter().getItemCount()
                + " layoutRequested " + view.isLayoutRequested() + " attached " + view.isAttachedToWindow() : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
