/*
 * Shows one price drop's product, merchant, prices, dates and order number, and picks which action
 * buttons are shown from its status. onCreate takes the price drop from a serialized argument or,
 * failing that, from a database lookup by a resource href. If that lookup misses, pendingLoad
 * makes onResume retry; on a second miss it shows a progress dialog and schedules a delayed
 * ShipmentTimeoutTask. renderPriceDrop fills the views from the price drop plus the order and
 * merchant rows read from the database. It runs again on each resume and whenever a successful
 * UpdatedPriceDropEvent for the same item arrives, and button clicks go to listener objects that
 * receive this fragment.
 */
package com.welsavik.ui.pricedrop;

import timber.log.Timber;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.di3.ActivityComponentImpl;
import app.pricedrop.CheckCurrentPriceClickListener;
import app.pricedrop.OpenItemClickListener;
import app.pricedrop.PriceDropActivityClickListener;
import app.pricedrop.PriceDropRequestClickListener;
import app.pricedrop.ShipmentTimeoutTask;
import app.pricedrop.SharePriceDropClickListener;

import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;

import com.welsavik.R;
import com.welsavik.common.model.Merchant;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.PriceDrop;
import com.welsavik.common.ui.utils.ActivityHelper;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.common.utils.StringUtils;
import com.welsavik.common.utils.Utilities;
import com.welsavik.network.job.item.UpdateItemImageJob;
import com.welsavik.network.job.item.UpdatePriceDropJob;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.common.base.BaseFragment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PriceDropDetailsFragment extends BaseFragment {
    public TextView descriptionText;
    public TextView merchantText;
    public TextView merchantAndPriceText;
    public ImageView itemImage;
    public ImageView merchantLogo;
    public TextView purchasePriceText;
    public TextView currentPriceText;
    public TextView purchaseDateText;
    public TextView currentPriceDateText;
    public TextView orderNumberText;
    public Button checkCurrentPriceButton;
    public Button followUpButton;
    public Button receiveRefundButton;
    public Button shareButton;

    /**
     * Replaced by the event's object when an update for the same item succeeds.
     */
    public PriceDrop priceDrop;
    /**
     * True while a resource href was given but no matching price drop has been found; onResume
     * clears it once a lookup succeeds.
     */
    public boolean pendingLoad = false;
    /**
     * Href from the arguments, kept so onResume can repeat the lookup.
     */
    public String resourceHref = null;
    public boolean loadRequested = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fixed transition names let a shared-element transition pair these three views with views
        // of the same names on another screen; changing a string breaks that pairing.
        ActivityHelper.setTransitionName(itemImage, "priceDropDetails:image");
        ActivityHelper.setTransitionName(descriptionText, "priceDropDetails:description");
        ActivityHelper.setTransitionName(merchantAndPriceText, "priceDropDetails:price");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inject the dependencies provided by the application component
        ActivityComponentImpl component = ((BaseActivity) requireActivity()).activityComponent;
        // Dependencies come from the hosting BaseActivity's component, so this fragment requires a
        // BaseActivity host or the cast fails. Each result is null-checked, and four of them are
        // only checked, not kept.
        Objects.requireNonNull(component.appComponent.getContext(), "Cannot return null from a non-@Nullable component method");
        eventBus = Objects.requireNonNull(component.appComponent.getEventBus(), "Cannot return null from a non-@Nullable component method");
        amplitudeHelper = Objects.requireNonNull(component.appComponent.getAmplitudeHelper(), "Cannot return null from a non-@Nullable component method");
        Objects.requireNonNull(component.appComponent.getApplication(), "Cannot return null from a non-@Nullable component method");
        Objects.requireNonNull(component.appComponent.getFirebaseHelper(), "Cannot return null from a non-@Nullable component method");
        appConfig = Objects.requireNonNull(component.appComponent.getAppConfig(), "Cannot return null from a non-@Nullable component method");
        database = Objects.requireNonNull(component.appComponent.getDatabase(), "Cannot return null from a non-@Nullable component method");
        picasso = Objects.requireNonNull(component.appComponent.getPicasso(), "Cannot return null from a non-@Nullable component method");
        preferences = Objects.requireNonNull(component.appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method");
        Objects.requireNonNull(component.appComponent.getSessionManager(), "Cannot return null from a non-@Nullable component method");
        webAuthListener = Objects.requireNonNull(component.appComponent.getWebAuthListener(), "Cannot return null from a non-@Nullable component method");

        Bundle args = getArguments();

        // A serialized price drop in the arguments takes priority; the href is only consulted when
        // none was passed.
        if (args != null) {
            priceDrop = (PriceDrop) getArguments().getSerializable("key_price_drop");
        }

        if (priceDrop == null && args != null) {
            resourceHref = args.getString("key_pn_resource_href");

            if (!TextUtils.isEmpty(resourceHref)) {
                // pendingLoad is set before the lookup and cleared only on a hit, so a miss leaves
                // the retry to onResume.
                pendingLoad = true;
                priceDrop = findPriceDropByHref(resourceHref);

                if (priceDrop != null) {
                    pendingLoad = false;
                }
            }
        }

        Timber.tag("PDFragment").v("PriceDropDetailsFragment, after init  mPNResourceHref " + resourceHref + " , mPriceDrop " + priceDrop);

        // Registered for the whole span from onCreate to onDestroy, so update events also arrive
        // while the fragment is stopped.
        eventBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up again on each creation, and each click listener is given the
        // fragment itself.
        View rootView = inflater.inflate(R.layout.fragment_price_drop_details, container, false);

        descriptionText = rootView.findViewById(R.id.item_detail_description);
        merchantAndPriceText = rootView.findViewById(R.id.item_detail_merchant_and_price);
        TextView orderNumberLabel = rootView.findViewById(R.id.item_details_order_number);

        itemImage = rootView.findViewById(R.id.item_details_image);
        merchantLogo = rootView.findViewById(R.id.merchant_logo);
        merchantText = rootView.findViewById(R.id.merchant_text);
        purchasePriceText = rootView.findViewById(R.id.purchase_price);
        purchaseDateText = rootView.findViewById(R.id.purchase_date);

        currentPriceText = rootView.findViewById(R.id.current_price);
        currentPriceDateText = rootView.findViewById(R.id.current_price_date);
        orderNumberText = rootView.findViewById(R.id.order_number);

        checkCurrentPriceButton = rootView.findViewById(R.id.check_current_price);
        checkCurrentPriceButton.setOnClickListener(new CheckCurrentPriceClickListener(this));

        shareButton = rootView.findViewById(R.id.share_this);
        shareButton.setOnClickListener(new SharePriceDropClickListener(this));

        receiveRefundButton = rootView.findViewById(R.id.receive_my_refund);
        receiveRefundButton.setOnClickListener(new PriceDropActivityClickListener(this));

        followUpButton = rootView.findViewById(R.id.follow_up_request);
        followUpButton.setOnClickListener(new PriceDropRequestClickListener(this));

        View imageContainer = rootView.findViewById(R.id.item_details_image_container);
        imageContainer.setOnClickListener(new OpenItemClickListener(this));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdatePriceDropJob.UpdatedPriceDropEvent event) {
        Timber.tag("PDFragment").v("on UpdatedPriceDropEvent event");

        // Only a successful update for the same item key replaces the shown price drop. Updates
        // for other items, or ones arriving before a price drop is known, are ignored.
        if (event.isSuccess() && priceDrop != null
                && Objects.equals(event.getPriceDrop().getItem().getKey(), priceDrop.getItem().getKey())) {
            priceDrop = event.getPriceDrop();
            renderPriceDrop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // There are three cases: a known price drop is rendered again, a pending href is looked up
        // once more, and with neither nothing happens.
        if (priceDrop != null) {
            renderPriceDrop();

        } else if (pendingLoad) {
            if (!TextUtils.isEmpty(resourceHref)) {
                priceDrop = findPriceDropByHref(resourceHref);
            }

            // If the price drop is still missing, a progress dialog is requested and
            // ShipmentTimeoutTask runs after 5000 ms through a Handler on the calling thread's
            // looper. Each resume that reaches here calls showDialogFragment again and schedules
            // another task.
            if (priceDrop == null) {
                Bundle bundle = new Bundle();
                bundle.putString("key_message", getString(R.string.dialog_loading_shipment));

                DialogFragmentManager.showDialogFragment(requireActivity(), DialogFragmentManager.DialogType.PROGRESS, bundle);
                new Handler().postDelayed(new ShipmentTimeoutTask(this), 5000);
            } else {
                pendingLoad = false;
                renderPriceDrop();
            }
        }
    }

    /**
     * Resolves an href by parsing it to a number and scanning all price drops for the first whose
     * item key equals it, so the number is matched against item keys. Returns null for a null href
     * or no match, and the scan grows with the number of stored price drops.
     */
    public final PriceDrop findPriceDropByHref(String href) {
        Timber.tag("PDFragment").v("getPriceDropFromResourceHref %s", href);

        if (href != null) {
            long priceDropId = StringUtils.parseHref(href);
            ArrayList<PriceDrop> priceDrops = (ArrayList<PriceDrop>) (ArrayList) database.itemPriceDropDao.getAllPriceDrops(database.merchantDao);

            for (PriceDrop drop : priceDrops) {
                if (drop.getItem().getKey() == priceDropId) {
                    return drop;
                }
            }
        }

        return null;
    }

    public final void renderPriceDrop() {
        // Order and merchant are re-read from the database by the keys on the price drop and are
        // used below without a null check, so both rows must exist for those keys.
        Order order = database.orderDao.getOrder(priceDrop.getOrder().getKey());
        Merchant merchant = database.merchantDao.getMerchant(priceDrop.getMerchant().getKey());

        // The merchant name text is the fallback. It is made visible when there is no logo URL or
        // the logo fails to load, while the logo view is made visible only after a successful
        // load; neither callback hides the other view.
        if (merchant.getLogoUrl() != null) {
            RequestCreator logoRequest = picasso.load(merchant.getLogoUrl());
            logoRequest.resize(200, 200);
            logoRequest.centerCrop();
            logoRequest.into(merchantLogo, new Callback() {
                @Override
                public void onError(Exception e) {
                    merchantText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess() {
                    merchantLogo.setVisibility(View.VISIBLE);
                }
            });
        } else {
            merchantText.setVisibility(View.VISIBLE);
        }

        String merchantName = priceDrop.getMerchant().getName();

        merchantAndPriceText.setText(priceDrop.getProductDescription());
        // The unsupported merchant id shows an empty name.
        merchantText.setText(priceDrop.getMerchant().getKey() == Merchant.UNSUPPORTED_MERCHANT_ID ? "" : merchantName);

        // The product image is loaded at 300x300 with center crop and no callback.
        RequestCreator imageRequest = picasso.load(priceDrop.getProductImageUrl());
        imageRequest.resize(300, 300);
        imageRequest.centerCrop();
        imageRequest.into(itemImage, null);

        descriptionText.setText(String.format(
                getString(R.string.x_price_drop_detected),
                Utilities.formatPrice(priceDrop.getAmount())));

        purchasePriceText.setText(Utilities.formatPrice(priceDrop.getPrice()));

        // A null or unparsable order date leaves purchaseDateText with whatever text it already
        // had. The current price date below is cleared to an empty string instead.
        Date orderDate = null;
        try {
            if (order.getOrderDate() != null) {
                orderDate = DateUtils.parse(order.getOrderDate());
            }
        } catch (ParseException e) {
            // Swallow, leaving orderDate as null
        }

        if (orderDate != null) {
            purchaseDateText.setText(String.format(
                    getString(R.string.your_price_on_date),
                    DateUtils.getShortDate(this.requireActivity(), orderDate, false)));
        }

        currentPriceText.setText(Utilities.formatPrice(priceDrop.getCurrentPrice()));

        String orderNumber = order.getOrderNumber();
        // An empty or null order number leaves the previous text in place.
        if (!TextUtils.isEmpty(orderNumber)) {
            orderNumberText.setText(orderNumber);
        }

        Date effectiveDate = null;
        try {
            if (priceDrop.getEffectiveDate() != null) {
                effectiveDate = DateUtils.parse(priceDrop.getEffectiveDate());
            }
        } catch (ParseException e) {
            // Swallow, leaving effectiveDate as null
        }

        currentPriceDateText.setText(effectiveDate != null ?
                String.format(getString(R.string.your_current_price_on_date),
                        DateUtils.getShortDate(requireActivity(), effectiveDate, false)) : "");

        // Sets the buttons per status. EXPIRED hides all four, INVALID shows only check current
        // price, and RECEIVED shows only share. REQUESTED and USER_REQUESTED show follow-up and
        // receive refund, and any other status, such as ACTIVE, shows only check current price.
        // Every branch sets all four buttons, so a status change between renders leaves no stale
        // button.
        if (priceDrop.getStatus() == PriceDrop.Status.EXPIRED) {
            checkCurrentPriceButton.setVisibility(View.GONE);
            followUpButton.setVisibility(View.GONE);
            receiveRefundButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);

        } else if (priceDrop.getStatus() == PriceDrop.Status.INVALID) {
            checkCurrentPriceButton.setVisibility(View.VISIBLE);
            followUpButton.setVisibility(View.GONE);
            receiveRefundButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);

        } else if (priceDrop.getStatus() == PriceDrop.Status.RECEIVED) {
            checkCurrentPriceButton.setVisibility(View.GONE);
            followUpButton.setVisibility(View.GONE);
            receiveRefundButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);

        } else if (priceDrop.getStatus() == PriceDrop.Status.REQUESTED ||
                priceDrop.getStatus() == PriceDrop.Status.USER_REQUESTED) {
            checkCurrentPriceButton.setVisibility(View.GONE);
            followUpButton.setVisibility(View.VISIBLE);
            receiveRefundButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.GONE);

        } else {
            checkCurrentPriceButton.setVisibility(View.VISIBLE);
            followUpButton.setVisibility(View.GONE);
            receiveRefundButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateItemImageJob.UpdatedItemImageEvent event) {
        Timber.tag("PDFragment").v("on UpdateItemImageEvent");
        // An image update for the same item only redraws the picture, with noimage as the fallback
        // resource, instead of re-rendering the whole price drop.
        if (event.isSuccess() && priceDrop != null
                && Objects.equals(event.getItem().getKey(), priceDrop.getItem().getKey())) {
            UIHelper.renderItemImage(getContext(), picasso, event.getItem().getImageUrl(), itemImage, R.drawable.noimage);
        }
    }
}
