/*
 * Drives an OAuth login inside a WebView. After each page load it pre-fills the known email on the
 * Yahoo and login.live.com login pages by injecting JavaScript. It hands any URL that starts with
 * the success prefix to the presenter's callback. Nothing happens unless the presenter's fragment
 * is visible. An SSL error cancels the load, and other load errors blank the page.
 */
package app.auth.link;

import timber.log.Timber;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;

import com.welsavik.auth.OAuthPresenter;
import com.welsavik.auth.R;
import com.welsavik.common.ui.widget.WebView;

public class OAuthWebViewClient extends WebViewClient {
    public final OAuthPresenter presenter;
    public final WebView webView;
    public final String successUrlPrefix;

    public OAuthWebViewClient(OAuthPresenter presenter, WebView webView, String successUrlPrefix) {
        super();
        this.presenter = presenter;
        this.webView = webView;
        this.successUrlPrefix = successUrlPrefix;
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
        Timber.tag("OAuthPresenter").v("onPageFinished:" + url);

        if (this.presenter.fragment.isVisible()) {
            // The branches are tried in this order, so a success prefix that also matched a Yahoo
            // or live login URL would never reach the callback.
            if (url.startsWith("https://login.yahoo.com")) {
                Timber.tag("OAuthPresenter").v("populateYahooLoginForm, mEmail " + OAuthWebViewClient.this.presenter.email);
                // With no email, or with the "others" entry chosen from the account picker, the
                // username field is only focused and left empty.
                if (presenter.email == null || presenter.fragment.getString(R.string.signup_others).equals(presenter.email)) {
                    view.loadUrl("javascript:document.getElementById('login-username').focus();");
                    view.requestFocus();
                    return;
                }

                view.loadUrl("javascript:document.getElementById('login-username').value = '" + escapeJs(presenter.email) + "';document.getElementById('login-username').focus();");
            } else if (url.startsWith("https://login.live.com/oauth20_authorize.srf")) {
                if (presenter.email == null || presenter.fragment.getString(R.string.signup_others).equals(presenter.email)) {
                    return;
                }

                // Fills the loginfmt field, clears the username example text and moves focus to
                // the password field.
                webView.loadUrl("javascript:document.getElementsByName('loginfmt')[0].value='" + escapeJs(presenter.email) + "';document.getElementById('idDiv_PWD_UsernameExample').innerHTML='';document.getElementsByName('passwd')[0].focus()");
            } else if (url.startsWith(successUrlPrefix)) {
                // The presenter's loadingPage flag is set before the callback is called, so later
                // finishes of a success URL are ignored while the flag stays true.
                if (!OAuthWebViewClient.this.presenter.loadingPage) {
                    presenter.loadingPage = true;
                    presenter.callback.handleCallbackUrl(url);
                }
            }
        }
    }

    // escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        // Backslashes are doubled first so that the backslashes added before quotes are not
        // doubled again; it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler, SslError error) {
        // Any SSL error cancels the load instead of proceeding.
        handler.cancel();
    }

    @Override
    public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Replaces the failed page with an empty HTML document.
        webView.loadData("<HTML></HTML>", "text/html", "utf-8");
    }
}
