/*
 * Copies a WebView's load progress, which WebChromeClient reports on a 0 to 100 scale, onto a
 * ProgressBar. The presenter argument is accepted but not stored.
 */
package app.auth.link;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.welsavik.auth.OAuthPresenter;

public class ProgressWebChromeClient extends WebChromeClient {
    public final ProgressBar progressBar;

    public ProgressWebChromeClient(@SuppressWarnings("unused") OAuthPresenter presenter, ProgressBar progressBar) {
        super();
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        this.progressBar.setProgress(newProgress);
    }
}
