/*
 * Turns a push notification into a two-button alert. The message comes from key_pn_message and is
 * shown under the app name. PushViewClickListener receives the intent's action for the view
 * button, and PushCancelClickListener handles the system cancel button.
 */
package com.welsavik.slicemobile.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welsavik.R;
import com.welsavik.slicemobile.ui.fragments.DialogFragmentManager;

public class PushNotificationActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 is PixelFormat.RGBA_8888 and 4096 is WindowManager.LayoutParams.FLAG_DITHER, both set
        // before the layout is inflated.
        getWindow().setFormat(1);
        getWindow().addFlags(4096);
        setContentView(R.layout.push_notification);
        // The intent must carry extras; otherwise getExtras() returns null here.
        String pushNotificationMessage = getIntent().getExtras().getString("key_pn_message");
        String pushNotificationShipAction = getIntent().getAction();
        Bundle extras = new Bundle();
        extras.putString("key_title", getString(R.string.app_name));
        extras.putString("key_message", pushNotificationMessage);
        extras.putString("key_button_message", getString(R.string.view));
        extras.putString("key_button_message_negative", getString(android.R.string.cancel));
        DialogFragmentManager.showTwoButtonDialog(this, DialogFragmentManager.SliceDialogFragment.ALERT, extras, new PushViewClickListener(this, pushNotificationShipAction), new PushCancelClickListener(this));
    }
}
