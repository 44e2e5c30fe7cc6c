/*
 * Shows a URL taken from the fragment arguments in a WebView, with a progress bar and a share
 * button. onCreateView reads the URL under "webfragurlkey", configures the WebView and loads the
 * URL when one is present, showing the progress bar. ProgressWebViewClient hides the bar 1.5
 * seconds after a page finishes. onPause and onResume are forwarded to the WebView, and onDestroy
 * releases it.
 */
package com.welsavik.ui.deal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.auth.link.IntentFactory;

import com.welsavik.R;
import com.welsavik.ui.common.base.BaseFragment;

import timber.log.Timber;

public class WebViewFragment extends BaseFragment {
    public WebView webView;
    public ProgressBar progressBar;
    public String url;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_webview_share, container, false);
        final Bundle args = this.getArguments();
        // Arguments must be set before the view is created; otherwise getString is called on null.
        url = args.getString("webfragurlkey");

        // A WebView left from an earlier onCreateView is destroyed before the field is pointed at
        // the new view's WebView.
        if (webView != null) {
            webView.destroy();
        }

        Timber.tag("WebViewFragment").v("mUrl " + url);
        webView = (WebView) view.findViewById(R.id.webv_id);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        // This is a substring test on the whole URL, so "cpsc.gov" anywhere in it turns on the
        // wide viewport.
        if (url != null && url.contains("cpsc.gov")) {
            webView.getSettings().setUseWideViewPort(true);

        } else {
            webView.getSettings().setUseWideViewPort(false);
        }

        view.findViewById(R.id.share_website_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share text is read from the arguments under "sharetext" at click time, not
                // when the view is built.
                final Intent intent = IntentFactory.createShareIntent(args.getString("sharetext"));
                startActivity(intent);
            }
        });
        webView.setWebViewClient(new ProgressWebViewClient());
        if (url != null) {
            // The bar is shown only when a load actually starts; with a null URL it keeps the
            // layout's own visibility.
            progressBar.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        }
        webView.getSettings().setJavaScriptEnabled(true);

        return view;
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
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
        // webView is assumed non-null here, so onPause must only follow a successful onCreateView.
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
    }

    public class ProgressWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            Timber.tag("WebViewFragment").v("onPageFinished");
            // The Handler binds to the calling thread's looper, which is the UI thread for
            // WebViewClient callbacks. isAdded guards against the fragment being detached during
            // the 1500 ms delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (WebViewFragment.this.isAdded()) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, 1500);

        }
    }
}
