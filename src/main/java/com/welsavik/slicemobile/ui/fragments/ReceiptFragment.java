/*
 * Shows one receipt, identified by an item id and a shipment flag, in the shared receipt layout.
 * In a_() it reads both values from the argument bundle and renders a cached Receipt for the
 * current user when one exists; otherwise it shows the progress bar and asks SyncManager for the
 * receipt. While between a_() and f() it is registered with SliceApplication.lifecycleTracker, and
 * results reach onRequestResult, which passes them to a ReceiptUpdate runnable on the UI thread.
 * WebView cookies are cleared each time the view is created.
 */
package com.welsavik.slicemobile.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.core.SyncManager;
import com.welsavik.slicemobile.core.dao.Receipt;
import com.welsavik.slicemobile.ui.views.WebView;
import com.welsavik.slicemobile.utils.AccountUtils;
import com.welsavik.slicemobile.utils.RequestState;
import com.welsavik.slicemobile.utils.RequestType;
import com.welsavik.slicemobile.utils.StateListener;
import com.welsavik.slicemobile.utils.TimeUtils;

public class ReceiptFragment extends Fragment
        implements StateListener {

    private View rootView;
    private WebView receiptWebView;
    private TextView subjectText;
    private TextView fromText;
    private TextView toText;
    private TextView dateText;

    private String itemId;
    /**
     * False until a_() reads "key_shipment". It is part of both the cache key and the request, so
     * the receipt and shipment entries for one item id are kept apart.
     */
    private boolean isShipment = false;

    private ProgressBar progressBar;
    private LinearLayout headerSearchLayout;

    public static ReceiptFragment newInstance(boolean shipment, String itemId) {
        ReceiptFragment fragment = new ReceiptFragment();
        Bundle args = new Bundle();
        args.putString("key_item_id", itemId);
        // Both keys are read back in a_().
        args.putBoolean("key_shipment", shipment);

        fragment.e(args);
        return fragment;
    }

    /**
     * The progress bar is hidden first, even for null, so a missing receipt still ends the loading
     * state while the text and web views keep their old content.
     */
    private void showReceipt(Receipt receipt) {
        progressBar.setVisibility(View.GONE);

        if (receipt != null) {
            String result = receipt.getBody();

            subjectText.setText(receipt.getSubject());
            fromText.setText(receipt.getFrom());
            toText.setText(receipt.getTo());
            dateText.setText(TimeUtils.formatDate(receipt.getDate(), true));

            receiptWebView.setBackgroundColor(Color.WHITE);
            receiptWebView.getSettings().setLoadWithOverviewMode(true);
            receiptWebView.getSettings().setUseWideViewPort(true);
            receiptWebView.getSettings().setBuiltInZoomControls(true);
            // The WebView is told not to use its HTTP cache for anything the body loads.
            receiptWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);


            // Any type containing "text/plain", such as "text/plain; charset=utf-8", is shown as
            // plain text. Everything else, including a null type, is wrapped in the styled HTML
            // page.
            if (receipt.getContentType() != null && receipt.getContentType().contains("text/plain")) {
                receiptWebView.loadDataWithBaseURL(null, result, "text/plain", "utf-8", null);
            } else {
                String head = "<html><head><style>a {color:#00beff;}</style></head><body style=\"font-size:22px;\" >";
                result = head + result + "</body></html>";

                receiptWebView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
            }
        }
    }

    private Receipt getReceiptFromCache() {
        String userId = AccountUtils.getUserId();
        // For item "17" as a shipment the key is "receipt17true", scoped by the current user id.
        // The cast throws ClassCastException if an object of another type is stored under that
        // key.
        Receipt receipt = (Receipt) TimeUtils.getCachedObject("receipt" + itemId + isShipment, userId);

        return receipt;
    }

    /**
     * Uses the same cache-then-request logic as the body of a_(), working from the current fields,
     * so itemId and isShipment must already be set.
     */
    private void refresh() {
        String userId = AccountUtils.getUserId();
        Receipt result = (Receipt) TimeUtils.getCachedObject("receipt" + itemId + isShipment, userId);

        if (result != null)
            showReceipt(result);
        else {
            progressBar.setVisibility(View.VISIBLE);
            SyncManager.requestReceipt(itemId, isShipment);
        }
    }

    /* Inherited Methods */

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.receipt_fragment, container, false);

        subjectText = (TextView) rootView.findViewById(R.id.txtReceiptSubject);
        fromText = (TextView) rootView.findViewById(R.id.txtReceiptFrom);
        toText = (TextView) rootView.findViewById(R.id.txtReceiptTo);
        dateText = (TextView) rootView.findViewById(R.id.txtReceiptDate);

        receiptWebView = (WebView) rootView.findViewById(R.id.webView);
        // start from an empty cookie store
        android.webkit.CookieSyncManager.createInstance(rootView.getContext());
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        cookieManager.removeAllCookie();

        progressBar = ((ProgressBar) rootView.findViewById(R.id.pbWorking));
        headerSearchLayout = ((LinearLayout) rootView.findViewById(R.id.btnHeaderSearch));
        headerSearchLayout.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public final void onRequestResult(final RequestState.ActionType type, final RequestState.ActionState state, final Bundle args) {
        // Results go through runOnUiThread, so any view changes ReceiptUpdate makes happen on the
        // UI thread.
        j().runOnUiThread(new ReceiptUpdate(this, type, state, args));
    }

    @Override
    public final void a_() {
        // Registration here is undone by removeListener in f(), and the two calls must stay
        // paired.
        SliceApplication.lifecycleTracker.addListener(this);
        super.a_();

        // If a RECEIPT request is already in progress, only the spinner is shown; the fields keep
        // their earlier values and no new request is made.
        if (SliceApplication.lifecycleTracker.getState(RequestType.RECEIPT) != RequestState.ActionState.STATE_INPROGRESS) {
            Bundle args = i();
            if (args != null) {
                isShipment = args.getBoolean("key_shipment");
                itemId = args.getString("key_item_id");

                String userId = AccountUtils.getUserId();
                // Uses the same key format as getReceiptFromCache, so entries stored under
                // "receipt" + id + flag for this user are found here.
                Receipt result = (Receipt) TimeUtils.getCachedObject("receipt" + itemId + isShipment, userId);

                if (result != null)
                    showReceipt(result);
                else {
                    progressBar.setVisibility(View.VISIBLE);
                    SyncManager.requestReceipt(itemId, isShipment);
                }
            }
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void f() {
        super.f();

        // Undoes the registration made in a_().
        SliceApplication.lifecycleTracker.removeListener(this);
    }
}
