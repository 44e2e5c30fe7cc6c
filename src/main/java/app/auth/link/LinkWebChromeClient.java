/*
 * Mirrors a WebView's load progress onto the fragment's progress bar.
 */
package app.auth.link;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.welsavik.auth.LinkOtherInboxOnWebFragment;

public class LinkWebChromeClient extends WebChromeClient {

  public final LinkOtherInboxOnWebFragment fragment;

  public LinkWebChromeClient (LinkOtherInboxOnWebFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onProgressChanged(WebView view, int progress) {
    // The bar hides at 100 and shows for any lower value, but it still takes the value, so it ends
    // full but invisible.
    if (progress == 100) {
      fragment.progressBar.setVisibility(View.INVISIBLE);
    } else {
      fragment.progressBar.setVisibility(View.VISIBLE);
    }
    fragment.progressBar.setProgress(progress);
  }
}
