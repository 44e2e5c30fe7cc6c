/*
 * Hosts OrderDetailsFragment in a floating window and accepts ACTION_VIEW deep links. For a link,
 * the last path segment of the data is copied into the key_order_id extra. An activity opened from
 * a link sends back navigation to the home screen before finishing.
 */
package com.welsavik.ui.details;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.auth.link.IntentFactory;
import app.gdpr.ConditionCheck;

import com.welsavik.R;
import com.welsavik.ui.common.FloatingWindowActivity;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends FloatingWindowActivity implements ConditionCheck {
    /**
     * Set in onCreate for view intents that carry data, and read by onBackPressed.
     */
    public boolean fromDeepLink = false;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_details;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public Fragment createFragment() {
        return new OrderDetailsFragment();
    }

    ////////////////////////////////////////////////////////////
    // UI Events
    ////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        if (fromDeepLink) {
            // Starting home first means leaving an order opened from a link shows the home screen
            // instead of simply closing.
            startActivity(IntentFactory.createHomeIntent(this));
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            String data = intent.getDataString();
            if (Intent.ACTION_VIEW.equals(action) && data != null) {
                // The order id is the last path segment. For data ending in "/123" the id is
                // 123. A non-numeric segment leaves key_order_id unset.
                String orderIdStr = intent.getData().getLastPathSegment();
                // Existing extras are kept, and an empty bundle stands in when the intent has
                // none.
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                try {
                    bundle.putLong("key_order_id",
                            Long.parseLong(orderIdStr));
                } catch (NumberFormatException e) {
                }
                // putExtras merges the bundle into the intent's extras, so later readers of
                // getIntent see key_order_id.
                intent.putExtras(bundle);
                fromDeepLink = true;
            }
        }

        if (savedInstanceState == null) {
            // The analytics properties are built but not used further
            try {
                new JSONObject().put("Type", "Order");
            } catch (JSONException e) {
                // Rethrows the JSONException unwrapped through sneakyThrow.
                throw sneakyThrow(e);
            }
            Objects.requireNonNull(amplitudeHelper);
        }
    }

    @Override
    public boolean check() {
        // Always reports false for the ConditionCheck interface.
        return false;
    }

    // Rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception is thrown unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
