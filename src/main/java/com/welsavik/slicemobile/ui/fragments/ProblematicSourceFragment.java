/*
 * Shows one problematic source message, picked by the id that newInstance stores in the argument
 * bundle. In a_() the fragment reads the id and renders a cached Receipt for the current user; if
 * none is cached, it shows the progress bar and asks SyncManager for the source. While between
 * a_() and f() it is registered with SliceApplication.lifecycleTracker, and results arrive in
 * onRequestResult, which hands them to a ProblematicSourceUpdate runnable on the UI thread. The
 * views are looked up once in a(), so the a_() path and showReceipt depend on a() having run
 * first.
 */
package com.welsavik.slicemobile.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ProblematicSourceFragment extends Fragment
        implements StateListener {

    private View rootView;
    private WebView receiptWebView;
    private TextView subjectText;
    private TextView fromText;
    private TextView toText;
    private TextView dateText;

    /**
     * Read from "key_problematic_id" in a_() and null until then; it forms both the cache key and
     * the id sent to SyncManager.
     */
    private String problematicId;

    ProgressBar progressBar;
    private LinearLayout headerSearchLayout;

    public static ProblematicSourceFragment newInstance(String problematicId) {
        ProblematicSourceFragment fragment = new ProblematicSourceFragment();
        Bundle args = new Bundle();
        // This key must match the one read back in a_(), or problematicId stays null.
        args.putString("key_problematic_id", problematicId);
        SliceApplication.logger.log("ProblematicSourceFragment newInstance proid" +  problematicId);


        fragment.e(args);
        return fragment;
    }

    /**
     * Fills the header text views and loads the body into the web view; a null receipt leaves
     * every view unchanged. Only a content type exactly equal to "text/html" gets the styled
     * wrapper, so "text/html; charset=utf-8" fails equals and its body is loaded unwrapped, though
     * still as text/html.
     */
    private void showReceipt(Receipt receipt) {
        if (receipt != null) {
            SliceApplication.logger.log("ProblematicSourceFragment showReceipt receipt " + receipt);
            String result = receipt.getBody();

            subjectText.setText(receipt.getSubject());
            fromText.setText(receipt.getFrom());
            toText.setText(receipt.getTo());
            dateText.setText(TimeUtils.formatDate(receipt.getDate(), true));

            receiptWebView.setBackgroundColor(Color.WHITE);
            // Overview mode with a wide viewport fits the page width to the screen, and the zoom
            // controls let the user enlarge it again.
            receiptWebView.getSettings().setLoadWithOverviewMode(true);
            receiptWebView.getSettings().setUseWideViewPort(true);
            receiptWebView.getSettings().setBuiltInZoomControls(true);


            if (receipt.getContentType() != null && receipt.getContentType().equals("text/html")) {
                String head = "<html><head><style>a {color:#00beff;}</style></head><body style=\"font-size:22px;\" >";
                result = head + result + "</body></html>";
            }

            receiptWebView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
        }
    }

    private Receipt getReceiptFromCache() {
        String userId = AccountUtils.getUserId();
        SliceApplication.logger.log("ProblematicSourceFragment getReceiptFromCache problem_source" + problematicId + " userid: " + userId);

        // The key is scoped by user: id "42" reads "problem_source42" under the current user id. A
        // null result counts as a miss in refresh, and the cast throws ClassCastException if an
        // object of another type is stored under that key.
        Receipt receipt = (Receipt) TimeUtils.getCachedObject("problem_source" + problematicId, userId);

        return receipt;
    }

    /**
     * Cache first: a hit renders at once, while a miss shows the progress bar and asks SyncManager
     * for the source by problematicId.
     */
    private void refresh() {
        Receipt result = getReceiptFromCache();
        if (result != null)
            showReceipt(result);
        else {
            progressBar.setVisibility(View.VISIBLE);
            SyncManager.requestProblematicSource(problematicId);
            SliceApplication.logger.log("ProblematicSourceFragment refresh() requestedProSource to Controller proid" + problematicId);

        }
    }

    /* Inherited Methods */

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {

        // With attachToRoot false, the container only supplies layout parameters, and the inflated
        // view is returned rather than added here.
        rootView = inflater.inflate(R.layout.receipt_fragment, container, false);

        subjectText = (TextView) rootView.findViewById(R.id.txtReceiptSubject);
        fromText = (TextView) rootView.findViewById(R.id.txtReceiptFrom);
        toText = (TextView) rootView.findViewById(R.id.txtReceiptTo);
        dateText = (TextView) rootView.findViewById(R.id.txtReceiptDate);

        receiptWebView = (WebView) rootView.findViewById(R.id.webView);

        progressBar = ((ProgressBar) rootView.findViewById(R.id.pbWorking));
        headerSearchLayout = ((LinearLayout) rootView.findViewById(R.id.btnHeaderSearch));
        // The layout's header search control is not used on this screen.
        headerSearchLayout.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public final void onRequestResult(final RequestState.ActionType type, final RequestState.ActionState state, final Bundle args) {
        // Results go through runOnUiThread, so any view changes ProblematicSourceUpdate makes
        // happen on the UI thread.
        j().runOnUiThread(new ProblematicSourceUpdate(this, type, state, args));
    }

    @Override
    public final void a_() {
        // Registration here is undone by removeListener in f(), and the two calls must stay
        // paired.
        SliceApplication.lifecycleTracker.addListener(this);
        super.a_();

        // While the tracker reports the RECEIPT request as in progress, the arguments are not read
        // and nothing is refreshed; only the spinner is shown.
        if (SliceApplication.lifecycleTracker.getState(RequestType.RECEIPT) != RequestState.ActionState.STATE_INPROGRESS) {
            Bundle args = i();
            if (args != null) {
                problematicId = args.getString("key_problematic_id");
                SliceApplication.logger.log("ProblematicSourceFragment onResume() proId from bundle " +  problematicId);

                refresh();
            }
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public final void f() {
        super.f();

        SliceApplication.lifecycleTracker.removeListener(this);
    }
}
