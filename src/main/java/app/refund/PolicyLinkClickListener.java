package app.refund;

import android.view.View;

import app.slice.order.AppConfig;

import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.ui.settings.AboutFragment;

public final class PolicyLinkClickListener implements View.OnClickListener {
	public final AboutFragment fragment;

	public PolicyLinkClickListener(AboutFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		// AppConfig.privacyUrl is read on each click, so a changed value applies without a
		// new listener.
		UIHelper.startBrowserActivity(fragment.getActivity(), AppConfig.privacyUrl);
	}
}
