/*
 * Hosts ShipmentDetailsFragment in a floating window and fades the toolbar background in as the
 * content scrolls. For a view intent, onCreate turns the last path segment into a key_shipment_id
 * extra and marks the screen as opened from a deep link. A key_pn_resource_href extra marks it the
 * same way, and back then starts the home intent first. onCreate also adds a top-to-bottom shadow
 * gradient, makes the toolbar background fully transparent and registers this activity as the
 * scroll listener that sets its alpha.
 */
package com.welsavik.ui.details;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.auth.link.IntentFactory;
import app.gdpr.ConditionCheck;

import com.welsavik.R;
import com.welsavik.common.ui.widget.ExtendedScrollView;
import com.welsavik.ui.common.FloatingWindowActivity;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ShipmentDetailsActivity extends FloatingWindowActivity implements ConditionCheck, ExtendedScrollView.ScrollViewListener {

  /**
   * True when the activity was opened by a view intent or with key_pn_resource_href; back then
   * also launches the home intent.
   */
  public boolean fromDeepLink = false;

  public View shadowView;
  public View toolbar;
  public Drawable toolbarBackground;

  @Override
  public int getLayoutResId() {
    return R.layout.activity_shipment_details;
  }

  @Override
  public boolean isFloatingWindow() {
    return true;
  }

  @Override
  public void onBackPressed() {
    if (fromDeepLink) {
      // The home intent is started first, then the normal back handling runs.
      startActivity(IntentFactory.createHomeIntent(this));
    }
    super.onBackPressed();
  }

  @Override
  public Fragment createFragment() {
    return new ShipmentDetailsFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    if (intent != null) {
      String action = intent.getAction();
      String dataString = intent.getDataString();
      Bundle extras = intent.getExtras();
      // The last path segment is taken as the shipment id, so a path ending in /42 gives 42; a
      // non-numeric segment leaves key_shipment_id unset.
      if (Intent.ACTION_VIEW.equals(action) && dataString != null) {
        String id = intent.getData().getLastPathSegment();
        if (extras == null) {
          extras = new Bundle();
        }
        try {
          extras.putLong("key_shipment_id", Long.parseLong(id));
        } catch (NumberFormatException e) {
          // Not a numeric id; key_shipment_id stays unset.
        }
        // Writes the extras back onto the intent, which now carries key_shipment_id when the
        // segment parsed.
        intent.putExtras(extras);
        fromDeepLink = true;
      }

      if (extras != null && extras.getString("key_pn_resource_href") != null) {
        fromDeepLink = true;
      }
    }

    shadowView = findViewById(R.id.shadow);
    // The gradient runs from transparent_black_70 through transparent_black_10 to transparent; the
    // last two stops are both transparent, so only the upper part is shaded.
    int[] gradientColors = new int[] {
        getResources().getColor(R.color.transparent_black_70),
        getResources().getColor(R.color.transparent_black_10),
        getResources().getColor(android.R.color.transparent),
        getResources().getColor(android.R.color.transparent)
    };
    GradientDrawable gradientDrawable =
        new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
    shadowView.setBackgroundDrawable(gradientDrawable);
    shadowView.setVisibility(View.VISIBLE);
    toolbar = findViewById(R.id.toolbar);
    toolbarBackground = toolbar.getBackground();
    // Starts fully transparent; onScrollChanged raises the alpha as the content scrolls down.
    toolbarBackground.setAlpha(0);
    ExtendedScrollView extScrollView = (ExtendedScrollView) getScrollView();
    extScrollView.setScrollViewListener(this);

    if (savedInstanceState == null) {
      JSONObject jsonObj = new JSONObject();
      try {
        jsonObj.put("Type", "Shipment");
      } catch (JSONException e) {
        throw rethrow(e);
      }
      Objects.requireNonNull(amplitudeHelper);
    }
  }

  @Override
  public void onScrollChanged(int deltaX, int deltaY, int previousX, int previousY) {
    // Alpha grows linearly with vertical offset up to half the map height. With a half-height of
    // 200 px, an offset of 50 gives 0.25 and alpha 63; an offset of 200 or more gives 255, and
    // zero or negative gives 0.
    int halfViewHeight = getResources().getDimensionPixelSize(R.dimen.shipment_details_map_height_half);
    float percentage = 0f;
    if (deltaY < halfViewHeight) {
      if (deltaY <= 0) {
        percentage = 0f;
      } else {
        percentage += 1f - 1f * (halfViewHeight - deltaY) / halfViewHeight;

        percentage = percentage * 1;
      }

    } else {
      percentage = 1f;
    }
    toolbarBackground.setAlpha((int) (percentage * 255));
  }

  @Override
  public boolean check() {
    return false;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call site, so the unchecked cast lets the original
    // checked exception propagate unchanged. The RuntimeException return type lets callers write
    // throw rethrow(e).
    throw (T) thrown;
  }
}
