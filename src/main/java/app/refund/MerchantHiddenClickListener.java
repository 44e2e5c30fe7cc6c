/*
 * Saves a merchant's hidden state when its row checkbox is clicked. A checkbox toggles before its
 * click listener runs, so isChecked gives the new state. Checked adds the merchant URL to the
 * hidden list of the application record with id 1, and unchecked removes it. The record is saved
 * only when the list really changes, so the list never gains a duplicate and a click that matches
 * the stored state writes nothing.
 */
package app.refund;

import android.view.View;

import app.dao.ApplicationDao;

import com.welsavik.common.model.Application;
import com.welsavik.common.model.Merchant;
import com.welsavik.database.SliceDB;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MerchantHiddenClickListener implements View.OnClickListener {
	public final MerchantAdapter           adapter;
	public final MerchantAdapter.MerchantViewHolder holder;
	public final Merchant                  merchant;

	public MerchantHiddenClickListener(MerchantAdapter adapter,
			MerchantAdapter.MerchantViewHolder holder, Merchant merchant) {
		this.adapter = adapter;
		this.holder = holder;
		this.merchant = merchant;
	}

	@Override
	public void onClick(View view) {
		if (holder.checkBox.isChecked()) {
			Objects.requireNonNull(adapter.database);
			ApplicationDao applicationDao = SliceDB.applicationDao;
			String merchantUrl = adapter.getMerchantUrl(merchant);
			Application application = applicationDao.getApplication(1L);
			// After a change, the list is put back into the preferences map under
			// "hiddenMerchants" and the record is saved. The adapter reads it again on its next
			// getView.
			List<String> hiddenMerchants = applicationDao.getHiddenMerchants(application);
			if (!hiddenMerchants.contains(merchantUrl)) {
				hiddenMerchants.add(merchantUrl);
				Map<String, Object> preferences = application.getPreferences();
				preferences.put("hiddenMerchants", hiddenMerchants);
				application.setPreferences(preferences);
				applicationDao.saveApplication(application);
			}
		} else {
			Objects.requireNonNull(adapter.database);
			ApplicationDao applicationDao = SliceDB.applicationDao;
			String merchantUrl = adapter.getMerchantUrl(merchant);
			Application application = applicationDao.getApplication(1L);
			List<String> hiddenMerchants = applicationDao.getHiddenMerchants(application);
			if (hiddenMerchants.contains(merchantUrl)) {
				// remove(Object) drops only the first match, which is enough because the checked
				// branch never adds a second copy.
				hiddenMerchants.remove(merchantUrl);
				Map<String, Object> preferences = application.getPreferences();
				preferences.put("hiddenMerchants", hiddenMerchants);
				application.setPreferences(preferences);
				applicationDao.saveApplication(application);
			}
		}
	}
}
