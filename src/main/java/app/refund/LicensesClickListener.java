/*
 * Opens OpenSourceLicensesActivity with an explicit Intent whose context is the fragment's
 * activity, and starts it through the fragment itself.
 */
package app.refund;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.welsavik.ui.settings.AboutFragment;
import com.welsavik.ui.settings.OpenSourceLicensesActivity;

public final class LicensesClickListener implements View.OnClickListener {
	public final AboutFragment fragment;

	public LicensesClickListener(AboutFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		FragmentActivity activity = fragment.getActivity();
		fragment.startActivity(new Intent(activity, OpenSourceLicensesActivity.class));
	}
}
