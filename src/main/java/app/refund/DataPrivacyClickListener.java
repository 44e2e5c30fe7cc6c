/*
 * Opens the data-privacy web page in a browser from the fragment's activity, then records a "Data
 * Privacy Viewed" tracking event through the fragment's helper.
 */
package app.refund;

import android.view.View;

import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.ui.settings.AboutFragment;

public final class DataPrivacyClickListener implements View.OnClickListener {
	public final AboutFragment fragment;

	public DataPrivacyClickListener(AboutFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		UIHelper.startBrowserActivity(fragment.getActivity(), "https://your-data.example");
		fragment.amplitudeHelper.trackEvent("Data Privacy Viewed");
	}
}
