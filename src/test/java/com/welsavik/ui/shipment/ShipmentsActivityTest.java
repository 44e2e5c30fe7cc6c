package com.welsavik.ui.shipment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.di3.AppComponent;

@RunWith(RobolectricTestRunner.class)
public class ShipmentsActivityTest {

    @Test public void homeScreenShowsShipmentsFromServer() throws Exception {
        AppComponent app = SignedIn.start();
        ShipmentsActivity activity = SignedIn.open(ShipmentsActivity.class, null);
        System.out.println(SignedIn.texts(activity.getWindow().getDecorView()));
    }
}
