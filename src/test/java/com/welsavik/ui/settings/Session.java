package com.welsavik.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welsavik.SliceApplication;
import com.welsavik.StartProgram;
import com.welsavik.network.controller.AbstractAuthController;
import com.welsavik.stub.ShopServer;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

import app.di3.AppComponent;
import app.gdpr.GdprHelper;
import app.notification.NotificationController;

/** For the settings, residency, spend chart and push tests: the program started, a user on the server, logged in by the app. */
public final class Session {
    public static final String EMAIL = "kim@mail.example", PASSWORD = "secret-1";
    public static AppComponent app;

    private Session() {
    }

    /** The providers made, the server up and empty, nobody logged in. */
    public static AppComponent start() throws Exception {
        // RxAndroid keeps the main thread's handler of the first test; each test has its own main looper.
        io.reactivex.android.plugins.RxAndroidPlugins.setMainThreadSchedulerHandler(
                s -> io.reactivex.android.schedulers.AndroidSchedulers.from(android.os.Looper.getMainLooper()));
        StartProgram.installProviders(RuntimeEnvironment.getApplication());
        ShopServer.start();
        ShopServer.reset();
        app = SliceApplication.instance.appComponent;
        return app;
    }

    /** A user signed up on the server as a client would, then logged in through AuthController's login job. */
    public static AppComponent signIn() throws Exception {
        start();
        callAs(null, "POST", "/users", "userEmail", EMAIL, "password", PASSWORD, "applicationId", "1");
        List<AbstractAuthController.LoggedInEvent> seen = new ArrayList<>();
        Seen<AbstractAuthController.LoggedInEvent> listener = new Seen<>(seen);
        app.getEventBus().register(listener);
        app.getAuthController().login(EMAIL, PASSWORD, (byte) 1);
        waitFor(() -> !seen.isEmpty());
        app.getEventBus().unregister(listener);
        AbstractAuthController.LoggedInEvent done = seen.get(0);
        if (!done.isSuccess()) throw new AssertionError("login refused: " + (done.getError() == null ? null : done.getError().getError()));
        return app;
    }

    /**
     * Run after each test: the event bus, the local broadcasts and the API factory are process-wide,
     * so the next test's program gets its own, and the screens, receivers and retried jobs left from
     * this one can't reach it.
     */
    public static void end() throws Exception {
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        java.lang.reflect.Field broadcasts = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        GdprHelper.INSTANCE.setCheckPending(false);
        GdprHelper.INSTANCE.setLastCheckMillis(0);
        com.welsavik.network.ApiServiceFactory.sFactory = null;
        NotificationController.instance = null;
    }

    /** Keeps the login events (EventBus calls only public classes). */
    public static class Seen<T> {
        final List<T> seen;

        Seen(List<T> seen) {
            this.seen = seen;
        }

        @SuppressWarnings("unchecked")
        @Subscribe
        public void onEvent(AbstractAuthController.LoggedInEvent event) {
            seen.add((T) event);
        }
    }

    /** A request to the server as a client makes it, with the logged-in user's token; its "result" or the whole answer. */
    public static JsonObject callAs(String token, String method, String path, String... form) throws Exception {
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
    }

    public static JsonObject call(String method, String path, String... form) throws Exception {
        return callAs(app.getPreferences().getRequestToken(), method, path, form);
    }

    /** Runs the main looper until the condition holds, the jobs working on their own threads meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        if (intent == null) intent = new Intent(RuntimeEnvironment.getApplication(), type);
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    /** The intent of the screen of that class the activity started (others started meanwhile are passed over). */
    public static Intent started(Activity activity, Class<?> type) {
        for (Intent next; (next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** The texts shown in the activity's window. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
