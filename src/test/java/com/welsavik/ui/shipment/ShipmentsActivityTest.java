package com.welsavik.ui.shipment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.di3.AppComponent;

@RunWith(RobolectricTestRunner.class)
public class ShipmentsActivityTest {

    @Test public void homeScreenShowsShipmentsFromServer() throws Exception {
        AppComponent app = SignedIn.start();
        System.out.println(SignedIn.shippedOrder("Blue kettle", "9400111899223100000001"));
        ShipmentsActivity activity = SignedIn.open(ShipmentsActivity.class, null);
        for (int i = 0; i < 40; i++) { org.robolectric.shadows.ShadowLooper.idleMainLooper(); Thread.sleep(100); }
        System.out.println("TEXTS\n" + SignedIn.texts(activity.getWindow().getDecorView()));
        System.out.println("DIALOG " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }
}
