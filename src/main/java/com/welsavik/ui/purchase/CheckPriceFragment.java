/*
 * Shows an item's product page in a WebView, with a bottom sheet giving the purchase price and
 * date, and lets the user record a lower price they found. Saving checks the entered price against
 * the purchase price and stores a price drop whose amount is the difference. It then posts a
 * ChangedFragmentEvent that the hosting activity turns into the option screen. It also turns
 * successful UpdatedPriceDropEvent results from the bus into ConvertedPriceDropUIEvent posts. Bus
 * registration runs from onCreate to onDestroy.
 */
package com.welsavik.ui.purchase;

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

import app.dao.ItemPriceDropDao;
import app.pricedrop.PriceDropActions;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.welsavik.R;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.PriceDrop;
import com.welsavik.common.ui.event.ChangedFragmentEvent;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.common.utils.Utilities;
import com.welsavik.network.controller.ItemController;
import com.welsavik.network.job.item.UpdatePriceDropJob;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.common.base.BaseFragment;
import com.welsavik.ui.common.base.BaseFragment.ShowErrorDialog;

import java.text.ParseException;
import java.util.Date;

import javax.inject.Inject;

import timber.log.Timber;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CheckPriceFragment extends BaseFragment {

	/**
	 * Bus event carrying the price drop from a successful update job, posted by onEvent.
	 */
	public static class ConvertedPriceDropUIEvent {
		public final PriceDrop priceDrop;

		public ConvertedPriceDropUIEvent(PriceDrop item) {
			priceDrop = item;
		}
	}

	public ProgressBar progressBar;
	public WebView webView;
	/**
	 * Read from the "key_item" argument in onCreateView; its price, URL and key drive the rest of
	 * the screen.
	 */
	public Item item;

	/**
	 * Filled through the activity component in onCreate and passed to
	 * PriceDropActions.savePriceDrop when saving.
	 */
	@Inject
	public ItemController itemController;

	/**
	 * Shared by the close and lower-price handlers, which both hide the sheet.
	 */
	public BottomSheetBehavior bottomSheetBehavior;

	@Override
	public void onDestroy() {
		if (webView != null) {
			// Nulling the field after destroy keeps onCreateView's check from destroying the same
			// WebView twice.
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
		eventBus.unregister(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((BaseActivity) getActivity()).activityComponent.inject(this);
		// Injection runs before registering, so itemController is set before any handler can use
		// it.
		eventBus.register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		item = (Item) getArguments().getSerializable("key_item");
		View view = inflater.inflate(R.layout.fragment_check_product_price, container, false);

		// The fragment can outlive its view, so a WebView left from an earlier view is destroyed
		// before the new one replaces it.
		if (webView != null) {
			webView.destroy();
		}
		webView = (WebView) view.findViewById(R.id.webview);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(true);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		webView.setWebViewClient(new CheckPriceWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		progressBar.setVisibility(View.VISIBLE);

		Timber.tag("CheckPriceFragment").v("product url " + item.getProductUrl());
		final String productUrl = item.getProductUrl();
		// An empty or null URL loads nothing, so onPageFinished never runs and the progress bar
		// stays visible.
		if (!TextUtils.isEmpty(productUrl)) {
			String url;
			if (!productUrl.startsWith("http://") && !productUrl.startsWith("https://")) {
				url = "http://" + productUrl;
			}
			else {
				url = productUrl;
			}
			webView.loadUrl(url);
		}

		/* Initialize bottom sheets. */
		final Integer price = item.getPrice();
		final String purchaseDate = item.getPurchaseDate();
		bottomSheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.bottom_sheet));
		bottomSheetBehavior.setHideable(true);
		// The sheet opens expanded only when both price and purchase date are present; otherwise
		// it starts hidden.
		if (null != price && null != purchaseDate) {
			TextView tv = (TextView) view.findViewById(R.id.price);
			tv.setText(Utilities.formatPrice(price));
			Date purchaseDateObj = null;
			try {
				purchaseDateObj = DateUtils.parse(purchaseDate);
			}
			catch (ParseException e) {
			}
			// An unparseable date leaves the date view untouched, but the sheet still expands with
			// the price.
			if (null != purchaseDateObj) {
				tv = (TextView) view.findViewById(R.id.date);
				tv.setText(DateUtils.getLongDate(getActivity(), purchaseDateObj, false));
			}
			bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		}
		else {
			bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
		}

		View v = view.findViewById(R.id.close);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
			}
		});

		v = view.findViewById(R.id.lower_price);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_price_drop_new_price);

				View button = dialog.findViewById(R.id.cancel);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				button = dialog.findViewById(R.id.save_prices);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final TextView priceTv = (TextView) dialog.findViewById(R.id.price);
						final String priceStr = priceTv.getText().toString();
						// Checks run in order: empty gives "required", unparseable or not above
						// zero gives "invalid", and not below the purchase price gives "needs to
						// be lower".
						if (TextUtils.isEmpty(priceStr)) {
							getActivity().runOnUiThread(new ShowErrorDialog(CheckPriceFragment.this, getString(R.string.error_item_price_required)));
							return;
						}

						final int priceValueCent;
						try {
							priceValueCent = Utilities.parseCurrencyStringInCents(priceStr);
						} catch (NumberFormatException e) {
							getActivity().runOnUiThread(new ShowErrorDialog(CheckPriceFragment.this, getString(R.string.error_item_price_invalid)));
							return;
						}
						if (priceValueCent <= 0) {
							getActivity().runOnUiThread(new ShowErrorDialog(CheckPriceFragment.this, getString(R.string.error_item_price_invalid)));
							return;
						}
						if (priceValueCent >= price) {
							getActivity().runOnUiThread(new ShowErrorDialog(CheckPriceFragment.this, getString(R.string.error_item_price_needs_to_be_lower_than_purchase_price)));
							return;
						}

						final ItemPriceDropDao table = database.itemPriceDropDao;
						// Loads the stored price-drop record for this item's key; its date and
						// amount are overwritten below.
						final PriceDrop priceDrop = table.getPriceDropByItemId(item.getKey(), database.merchantDao);

                        /* Save price drop to database */
						priceDrop.setEffectiveDate(DateUtils.getToday());
						priceDrop.setAmount(price - priceValueCent);
						PriceDropActions.savePriceDrop(priceDrop, database, itemController);
						dialog.dismiss();

						final Bundle args = getArguments();
						// Puts the price drop into this fragment's own argument bundle, so the
						// next screen gets it along with the original key_item.
						args.putSerializable("key_price_drop", priceDrop);
						eventBus.post(new ChangedFragmentEvent(ChangedFragmentEvent.FragmentDestination.PriceDropRequestOption, args));
					}
				});

				dialog.show();
			}
		});

		return view;
	}


	public class CheckPriceWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// Hides the progress bar 1.5 seconds after each page finishes, but only while the
			// fragment is still attached.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isAdded()) {
						progressBar.setVisibility(View.GONE);
					}
				}
			}, 1500);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every navigation in this same WebView; returning true tells the WebView the
			// app has handled the request.
			view.loadUrl(url);
			return true;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(UpdatePriceDropJob.UpdatedPriceDropEvent event) {
		Timber.tag("CheckPriceFragment").v("on UpdatePriceDropJob.UpdatedPriceDropEvent");
		// Failed updates post nothing.
		if (event.isSuccess()) {
			eventBus.post(new ConvertedPriceDropUIEvent(event.getPriceDrop()));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The WebView is paused after the fragment's own pause and resumed before it, wrapping the
		// fragment's active period.
		webView.onPause();
	}

	@Override
	public void onResume() {
		webView.onResume();
		super.onResume();
	}
}
