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
        org.robolectric.shadows.ShadowLog.stream = System.out;
        if (timber.log.Timber.treeCount() == 0) timber.log.Timber.plant(new timber.log.Timber.DebugTree());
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

    public static class Listener {
        final List<AbstractAuthController.LoggedInEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(AbstractAuthController.LoggedInEvent event) {
            events.add(event);
        }
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        if (intent == null) intent = new Intent(RuntimeEnvironment.getApplication(), type);
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        return c.get();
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
