/*
 * Shows the list for one of four update tabs, chosen by its position. a(...) inflates that
 * position's layout and empty-state text, wires the add-shipment and refresh controls, and shows
 * the refresh button with the last-refresh time. c(Bundle) takes the tab's adapter from
 * UpdatesActivity.getTabAdapter, and a click on an OrderPackage row opens its detail screen.
 * setRefreshing switches between the progress bar and the refresh button with a relative time
 * text.
 */
package com.welsavik.slicemobile.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.core.dao.OrderPackage;
import com.welsavik.slicemobile.core.dao.UpdateItem;
import com.welsavik.slicemobile.ui.activities.IntentFactory;
import com.welsavik.slicemobile.ui.activities.UpdatesActivity;
import com.welsavik.slicemobile.utils.AccountUtils;
import com.welsavik.slicemobile.utils.TimeUtils;

import java.util.Date;

public class UpdatesPageFragment extends ListFragment {

	/**
	 * Set by newInstance and read again from the "pos" argument in c(Bundle); the click handler
	 * uses it for its adapter lookup.
	 */
	private int pageIndex;
	private ImageView	refreshButton;
	private ProgressBar	progressBar;
	private TextView	timestampView;

	public static UpdatesPageFragment newInstance(int pos) {
		UpdatesPageFragment frag = new UpdatesPageFragment();
		frag.pageIndex = pos;
		Bundle b = new Bundle();
		b.putInt("pos", pos);
		frag.e(b);
		return frag;
	}

	@Override
	public final View a(LayoutInflater inflater, ViewGroup container) {
		// Layout Root
		int pos = i().getInt("pos");
		// Only positions 0 to 3 map to a layout.
		int resId = 0;

		switch (pos) {
			case 0:
				resId = R.layout.updates_all_page;
				break;
			case 1:
				resId = R.layout.updates_pending_page;
				break;
			case 2:
				resId = R.layout.updates_shipped_page;
				break;
			case 3:
				resId = R.layout.updates_delivered_page;
				break;
		}

		View view = inflater.inflate(resId, container, false);

		// Empty message
		TextView text = (TextView) view.findViewById(R.id.textTitle);
		switch (pos) {
			case 0:
				text.setText(R.string.update_text_no_all);
				break;
			case 1:
				text.setText(R.string.update_text_no_pending_order);
				break;
			case 2:
				text.setText(R.string.update_text_no_shipment);
				break;
			case 3:
				text.setText(R.string.update_text_no_delivery);
				break;
		}

		// Add shipment text
		TextView addText = (TextView) view.findViewById(R.id.textAddShipment);
		addText.setOnClickListener(new AddShipmentClickListener(this));

		// Refresh button
		this.refreshButton = (ImageView) view.findViewById(R.id.imageRefresh);
		refreshButton.setOnClickListener(new RefreshClickListener(this));

		// Progress bar
		this.progressBar = (ProgressBar) view.findViewById(R.id.progressRefresh);

		// Last update timestamp
		this.timestampView = (TextView) view.findViewById(R.id.textUpdateTimestamp);

		LinearLayout timestampLayout = (LinearLayout) view.findViewById(R.id.layoutTimestamp);

		// Show or Hide add shipment view
		if (UpdatesActivity.allListsEmpty()) {
			// While every list is empty, the add-shipment text shows and the timestamp row is
			// hidden.
			addText.setVisibility(View.VISIBLE);
			timestampLayout.setVisibility(View.GONE);
		} else {
			addText.setVisibility(View.GONE);
		}

		// Show refresh button and last update time
		setRefreshing(false);

		return view;
	}

	@Override
	public final void a(int position, long id) {
		Log.i("FragmentList", "Item clicked: " + id);

		UpdateItem item = (UpdateItem) UpdatesActivity.getTabAdapter(pageIndex).getItem(position);

		// Rows that are not OrderPackage items do nothing on click.
		if (item instanceof OrderPackage) {
			a(IntentFactory.updateDetail(((OrderPackage) item).getOrderNumber()));
		}
	}

	public final void setRefreshing(boolean enable) {
		// Skip while the views are not created
		if (refreshButton == null || progressBar == null
				|| timestampView == null) {
			return;
		}

		if (enable) {
			progressBar.setVisibility(View.VISIBLE);
			refreshButton.setVisibility(View.GONE);
			timestampView.setText(R.string.update_text_updating);
		} else {
			refreshButton.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			String timestampText = c(R.string.update_text_update_timestamp);

			String minMessage = "";
			// Entries 0 to 5 of this array are used below.
			String[] timestampTexts = TimeUtils.getStringArray(R.array.timestamp_text_array);
			long lastUpdate = AccountUtils.getLastRefreshTime(SliceApplication.client.getSession());

			// A stored time of 0 shows the same text as a refresh within the last five seconds.
			if (lastUpdate == 0) {
				minMessage = timestampTexts[0];
			} else {
				long current = new Date().getTime();
				// Math.abs makes a stored time in the future read like one equally far in the
				// past.
				long diff = Math.abs(current - lastUpdate);
				if (diff <= 5000) {
					minMessage = timestampTexts[0];
				} else if (diff < 60000) {
					// 60 seconds
					minMessage = timestampTexts[1];
				} else if (diff < 120000) {
					// 2 minutes
					minMessage = timestampTexts[2];
				} else if (diff < 3600000) {
					// 60 minutes
					int minutes = (int) Math.floor(diff / 60000L);
					// diff / 60000L already divides as integers, so Math.floor changes nothing:
					// 150000 ms gives 2 minutes and 3599999 ms gives 59.
					minMessage = String.format(timestampTexts[3], minutes);
				} else if (diff < 5400000) {
					// 90 minutes (60 * 1.5)
					minMessage = timestampTexts[4];
				} else if (diff < 86400000) {
					// 24 hours
					int hours = (int) Math.floor(diff / 3600000L);
					// From 90 minutes on, this counts whole hours, so 5400000 ms shows 1 and
					// 86399999 ms shows 23.
					minMessage = String.format(timestampTexts[5], hours);
				} else {
					// A gap of a day or more shows the absolute date and time of the last refresh
					// instead.
					minMessage = TimeUtils.formatDate(new Date(lastUpdate))
							+ " " + TimeUtils.formatTime(new Date(lastUpdate));
				}

			}

			// The chosen phrase is the argument of the update_text_update_timestamp format string.
			timestampText = String.format(timestampText, minMessage);

			timestampView.setText(timestampText);
		}
	}

	/**
	 * pageIndex is reset from the arguments here before the adapter lookup, which uses the same
	 * getTabAdapter(pageIndex) call as the click handler.
	 */
	@Override
	public final void c(Bundle savedInstanceState) {
		super.c(savedInstanceState);
		pageIndex = i().getInt("pos");

		a(UpdatesActivity.getTabAdapter(pageIndex));
	}

}
