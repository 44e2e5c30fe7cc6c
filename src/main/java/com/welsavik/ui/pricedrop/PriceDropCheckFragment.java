/*
 * Shows a price drop in a bottom sheet over a WebView of the product page, and lets the user
 * confirm or reject the drop. onCreate pulls its dependencies from the host activity's component
 * and reads the PriceDrop from the fragment arguments. onResume fills the price and date texts,
 * then calls updateStatusViews, which either shows the two-price question (status ACTIVE) or hides
 * the sheet. Both buttons act according to which row is visible: they change the status and save
 * through PriceDropActions, open a dialog, or switch to the one-price question. Confirming a drop
 * from the two-price row posts events on the shared event bus that lead to the request options
 * screen.
 */
package com.welsavik.ui.pricedrop;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.di3.ActivityComponentImpl;
import app.pricedrop.CancelPriceDialogClickListener;
import app.pricedrop.DismissDialogClickListener;
import app.pricedrop.PriceInputSaveClickListener;
import app.pricedrop.PriceDropActions;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.welsavik.R;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.PriceDrop;
import com.welsavik.common.ui.event.ChangedFragmentEvent;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.common.utils.Utilities;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.network.controller.ItemController;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.common.base.BaseFragment;
import com.welsavik.ui.event.ChangeType;
import com.welsavik.ui.event.UpdatedPriceDropUIEvent;

import java.text.ParseException;
import java.util.Date;
import java.util.Objects;

import javax.inject.Inject;

/**
 * The host activity must be a BaseActivity for injection and a PriceDropDetailsActivity for the
 * button handlers, since both are cast to.
 */
public class PriceDropCheckFragment extends BaseFragment {

    public static final int ZERO_VALUE = 0;

    @Inject
    public ItemController itemController;

