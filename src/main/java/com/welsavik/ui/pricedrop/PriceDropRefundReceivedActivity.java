/*
 * Shows the refund-received screen for a PriceDrop passed in the launching intent under
 * "key_price_drop", and closes at once if none is present. onCreate applies a light font to the
 * two heading texts, shows the refund amount, and wires a share button. The button logs an
 * analytics event, opens a share intent whose message includes the amount, then finishes this
 * screen.
 */
package com.welsavik.ui.pricedrop;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.auth.link.IntentFactory;

import com.welsavik.R;
import com.welsavik.common.model.PriceDrop;
import com.welsavik.common.utils.Utilities;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.ui.common.base.BaseActivity;

public class PriceDropRefundReceivedActivity extends BaseActivity {
  /**
   * Shown as the amount when the price drop carries no amount of its own.
   */
  public static final int DEFAULT_AMOUNT = 0;

  public PriceDrop priceDrop;

  @Override
  public boolean shouldCheckPasscode() {
    return true;
  }

  @Override
  public boolean shouldCheckLogin() {
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getWindow().setStatusBarColor(getResources().getColor(R.color.white));

    // Declared final so the anonymous share listener below can capture it.
    final int amount;

    final Intent intent = getIntent();
    if (intent != null) {
      final Bundle bundle = intent.getExtras();
      if (bundle != null) {
        priceDrop = (PriceDrop) bundle.getSerializable("key_price_drop");
      }
    }

    // Finishing before setContentView means a missing or unreadable extra never inflates the
    // layout, and the return skips the setup below that dereferences priceDrop.
    if (priceDrop == null) {
      finish();
      return;
    }

    setContentView(R.layout.activity_received_money);

    Typeface light = Typeface.createFromAsset(getAssets(), "fonts/Aspira-Light.otf");

    TextView howCool = findViewById(R.id.how_cool);
    howCool.setTypeface(light);

    TextView title = findViewById(R.id.title);
    title.setTypeface(light);

    amount = (priceDrop.getAmount() != null ? priceDrop.getAmount() : DEFAULT_AMOUNT);
    TextView dollar = findViewById(R.id.dollar);
    dollar.setText(Utilities.formatPrice(amount, true));

    Button share = findViewById(R.id.share);
    share.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AmplitudeHelper.EventProperties props = new AmplitudeHelper.EventProperties();
        props.set("Action", "Share This!");
        amplitudeHelper.trackEventWithProperties("Price Drop Success", props);

        // The share text formats the amount with the one-argument formatPrice, while the on-screen
        // amount passes true as a second argument.
        Intent intent = IntentFactory.createShareIntent(String.format(getString(R.string.share_price_drop_message),
            Utilities.formatPrice(amount)));

        startActivity(intent);

        finish();
      }
    });
  }

}
