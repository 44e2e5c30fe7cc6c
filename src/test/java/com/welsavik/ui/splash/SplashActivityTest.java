/*
 * Checks that the launcher intent opens SplashActivity and that a signed-out start keeps it open
 * on the tour's first page.
 */
package com.welsavik.ui.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welsavik.R;
import com.welsavik.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** A signed-out user starts the program: the launcher stays and shows the tour's first page. */
    @Test public void signedOutStartShowsTheTourFirstPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StartProgram.installProviders(context);
        // The launcher entry comes from the manifest, so this checks that SplashActivity is
        // declared as the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs what those steps posted.
        Activity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();

        // A signed-out user is not sent elsewhere, so the launcher does not finish.
        assertFalse(activity.isFinishing());
        ViewPager pager = activity.findViewById(R.id.tour_pager);
        assertEquals(0, pager.getCurrentItem());
        TextView first = pager.getChildAt(0).findViewById(R.id.tour_text_1);
        // The first page's text is the first entry of the tour text array.
        assertEquals(context.getResources().getStringArray(R.array.tour_page_black_text)[0], first.getText().toString());
    }
}
