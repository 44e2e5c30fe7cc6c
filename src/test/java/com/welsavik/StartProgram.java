package com.welsavik;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start in its host (README): SliceApplication from the manifest, then the launcher
 * (or -Dstart.activity=CLASS with -Dstart.extras=key=value,...), the main looper run, the texts on
 * the screen printed and its picture written to -Dstart.png (start.png). A screen that starts
 * another and finishes hands on to it, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        installProviders(context);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
            List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
            name = found.get(0).activityInfo.name;
        }
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        intent.setClassName(context.getPackageName(), name);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        ShadowLooper.idleMainLooper();
        for (int hops = 0; hops < 5 && activity.isFinishing(); hops++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println("started " + next.getComponent().getClassName());
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            ShadowLooper.idleMainLooper();
        }
        System.out.println("screen " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("start.png", "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture " + png);
    }

    /** Creates the manifest's content providers, as a device does before the first activity (Robolectric doesn't). */
    public static void installProviders(Context context) throws Exception {
        for (ProviderInfo info : context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
