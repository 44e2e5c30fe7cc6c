package com.welsavik;

import com.welsavik.database.SliceDB;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

import app.db.MerchantDatabaseHelper;
import app.db.SliceDatabaseHelper;

/**
 * Robolectric runs every test in one JVM, where a device would start a new process: ends what the
 * last test's application left in process-wide singletons (its job threads, the default EventBus
 * with its controllers, the open database), so the next test starts as a new process does.
 */
public final class TestProcess {
    private TestProcess() {
    }

    public static void end(SliceApplication application) throws Exception {
        application.appComponent.getJobManager().stop();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        if (SliceDatabaseHelper.instance != null) SliceDatabaseHelper.instance.close();
        SliceDB.instance = null;
        SliceDatabaseHelper.instance = null;
        MerchantDatabaseHelper.instance = null;
    }
}