    /**
     * Made hideable so the handlers and updateStatusViews can move it to STATE_HIDDEN.
     */
    public BottomSheetBehavior bottomSheetBehavior;
    public WebView webView;
    public ProgressBar progressBar;
    public TextView purchasePriceView;
    public TextView currentPriceView;
    public TextView purchaseDateView;
    public TextView currentPriceDateView;
    public TextView priceView;
    public TextView dateView;
    public TextView confirmDropButton;
    public TextView markInvalidButton;
    public TextView titleView;
    /**
     * The visible row is the state the button handlers branch on: twoPriceRow asks whether the
     * drop is valid, and onePriceRow asks whether the price went down.
     */
    public View onePriceRow;
    public View twoPriceRow;
    /**
     * Read from argument key_price_drop; the handlers change its status in place, save it and hand
     * the same object to the host activity.
     */
    public PriceDrop priceDrop;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Each dependency from the app component is checked for null, so a missing one fails here
        // rather than at first use.
        ActivityComponentImpl daggerInject = ((BaseActivity) getActivity()).activityComponent;
        // The context is only checked, not stored.
        Objects.requireNonNull(daggerInject.appComponent.getContext(), "Cannot return null from a non-@Nullable component method");
        eventBus = Objects.requireNonNull(daggerInject.appComponent.getEventBus(), "Cannot return null from a non-@Nullable component method");
        amplitudeHelper = Objects.requireNonNull(daggerInject.appComponent.getAmplitudeHelper(), "Cannot return null from a non-@Nullable component method");
        appConfig = Objects.requireNonNull(daggerInject.appComponent.getAppConfig(), "Cannot return null from a non-@Nullable component method");
        database = Objects.requireNonNull(daggerInject.appComponent.getDatabase(), "Cannot return null from a non-@Nullable component method");
        picasso = Objects.requireNonNull(daggerInject.appComponent.getPicasso(), "Cannot return null from a non-@Nullable component method");
        preferences = Objects.requireNonNull(daggerInject.appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method");
        webAuthListener = Objects.requireNonNull(daggerInject.appComponent.getWebAuthListener(), "Cannot return null from a non-@Nullable component method");
        itemController = Objects.requireNonNull(daggerInject.appComponent.getItemController(), "Cannot return null from a non-@Nullable component method");

        priceDrop = (PriceDrop) getArguments().getSerializable("key_price_drop");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Read again here because openRequestOptions puts the current object back under the same
        // key, so a recreated view gets the updated drop.
        priceDrop = (PriceDrop) getArguments().getSerializable("key_price_drop");

        View view = layoutInflater.inflate(R.layout.fragment_price_drop_check_price, viewGroup, false);

        onePriceRow = view.findViewById(R.id.one_price_row);
        twoPriceRow = view.findViewById(R.id.two_price_row);
        purchasePriceView = (TextView) view.findViewById(R.id.purchase_price);
        purchaseDateView = (TextView) view.findViewById(R.id.purchase_date);
        currentPriceView = (TextView) view.findViewById(R.id.current_price);
        currentPriceDateView = (TextView) view.findViewById(R.id.current_price_date);
        priceView = (TextView) view.findViewById(R.id.price);
        dateView = (TextView) view.findViewById(R.id.date);
        bottomSheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.bottom_sheet));
        bottomSheetBehavior.setHideable(true);

        titleView = (TextView) view.findViewById(R.id.title);
        confirmDropButton = (TextView) view.findViewById(R.id.btn_confirm_drop);
        markInvalidButton = (TextView) view.findViewById(R.id.btn_mark_invalid);

        confirmDropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible one-price row means the user is answering whether the price went down,
                // so confirming hides the sheet and asks for the new price.
                if (onePriceRow.getVisibility() == View.VISIBLE) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                    // Looks the item up by the drop's item key with the default query; its stored
                    // price is handed to the save listener.
                    Integer price = database.itemDao.getItem(priceDrop.getItem().getKey(), database.categoryDao, database.applicationDao.createDefaultQuery()).getPrice();

                    Dialog dialog = new Dialog(getActivity());

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_price_drop_new_price);

                    dialog.findViewById(R.id.cancel).setOnClickListener(new DismissDialogClickListener(PriceDropCheckFragment.this, dialog));
                    dialog.findViewById(R.id.save_prices).setOnClickListener(new PriceInputSaveClickListener(PriceDropCheckFragment.this, dialog, price));
                    dialog.show();
                } else {
                    // The is Price Valid Prompt
                    AmplitudeHelper.EventProperties eventProperties = new AmplitudeHelper.EventProperties();
                    // "True" marks a confirmation; the reject path below sends "False" under the
                    // same event name.
                    eventProperties.set("Prompt", "True");
                    amplitudeHelper.trackEventWithProperties("Verify Drop", eventProperties);

                    // The two-price row was showing, so the drop is confirmed as valid: status
                    // ACTIVE is saved and the host activity gets the updated object.
                    priceDrop.setStatus(PriceDrop.Status.ACTIVE);
                    PriceDropActions.savePriceDrop(priceDrop, database, itemController);
                    ((PriceDropDetailsActivity) getActivity()).priceDrop = priceDrop;

                    // Pops first if needed, then posts the events that lead to the request options
                    // screen.
                    popBackStackIfNeeded();
                    openRequestOptions();
                }
            }
        });

        markInvalidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejecting from the one-price row saves the drop as INVALID with the reason "User
                // Marked".
                if (onePriceRow.getVisibility() == View.VISIBLE) {

                    AmplitudeHelper.EventProperties eventProperties = new AmplitudeHelper.EventProperties();
                    eventProperties.set("Prompt", "False");
                    amplitudeHelper.trackEventWithProperties("Verify Drop", eventProperties);

                    priceDrop.setStatus(PriceDrop.Status.INVALID);
                    priceDrop.setInvalidReason("User Marked");
                    PriceDropActions.savePriceDrop(priceDrop, database, itemController);
                    ((PriceDropDetailsActivity) getActivity()).priceDrop = priceDrop;

                    // With the status no longer ACTIVE, this hides the sheet before the dialog
                    // shows.
                    updateStatusViews();

                    Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_invalid_price_drop);
                    dialog.findViewById(R.id.save_prices).setOnClickListener(new CancelPriceDialogClickListener(PriceDropCheckFragment.this, dialog));
                    dialog.show();
                } else {
                    // Rejecting from the two-price row saves nothing and only switches to the
                    // one-price question. For example, Mark invalid followed by Confirm leads to
                    // the new-price dialog.
                    twoPriceRow.setVisibility(View.GONE);
                    onePriceRow.setVisibility(View.VISIBLE);
                    titleView.setText(getString(R.string.did_the_price_go_down));
                }
            }
        });

        // onDestroyView does not release the WebView, so when the view is built again for the same
        // fragment, the old one is destroyed here before the field is replaced.
        if (webView != null) webView.destroy();

        // WebView
        webView = (WebView) view.findViewById(R.id.price_drop_webview);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        // The progress bar is visible from here until shortly after a page finishes loading.
        webView.setWebViewClient(new ProgressWebViewClient());
        progressBar.setVisibility(View.VISIBLE);

        // Nothing is loaded if there is no drop or its URL is null or empty.
        if (null != priceDrop) {
            String url = priceDrop.getProductUrl();

            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }
        webView.getSettings().setJavaScriptEnabled(true);

        return view;
    }

    @Override
    public void onDestroy() {
        //just in case
        if (webView != null) {
            // Nulled after destroying, so a second call does nothing.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Relies on onCreateView having set webView.
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();

        // The order is looked up by the key of the drop's order and feeds only the purchase date.
        Order order = null;
        if (null != priceDrop) {
            order = database.orderDao.getOrder(priceDrop.getOrder().getKey());
        }

        // Without a drop there is nothing to show, so the fragment leaves, and may finish the
        // activity, before any view is filled.
        if (null == priceDrop) {
            finishActivityIfRequested();
            return;
        }

        purchasePriceView.setText(Utilities.formatPrice(priceDrop.getPrice()));
        priceView.setText(Utilities.formatPrice(priceDrop.getPrice()));

        Date purchaseDate;
        try {
            // Any failure here, including a null order from the lookup or an unparsable date,
            // leaves purchaseDate null and both date texts blank.
            purchaseDate = DateUtils.parse(order.getOrderDate());
        } catch (Exception e) {
            purchaseDate = null;
        }

        // The same text goes to both the two-price and the one-price row, so either row shows the
        // purchase date.
        purchaseDateView.setText(purchaseDate != null ? String.format(getString(R.string.your_price_on_date), DateUtils.getShortDate(getActivity(), purchaseDate, false)) : "");

        dateView.setText(purchaseDate != null ? String.format(getString(R.string.your_price_on_date), DateUtils.getShortDate(getActivity(), purchaseDate, false)) : "");

        currentPriceView.setText(Utilities.formatPrice(priceDrop.getCurrentPrice()));

        Date priceDropDate;
        try {
            // A missing effective date gives null without parsing, and only a ParseException is
            // caught.
            priceDropDate = priceDrop.getEffectiveDate() != null ? DateUtils.parse(priceDrop.getEffectiveDate()) : null;
        } catch (ParseException e) {
            priceDropDate = null;
        }
        currentPriceDateView.setText(String.format(getString(R.string.your_current_price_on_date), DateUtils.getShortDate(getActivity(), priceDropDate, false)));
        // Runs last, so the rows and the sheet follow the drop's current status each time the
        // fragment resumes.
        updateStatusViews();
    }

    /**
     * Called when there is no drop to show. It finishes the whole activity only when the arguments
     * set key_dismiss_activity_on_finish to true; a null bundle or a missing key keeps the
     * activity open.
     */
    public void finishActivityIfRequested() {
        popBackStackIfNeeded();

        Bundle args = getArguments();
        if (args != null && args.getBoolean("key_dismiss_activity_on_finish", false)) {
            getActivity().finish();
        }
    }


    /**
     * Writes the current drop back into this fragment's own arguments and sends that same bundle
     * with the fragment change, so the next screen and a recreated view here both read the updated
     * drop. The UPDATE event is posted first.
     */
    public final void openRequestOptions() {
        Bundle args = getArguments();
        args.putSerializable("key_price_drop", priceDrop);

        eventBus.post(new UpdatedPriceDropUIEvent(priceDrop, ChangeType.UPDATE));
        eventBus.post(new ChangedFragmentEvent(ChangedFragmentEvent.FragmentDestination.PriceDropRequestOption, args));
    }

    /**
     * Status ACTIVE shows the two-price question with the sheet expanded. Any other status, for
     * example INVALID after a rejection, hides the sheet and leaves the rows as they are.
     */
    public void updateStatusViews() {
        if (priceDrop.getStatus() == PriceDrop.Status.ACTIVE) {
            onePriceRow.setVisibility(View.GONE);
            twoPriceRow.setVisibility(View.VISIBLE);
            titleView.setText(getString(R.string.is_this_price_drop_valid));
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Keeps navigation inside this WebView and hides the progress bar once a page has loaded.
     */
    public class ProgressWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the bar 1.5 seconds after a page finishes, on the thread that created the
            // Handler. Each finished page, including redirects followed in this view, schedules
            // another hide.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //Now we can hide the progress bar
                    progressBar.setVisibility(View.GONE);
                }
            }, 1500L);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every link the page follows inside
            // this WebView instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }
}
