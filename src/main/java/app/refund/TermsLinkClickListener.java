package app.refund;

import android.view.View;

import app.slice.order.AppConfig;

import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.ui.settings.AboutFragment;

public final class TermsLinkClickListener implements View.OnClickListener {
	public final AboutFragment fragment;

	public TermsLinkClickListener(AboutFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		// AppConfig.tosUrl is read at click time, not when the listener is built.
		UIHelper.startBrowserActivity(fragment.getActivity(), AppConfig.tosUrl);
	}
}
