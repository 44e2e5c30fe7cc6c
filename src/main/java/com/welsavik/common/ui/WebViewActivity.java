/*
 * Activity that shows a WebView and a progress bar. It loads either a URL from the key_url extra
 * or an HTML string from the key_data extra, both read from the launching intent, and enables
 * overview mode and zoom controls. A WebChromeClient keeps the progress bar in step with page
 * loading, hiding it once loading reaches 100.
 */
package com.welsavik.common.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.welsavik.common.R;
import com.welsavik.common.databinding.ActivityWebBinding;

import androidx.databinding.DataBindingUtil;
import timber.log.Timber;

public class WebViewActivity extends AppCompatActivity {


    private static final String TAG = "WebViewActivity";
    public ActivityWebBinding binding;

    public String getDataToLoad() {
        // Without intent extras, both getters return null and nothing is loaded.
        if (getIntent().getExtras() != null) {
            return getIntent().getExtras().getString("key_data");
        }
        return null;
    }

    public String getUrlToLoad() {
        if (getIntent().getExtras() != null) {
            return getIntent().getExtras().getString("key_url");
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_web);

        String url = getUrlToLoad();

        Timber.tag(TAG).v("getUrlToLoad " + url);
        // A non-empty URL wins. The HTML string is used only when the URL is null or empty, and if
        // both are missing the view stays blank.
        if (TextUtils.isEmpty(url) == false) {
            binding.webView.loadUrl(url);
        } else {
            String data = getDataToLoad();
            if (data != null) {
                binding.webView.loadData(data, "text/html", null);
            }
        }

        // These settings are applied after the load call has been issued.
        binding.webView.getSettings().setLoadWithOverviewMode(true);
        binding.webView.getSettings().setBuiltInZoomControls(true);



        binding.webView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int progress) {
                // At 100 the bar is hidden but keeps its space in the layout. For example, 40
                // shows the bar at 40 and 100 hides it.
                if (progress == 100) {
                    binding.progressBar.setVisibility(View.INVISIBLE);
                } else {
                    binding.progressBar.setVisibility(View.VISIBLE);
                }
                binding.progressBar.setProgress(progress);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
