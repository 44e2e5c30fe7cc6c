/*
 * Shows the ways a user can ask a merchant for a price-drop refund: a policy link, a phone call, a
 * web form and email. onCreate injects dependencies and reads the PriceDrop from the fragment
 * arguments. onCreateView then loads the matching merchant and order from the local database and
 * shows each button only when the merchant has that contact detail. The static helpers log the
 * chosen prompt, or mark the price drop as requested by the user, save it, announce it on the
 * event bus and leave this screen.
 */
package com.welsavik.ui.pricedrop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.slice.order.OrderHelper;
import app.pricedrop.FillOutFormClickListener;
import app.pricedrop.PhoneCallClickListener;
import app.pricedrop.RefundPolicyClickListener;
import app.pricedrop.SendEmailClickListener;
import app.pricedrop.PriceDropActions;

import com.welsavik.R;
import com.welsavik.common.model.Merchant;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.PriceDrop;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.database.SliceDB;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.network.controller.ItemController;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.common.base.BaseFragment;

import javax.inject.Inject;

/**
 * Presentational fragment responsible for presenting refund request options
 */
public class PriceDropRequestOptionFragment extends BaseFragment {
  /**
   * Filled by the activity component's inject call in onCreate, and passed on when a refund
   * request is saved.
   */
  @Inject public ItemController itemController;

  public TextView bodyTextView;
  public Button emailButton, callButton, formButton, policyButton;
  public PriceDrop priceDrop;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ((BaseActivity) getActivity()).activityComponent.inject(this);

    // Read here, before onCreateView runs, because onCreateView relies on it; it is null if the
    // arguments hold no such entry.
    priceDrop = (PriceDrop) getArguments().getSerializable("key_price_drop");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View rootView = inflater.inflate(R.layout.fragment_price_drop_request, container, false);

    emailButton = (Button) rootView.findViewById(R.id.email);
    callButton = (Button) rootView.findViewById(R.id.call);
    formButton = (Button) rootView.findViewById(R.id.form);
    policyButton = (Button) rootView.findViewById(R.id.policy);
    bodyTextView = (TextView) rootView.findViewById(R.id.body2);

    Order order = null;
    Merchant merchant = null;
    // Both records are looked up by the keys stored on the price drop, so the local copies supply
    // the contact details and the order number.
    if (priceDrop != null) {
      merchant = SliceDB.merchantDao.getMerchant(priceDrop.getMerchant().getKey());
      order = SliceDB.orderDao.getOrder(priceDrop.getOrder().getKey());
    }

    // If any of the three is missing there is nothing to offer, so the fragment pops itself. When
    // the caller set key_dismiss_activity_on_finish, it also closes the host activity. The
    // inflated view is still returned.
    if (priceDrop == null || merchant == null || order == null) {
      popBackStackIfNeeded();

      final Bundle bundle = getArguments();
      if (bundle != null) {
        boolean  dismissActivityOnFinish = bundle.getBoolean("key_dismiss_activity_on_finish", false);
        if (dismissActivityOnFinish) {
          getActivity().finish();
        }
      }
    } else {
      bodyTextView.setText(
          String.format(getString(R.string.request_a_refund_body2), OrderHelper.cleanMerchantName(merchant)));

      final String returnPolicyUrl = merchant.getReturnPolicyUrl();
      if (!TextUtils.isEmpty(returnPolicyUrl)) {
        policyButton.setOnClickListener(new RefundPolicyClickListener(this, returnPolicyUrl));
      } else {
        policyButton.setVisibility(View.GONE);
      }

      final String servicePhoneNumber = merchant.getServicePhoneNumber();
      boolean callAvailable = false;
      if (!TextUtils.isEmpty(servicePhoneNumber)
          && !servicePhoneNumber.contains("@")
          && !servicePhoneNumber.contains("http")) {
        callAvailable = true;

        callButton.setVisibility(View.VISIBLE);

        callButton.setOnClickListener(new PhoneCallClickListener(this, servicePhoneNumber));
      }

      if (!callAvailable) {
        callButton.setVisibility(View.GONE);
      }

      final String serviceFormUrl = merchant.getServiceFormUrl();

      if (!TextUtils.isEmpty(serviceFormUrl)) {
        formButton.setVisibility(View.VISIBLE);
        formButton.setOnClickListener(new FillOutFormClickListener(this, serviceFormUrl));
      } else {
        formButton.setVisibility(View.GONE);
      }

      final String serviceEmail = merchant.getServiceEmail();

      if (!TextUtils.isEmpty(serviceEmail)) {
        // The order date and number are handed to the email listener along with the service
        // address.
        final String orderNumber = order.getOrderNumber();
        final String orderDate = order.getOrderDate();

        emailButton.setOnClickListener(
            new SendEmailClickListener(this, orderDate, orderNumber, serviceEmail));
      } else {
        emailButton.setVisibility(View.GONE);
      }
    }

    return rootView;
  }

  public static void trackPromptSelected(PriceDropRequestOptionFragment fragment,
      String prompt) {
    AmplitudeHelper.EventProperties eventProperties = new AmplitudeHelper.EventProperties();
    eventProperties.set("Prompt", prompt);
    fragment.amplitudeHelper.trackEventWithProperties("Price Drop", eventProperties);
  }

  public static void requestRefund(PriceDropRequestOptionFragment fragment) {
    // Requires a non-null priceDrop. The object is changed in place before the save, so
    // updatePriceDrop and the posted event both see status REQUESTED, requester USER and today's
    // date.
    fragment.priceDrop.setStatus(PriceDrop.Status.REQUESTED);
    fragment.priceDrop.setRequester("USER");

    final String today = DateUtils.getToday();
    fragment.priceDrop.setRequestedDate(today);

    PriceDropActions.updatePriceDrop(fragment.priceDrop, fragment.database, fragment.itemController);

    fragment.eventBus.post(new UserRequestRefundUIEvent(fragment.priceDrop));

    // Leaving the screen happens last, after the save call and the event post.
    fragment.popBackStackIfNeeded();
  }

  /**
   * Holds the same PriceDrop instance that requestRefund just updated, not a copy.
   */
  public static class UserRequestRefundUIEvent {
    public final PriceDrop priceDrop;

    public UserRequestRefundUIEvent(PriceDrop priceDrop) {
      this.priceDrop = priceDrop;
    }
  }
}
