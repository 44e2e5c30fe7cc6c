/*
 * Drives a status panel that shows one of several states for linking and importing inboxes. These
 * are a ready prompt with a link button, an importing summary with item and inbox counts, or a
 * last-updated line with a refresh control. Callers switch states through showReady,
 * showImporting, showImportProgress, refreshLastUpdated, collapse or hideLinkPanels, and each of
 * these sets the visibility of every panel itself instead of relying on the previous state. The
 * expanded flag is stored separately and reaches the views only when updateDetailToggle runs.
 * Counts and timestamps are read from the shared application data store and logout helper on every
 * call.
 */
package com.welsavik.slicemobile.ui.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.core.dao.AccountDao.ImportEntry;
import com.welsavik.slicemobile.utils.AccountUtils;
import com.welsavik.slicemobile.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BootstrapProgressView extends LinearLayout {

	/**
	 * Assigned by casting the inflating context, and used for string lookups and for the toast's
	 * inflater.
	 */
	Activity activity;
	
	private TextView textReady;
	private TextView textGet;
	
	private LinearLayout layoutImporting;
	
	private ImageView imageShowDetail;
	private TextView textPurchasesFound;
	private TextView textMailbox;
	
	private LinearLayout layoutLinkAnother;
	
	private RelativeLayout layoutLastUpdatedTime;
	private TextView textLastUpdatedTime;
	private ImageView imageRefresh;
	private ProgressBar progressRefresh;
	private boolean locked;
	private LinearLayout layoutLink;
	private Button btnLinkAnother;
	
	public BootstrapProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null) {
			// Inflating with this as the root attaches the layout's children directly to this
			// LinearLayout.
			View view = inflater.inflate(R.layout.bootstrap_progress, this);
			// The hosting context must be an Activity, because this cast throws a
			// ClassCastException for any other context.
			activity = (Activity)context;
			
			layoutLink = (LinearLayout)view.findViewById(R.id.layoutLink);
			layoutLink.setOnClickListener(new LinkClickListener(this));	
			textReady = (TextView)view.findViewById(R.id.textReady);
			textGet = (TextView)view.findViewById(R.id.textGet);
			
			layoutImporting = (LinearLayout)view.findViewById(R.id.layoutImporting);
			
			layoutLinkAnother = (LinearLayout)view.findViewById(R.id.layoutLinkAnother);
			
			imageShowDetail = (ImageView)view.findViewById(R.id.imageShowDetail);
			textPurchasesFound = (TextView)view.findViewById(R.id.textPurchasesFound);
			textMailbox = (TextView)view.findViewById(R.id.textMailbox);
			btnLinkAnother = (Button)view.findViewById(R.id.btnLinkAnother);
			// The button is hidden only at exactly five linked accounts, and any other count
			// leaves it visible.
			if(SliceApplication.logoutHelper.getUser().getLinkedAccounts().size() == 5){
				btnLinkAnother.setVisibility(View.GONE);
			}
			else{
				btnLinkAnother.setVisibility(View.VISIBLE);
			}
			btnLinkAnother.setOnClickListener(new AnotherLinkClickListener(this));
			imageShowDetail.setOnClickListener(new DetailClickListener(this));
			
			layoutLastUpdatedTime = (RelativeLayout)view.findViewById(R.id.layoutLastUpdatedTime);
			textLastUpdatedTime = (TextView)view.findViewById(R.id.textLastUpdatedTime);
			imageRefresh = (ImageView)view.findViewById(R.id.imageRefresh);
			imageRefresh.setOnClickListener(new RefreshClickListener(this));
			progressRefresh = (ProgressBar)view.findViewById(R.id.progressRefresh);
		}
	}
	
	/**
	 * Starts collapsed, and setExpanded only records the value, so the arrow and panel follow it
	 * on the next updateDetailToggle call.
	 */
	boolean expanded = false;
	
	public final void setLocked(boolean locked){
		this.locked = locked;
	}
	
	public final boolean isLocked(){
		return this.locked;
	}
	
	public final void setExpanded(boolean expanded){
		this.expanded = expanded;
	}
	
	public final boolean isExpanded(){
		return this.expanded;
	}
	
	/**
	 * The expanded state shows the down arrow and the link-another panel, and the collapsed state
	 * shows the up arrow and removes that panel.
	 */
	final void updateDetailToggle(){
		if(expanded){
			imageShowDetail.setImageResource(R.drawable.down_arrow_button);
			layoutLinkAnother.setVisibility(View.VISIBLE);
		}
		else{
			imageShowDetail.setImageResource(R.drawable.up_arrow_button);
			layoutLinkAnother.setVisibility(View.GONE);
		}
	}	
	
	public final void hideLinkPanels(){
		layoutImporting.setVisibility(View.GONE);
		layoutLinkAnother.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the link area's space in the layout, while the other
		// panels are removed entirely.
		layoutLink.setVisibility(View.INVISIBLE);
		layoutLastUpdatedTime.setVisibility(View.GONE);
	}
	
	public final void showReady(){
		layoutImporting.setVisibility(View.GONE);
		layoutLinkAnother.setVisibility(View.GONE);
		layoutLastUpdatedTime.setVisibility(View.GONE);
		
		// Guest users get their own wording for the ready prompt and its subtitle.
		if(SliceApplication.logoutHelper.getUser().isGuest()){
			textReady.setText(R.string.home_text_ready_guest);
			textGet.setText(R.string.home_text_get_guest);
		}
		else{
			textReady.setText(R.string.home_text_ready);
			textGet.setText(R.string.home_text_get);
		}
		
		layoutLink.setVisibility(View.VISIBLE);
	}
	
	/**
	 * accountCount chooses the wording: 2 or more uses the plural inboxes string, and 1 or 0 uses
	 * the singular one. The discovered-items count always starts at 0 here.
	 */
	public final void showImporting(int accountCount){
		layoutLinkAnother.setVisibility(View.GONE);
		layoutLink.setVisibility(View.INVISIBLE);
		layoutLastUpdatedTime.setVisibility(View.GONE);
		
		layoutImporting.setVisibility(View.VISIBLE);
		// Runs after layoutLinkAnother was hidden, so in the expanded state the panel becomes
		// visible again.
		updateDetailToggle();
		textPurchasesFound.setText(String.format(activity.getString(R.string.import_discovered_items), 0));
		if(accountCount > 1){
			textMailbox.setText(String.format(activity.getString(R.string.import_linked_inboxes), accountCount));
		}
		else{
			textMailbox.setText(String.format(activity.getString(R.string.import_linked_inbox), accountCount));
		}
	}
	
	public final void showImportProgress(){
		layoutImporting.setVisibility(View.VISIBLE);
		layoutLinkAnother.setVisibility(View.GONE);
		layoutLink.setVisibility(View.INVISIBLE);
		layoutLastUpdatedTime.setVisibility(View.GONE);
		updateDetailToggle();

		updateLinkedCounts();
	}
	
	/**
	 * Sums the item count of every stored account, so accounts with 3 and 5 items show 8. The
	 * inbox wording follows the number of stored accounts, not any count passed by a caller.
	 */
	private void updateLinkedCounts(){
		final ArrayList<ImportEntry> importEntries = SliceApplication.dataStore.getAccountDao().getAccounts();
		int totalItemCount = 0;
		for(int i = 0; i < importEntries.size(); i++){
			final int itemCount = SliceApplication.dataStore.getItemDao().getItemCount(importEntries.get(i).getId());
			totalItemCount += itemCount;
		}
		
		textPurchasesFound.setText(String.format(activity.getString(R.string.import_discovered_items), totalItemCount));
		if(importEntries.size() > 1){
			textMailbox.setText(String.format(activity.getString(R.string.import_linked_inboxes), importEntries.size()));
		}
		else{
			textMailbox.setText(String.format(activity.getString(R.string.import_linked_inbox), importEntries.size()));
		}
	}
	
	/**
	 * Resets expanded to false but leaves the arrow image as it was until updateDetailToggle runs
	 * again.
	 */
	public final void collapse(){
		expanded = false;
		layoutImporting.setVisibility(View.GONE);
		layoutLinkAnother.setVisibility(View.GONE);
		layoutLastUpdatedTime.setVisibility(View.GONE);	
		layoutLink.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Swaps the refresh icon for the spinner and shows the updating text.
	 */
	final void showUpdating(){
		textLastUpdatedTime.setText(R.string.update_text_updating);
		layoutLastUpdatedTime.setVisibility(View.VISIBLE);
		progressRefresh.setVisibility(View.VISIBLE);
		imageRefresh.setVisibility(View.GONE);
	}
	
	public final void refreshLastUpdated(){
		layoutLink.setVisibility(View.INVISIBLE);
		layoutImporting.setVisibility(View.GONE);
		layoutLinkAnother.setVisibility(View.GONE);
		
		// Importing is checked first, so while an import runs the last-updated row is cleared and
		// hidden even if an update is also flagged.
		if (SliceApplication.dataStore.getAccountDao().isImporting()) {
			textLastUpdatedTime.setText("");
			layoutLastUpdatedTime.setVisibility(View.GONE);
		}
		else if(SliceApplication.dataStore.getAccountDao().isUpdating()){
			// showUpdating swaps the icon for the spinner, and the next two lines clear and hide
			// the row again.
			showUpdating();
			textLastUpdatedTime.setText("");
			layoutLastUpdatedTime.setVisibility(View.GONE);
		}
		else{
			progressRefresh.setVisibility(View.GONE);
			imageRefresh.setVisibility(View.VISIBLE);		
			long lastUpdated = AccountUtils.getLastUpdatedTime(SliceApplication.logoutHelper.getContext());
			
			// A stored 0 is treated as no timestamp and replaced by one hour before now, so at
			// 14:30 the text would read 13:30.
			if(lastUpdated == 0){
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.HOUR, -1);
				lastUpdated = cal.getTimeInMillis();
			}
			
			String date = TimeUtils.formatDate(new Date(lastUpdated));
			String time = TimeUtils.formatTime(new Date(lastUpdated));
			
			final String lastUpdatedTextFormat = TimeUtils.getString(R.string.home_text_last_updated);		
			// The format string receives the date first and the time second.
			String lastUpdatedString = String.format(lastUpdatedTextFormat, date, time);
							
			// The row is shown only when a stored last sync time is non-zero; otherwise the
			// computed text is dropped.
			if(AccountUtils.getLastSyncTime(SliceApplication.logoutHelper.getContext()) != 0){
				textLastUpdatedTime.setText(lastUpdatedString);
				layoutLastUpdatedTime.setVisibility(View.VISIBLE);
			}
			else{
				textLastUpdatedTime.setText("");
				layoutLastUpdatedTime.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Shows a long toast at the bottom of the screen using a custom layout. If no
	 * toast_layout_root exists inside this view, the layout is inflated with a null parent.
	 */
	public final void showToast(){
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup)findViewById(R.id.toast_layout_root));
		
		Toast toast = new Toast(activity.getApplicationContext());
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
}
