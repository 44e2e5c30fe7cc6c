/*
 * Shows an ItemDetailsFragment in a floating window. When started by a VIEW intent carrying data,
 * it copies the item id from the link into the intent extras under key_item_id and sets
 * fromDeepLink. With that flag set, Back opens the home screen before closing instead of only
 * closing.
 */
package com.welsavik.ui.purchase;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.gdpr.ConditionCheck;
import app.auth.link.IntentFactory;

import com.welsavik.R;
import com.welsavik.common.ui.utils.ActivityHelper;
import com.welsavik.ui.common.FloatingWindowActivity;


import org.json.JSONException;
import org.json.JSONObject;

public class ItemDetailsActivity extends FloatingWindowActivity implements ConditionCheck {
    /**
     * True only after a VIEW intent with data was handled in onCreate; onBackPressed reads it.
     */
    public boolean fromDeepLink;

    public ItemDetailsActivity() {
        fromDeepLink = false;
    }

    @Override
    public boolean check() {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_item_details;
    }

    @Override
    public Fragment createFragment() {
        return new ItemDetailsFragment();
    }

    @Override
    public boolean showToolbar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The enter transition is set before the superclass onCreate runs.
        ActivityHelper.setEnterTransition(this);
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (null != intent) {
            final String action = intent.getAction();
            final String dataString = intent.getDataString();
            if (Intent.ACTION_VIEW.equals(action) && dataString != null) {
                // The last path segment is the item id, e.g. a path ending "/42" stores 42. A
                // missing or non-numeric segment leaves key_item_id unset.
                final String itemIdStr = intent.getData().getLastPathSegment();
                // Existing extras are kept; a new bundle is used only when the intent has none.
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    extras = new Bundle();
                }
                try {
                    extras.putLong("key_item_id", Long.parseLong(itemIdStr));
                } catch (NumberFormatException e) {
                }
                // Merges the extras back into the intent, so later getIntent callers see
                // key_item_id.
                intent.putExtras(extras);
                fromDeepLink = true;
            }
        }

        // Runs only on a fresh start, not when the activity is restored from saved state; a
        // JSONException from put is ignored.
        if (savedInstanceState == null) {
            final JSONObject eventOptions = new JSONObject();
            try {
                eventOptions.put("Type", "Item");
            }
            catch (JSONException e) {
            }
            amplitudeHelper.getClass();
        }
    }

    @Override
    public void onBackPressed() {
        if (fromDeepLink) {
            // A deep-link launch opens the home screen before finishing, so Back does not leave
            // the app; super.onBackPressed is never called.
            startActivity(IntentFactory.createHomeIntent(this));
        }
        finish();
    }

}
