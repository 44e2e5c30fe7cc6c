package com.welsavik;

import com.google.android.gms.common.wrappers.Wrappers;
import com.welsavik.database.SliceDB;
import com.welsavik.network.controller.RefreshController;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

import app.db.MerchantDatabaseHelper;
import app.db.SliceDatabaseHelper;

/**
 * Robolectric runs every test in one JVM, where a device would start a new process: ends what the
 * last test's application left in process-wide singletons (its job threads, the default EventBus
 * with its controllers, the open database, the refresh state), so the next test starts as a new process does.
 */
public final class TestProcess {
    private TestProcess() {
    }

    public static void end(SliceApplication application) throws Exception {
        application.appComponent.getJobManager().stop();
        field(EventBus.class, "defaultInstance").set(null, null);
        if (SliceDatabaseHelper.instance != null) SliceDatabaseHelper.instance.close();
        SliceDB.instance = null;
        SliceDatabaseHelper.instance = null;
        MerchantDatabaseHelper.instance = null;
        for (String state : new String[]{"resourceRefreshTimeMap", "jobStartingTime", "runningJob"}) {
            Object kept = field(RefreshController.class, state).get(null);
            if (kept instanceof Map) ((Map<?, ?>) kept).clear(); else ((Set<?>) kept).clear();
        }
        // Play services keep the first context's package manager, and the manifest values read through it, for the process
        Object wrappers = field(Wrappers.class, "zza").get(null);
        field(Wrappers.class, "zzb").set(wrappers, null);
        field(Class.forName("com.google.android.gms.common.internal.zzah"), "zzb").set(null, false);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
