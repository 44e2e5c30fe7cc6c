/*
 * Finds the receipt email linked to the order, item or shipment in the arguments, then shows its
 * headers and decoded body in a WebView. onCreate resolves emailId from the link tables and
 * registers on the event bus. onCreateView shows a stored email at once, or asks the email
 * controller to fetch it and keeps the spinner up. onEvent rereads the row when the fetch event
 * arrives. The bus registration made in onCreate is released in onDestroy.
 */
package com.welsavik.ui.details;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.di3.ActivityComponentImpl;

import com.welsavik.R;
import com.welsavik.common.model.Email;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.database.SliceDB;
import com.welsavik.network.controller.EmailController;
import com.welsavik.network.job.email.FetchEmailJob;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.common.base.BaseFragment;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The email receipt of an order, item or shipment (key_order_id, key_item_id or
 * key_shipment_id): the first email linked to it, fetched from the server when not stored yet.
 */
public class ReceiptFragment extends BaseFragment {
    /**
     * Taken from the app component in onCreate rather than injected.
     */
    public EmailController emailController;
    /**
     * Zero means no linked email was found; onCreateView then only hides the spinner and never
     * fetches.
     */
    public long emailId = 0;

    public TextView subjectText;
    public TextView fromText;
    public TextView toText;
    public TextView dateText;
    public WebView receiptWebView;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity; its component fills the injected fields, including
        // eventBus used at the end of onCreate.
        ActivityComponentImpl component = ((BaseActivity) getActivity()).activityComponent;
        component.injectFragment(this);
        emailController = component.appComponent.getEmailController();

        Bundle args = getArguments();
        List<Long> emailIds = null;
        // The first key present wins, so an order id is used even when item or shipment ids are
        // also passed.
        if (args != null && args.containsKey("key_order_id")) {
            emailIds = SliceDB.orderToEmailDao.getEmailIds(args.getLong("key_order_id"));
        } else if (args != null && args.containsKey("key_item_id")) {
            emailIds = SliceDB.itemToEmailsDao.getEmailIds(args.getLong("key_item_id"));
        } else if (args != null && args.containsKey("key_shipment_id")) {
            emailIds = SliceDB.shipmentEmailDao.getEmailIds(args.getLong("key_shipment_id"));
        }
        if (emailIds != null && !emailIds.isEmpty()) {
            // Only the first linked id is used; for example, ids [42, 57] give emailId 42.
            emailId = emailIds.get(0);
        }
        // Registered before onCreateView starts the fetch, so the resulting event cannot arrive
        // before the fragment listens.
        eventBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_receipt, container, false);
        subjectText = (TextView) rootView.findViewById(R.id.txtReceiptSubject);
        fromText = (TextView) rootView.findViewById(R.id.txtReceiptFrom);
        toText = (TextView) rootView.findViewById(R.id.txtReceiptTo);
        dateText = (TextView) rootView.findViewById(R.id.txtReceiptDate);
        receiptWebView = (WebView) rootView.findViewById(R.id.webView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbWorking);

        // A stored row without a body counts as not stored, so it is fetched as well.
        Email email = emailId == 0 ? null : database.emailDao.getEmail(emailId);
        if (email != null && email.getBody() != null) {
            showReceipt(email);
        } else if (emailId != 0) {
            progressBar.setVisibility(View.VISIBLE);
            // The result comes back later as a FetchedEmailEvent, handled by onEvent.
            emailController.fetchEmail(emailId);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FetchEmailJob.FetchedEmailEvent event) {
        // The fragment stays registered while it has no view, and events arriving then are dropped
        // because the view fields would be stale.
        if (getView() == null) {
            return;
        }
        // The row for this fragment's emailId is reread from the database, and nothing is taken
        // from the event itself; when the row is still missing, only the spinner is hidden.
        Email email = event.isSuccess() ? database.emailDao.getEmail(emailId) : null;
        if (email != null) {
            showReceipt(email);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The stored body is Base64; a text/plain body is shown as is, any other as HTML.
     */
    public void showReceipt(Email email) {
        progressBar.setVisibility(View.GONE);
        subjectText.setText(email.getSubject());
        fromText.setText(email.getFrom());
        toText.setText(email.getTo());
        dateText.setText(DateUtils.getMonthDayYear(getContext(), new Date(email.getSentDate()), true));

        // The stored body is Base64 read as UTF-8; for example, the stored "aGk=" gives "hi".
        String body = new String(Base64.decode(email.getBody(), Base64.DEFAULT), StandardCharsets.UTF_8);
        // A white background, overview mode and a wide viewport let a wide HTML receipt fit the
        // screen and be zoomed.
        receiptWebView.setBackgroundColor(Color.WHITE);
        receiptWebView.getSettings().setLoadWithOverviewMode(true);
        receiptWebView.getSettings().setUseWideViewPort(true);
        receiptWebView.getSettings().setBuiltInZoomControls(true);
        // The MIME type is matched by substring, so "text/plain; charset=utf-8" also counts as
        // plain; a null type is shown as HTML.
        if (email.getMimeType() != null && email.getMimeType().contains("text/plain")) {
            receiptWebView.loadDataWithBaseURL(null, body, "text/plain", "utf-8", null);
        } else {
            // With a null base URL, relative links in the body do not resolve against any site.
            receiptWebView.loadDataWithBaseURL(null, "<html><body>" + body + "</body></html>", "text/html", "utf-8", null);
        }
    }
}
