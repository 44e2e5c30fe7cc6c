/*
 * Abstract base for screens that show a legal page in a web view; each subclass supplies only the
 * address through getUrl. onCreate hides the header refresh and search buttons, then loads the
 * address. It applies overview mode, a wide viewport, built-in zoom and the largest text size, and
 * attaches a chrome client that reports progress to this activity.
 */
package com.welsavik.slicemobile.ui.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import com.welsavik.R;
import com.welsavik.slicemobile.ui.views.WebView;

/**
 * Legal WebView.
 */
public abstract class LegalActivity extends FragmentActivityWithAnalytics {
    private WebView              webView;

    /**
     * Package-visible, and assigned only at the end of onCreate, after the chrome client is
     * attached.
     */
    ProgressBar                  progressBar;

    /**
     * Called once from onCreate; the returned address is passed to loadUrl as is.
     */
    protected abstract String getUrl();

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onConfigurationChanged(android.content.res.
     * Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legal_content);

        findViewById(R.id.btnHeaderReferesh).setVisibility(View.GONE);
        findViewById(R.id.btnHeaderSearch).setVisibility(View.GONE);


        webView = (WebView) findViewById(R.id.wvLegalWebView);
        webView.loadUrl(getUrl());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
        webView.setWebChromeClient(new ProgressWebChromeClient(this));
        progressBar = (ProgressBar) findViewById(R.id.pbLegalProgressBar);
    }
}
