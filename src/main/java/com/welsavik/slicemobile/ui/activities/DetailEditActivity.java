package com.welsavik.slicemobile.ui.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.core.SyncManager;
import com.welsavik.slicemobile.core.dao.CachedImage;
import com.welsavik.slicemobile.core.dao.ItemRecord;
import com.welsavik.slicemobile.core.dao.OrderPackage;
import com.welsavik.slicemobile.ui.adapters.OrderItemAdapter;
import com.welsavik.slicemobile.ui.adapters.OrderItemAdapter.Request;
import com.welsavik.slicemobile.ui.adapters.OrderItemAdapter.ResultItem;
import com.welsavik.slicemobile.ui.fragments.DialogFragmentManager;
import com.welsavik.slicemobile.utils.RequestType;
import com.welsavik.slicemobile.utils.StateListener;
import com.welsavik.slicemobile.utils.StateNotifier.ActionState;
import com.welsavik.slicemobile.utils.StateNotifier.ActionType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Stack;

/**
 * Base screen for editing one order. Subclasses supply loadData and buildItems, and this class
 * owns the list, the date and progress dialogs, and the save flow for pending requests.
 */
public abstract class DetailEditActivity extends FragmentActivityWithAnalytics implements StateListener {

	private static int requestCounter = 0;
	/**
	 * Static Modes used for Dialog boxes
	 */
	private static int modeDate = 1;
	/**
	 * Ids 0, 1 and 2 all open the same date picker in onCreateDialog.
	 */
	private static int modeTime = 2;
	/**
	 * Must match case 3 in onCreateDialog, which builds the save progress dialog.
	 */
	private static int modeProgress = 3;
	
	/** 
	 * The View that indicates which overlay was tapped. This is needed to fill
	 * the item's value after the user has selected a Date. 
	 */
	protected View dialogSourceView = null;
	
	/** 
	 * The order that is displayed and edited.
	 */
	protected ItemRecord order = null;
	protected OrderPackage currentItem = null;
	/** 
	 * Account selected
	 */
	protected CachedImage account = null;
	
	/**
	 * Calendar used to build the date picker dialog.
	 */
	protected Calendar calendar = Calendar.getInstance();
		
	/**
	 * List representation of order.
	 */
	private ArrayList<ItemHolder> items = new ArrayList<ItemHolder>();	  
	/**
	 * List of pending requests whose results are collected on save.
	 */
	private HashSet<Request> pendingRequests = new HashSet<Request>();
	/** 
	 * Merged packages waiting to be saved.
	 */
	protected java.util.Stack<OrderPackage> pendingSaves;
	
	/**
	 * Layout id of layout for header element.
	 */
	protected int headerLayoutId;
	/** 
	 * List widget for {@link #items}
	 */
	protected ListView listView;
	/** 
	 * Adapter for {@link #listView}
	 */
	private OrderItemAdapter listAdapter;

	/**
	 * Merchant name.
	 */
	protected TextView merchantNameView;
	
	/**
	 * The save button.
	 */
	protected Button saveButton;	
	/**
	 * The cancel button.
	 */
	protected Button cancelButton;	
	
	/**
	 * View of List Header
	 */
	protected View headerView;
	/**
	 * Date listener for the date picker dialog.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener;
	
	/**
	 * This only static method returns the merged orders.
	 * @param originalOrder The Order in the DB
	 * @param editedOrder The order edited at UI
	 * @return merged version of orders.
	 */
	private static OrderPackage mergeOrders(OrderPackage originalOrder, OrderPackage editedOrder){

		OrderPackage rO = null;
		// With no stored package, the edited package is returned unchanged.
		if(originalOrder!=null){
			HashSet<String> mergedKeys = new HashSet<String>();
			/* Collect all the original keys and hand them to the edited order. */
			for(String key : originalOrder.getTags()){
				mergedKeys.add(key);
			}
			for(String key : editedOrder.getTags()){
				mergedKeys.add(key);
			}
			
			// The edited package's tags are replaced by a new set holding the original and edited tags,
			// and that edited object itself is returned. For example, original {a, b} and edited
			// {c} give a result tagged {a, b, c}.
			editedOrder.setTags(mergedKeys);
			rO = editedOrder;
		}else{
			rO = editedOrder;
		}
		
		return rO;
	}
	
	private OrderPackage getCurrentItem() {
		return this.currentItem;
	}
	
	private CachedImage getAccount() {
		return this.account;
	}
	
	/**
	 * Called from onResume once an order is loaded and an account is set. It does nothing here, so
	 * subclasses override it.
	 */
	protected void onAccountReady() {
		return;
	}
	
	/**
	 * Adds a pending request to the list of {@link #pendingRequests}.
	 * @param request the {@link Request} to add.
	 */
	public final void addPendingRequest(Request request) {
		// This is a set, so a request added twice is collected only once on save.
		pendingRequests.add(request);
	}

	@Override
	public final void onStateChanged(ActionType type, ActionState state, Bundle params) {		
		
		// A logout in any state other than in progress leaves for the logout flow. Every other
		// event is run on the UI thread, since the notification may arrive from another thread.
		if(RequestType.LOGOUT == type && state != ActionState.STATE_INPROGRESS) {
			startActivity(IntentFactory.getLogoutIntent());
			this.finish();
		} else {
			this.runOnUiThread(new DetailEditStateRunnable(this, state, type, params));
		}
	}
	
	/**
	 * This should be overridden by sub-classes to load the data to be shown
	 * into the UI and make it ready to be displayed.
	 */
	protected abstract void loadData();
	
	/**
	 * This should be overridden by sub-classes.
	 * The returned list of Items represent the UI representation of the order in {@link #order}.
	 */
	protected abstract ArrayList<ItemHolder> buildItems();

	/**
	 * 
	 * @return The merchant order.
	 */
	public final ItemRecord getOrder() {
		return this.order;
	}
	
	/**
	 * Rebuilds the list items from the order and refreshes the list.
	 */
	protected final void refreshList() {
		// items is the list the adapter holds, so it is cleared in place rather than replaced.
		// With no order or no details, the list ends up empty.
		items.clear();
		
		if(order!=null && order.getDetails() != null){
			items.clear();
			items.addAll(buildItems());
		}
		
		// Must follow every change to items so the ListView redraws.
		this.listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Collects the results of the pending requests, merges them with the stored
	 * packages and starts saving them. Stops with an alert on the first error.
	 */
	protected final void saveChanges() {	
		
		/* store the returned packages in a list, merge and save them */
		ArrayList<Object> editedPackages = new ArrayList<Object>();
		OrderPackage currentPackage;
		// Any error stops the whole save before anything is sent. The set's iteration order is
		// unspecified, so which error is shown is not fixed.
		for(Request request : pendingRequests) {
			ResultItem resultItem = request.getResult();
			if(resultItem.getError()!=null){
				Bundle params = new Bundle();
				params.putString("key_title", getString(R.string.error_title));
				params.putString("key_message", resultItem.getError());
				params.putString("key_button_message", getString(android.R.string.ok));
				DialogFragmentManager.showDialog(this, DialogFragmentManager.SliceDialogFragment.ALERT, params, null);
				return;
			}else{
				editedPackages.add(resultItem.getValue());
			}
		}
		
		// A new stack on each call discards whatever an earlier call left behind.
		pendingSaves = new java.util.Stack<OrderPackage>();
		OrderPackage originalPackage;
		for(int i=0; i<editedPackages.size(); i++) {
			currentPackage = (OrderPackage) editedPackages.get(i);
			// Looked up by package id. A package with no stored match reaches mergeOrders as null
			// and is saved as edited.
			originalPackage = this.order.getPackages().get(currentPackage.getPackageId());
			
			/* merge the item tag info */
			OrderPackage merged = mergeOrders(originalPackage,currentPackage);				
			pendingSaves.push(merged);
		}
		
		// With nothing to save, no dialog shows and nothing is sent. Otherwise only the last
		// pushed package is sent here, and the rest stay on pendingSaves.
		if(!pendingSaves.isEmpty()) {
			this.showDialogSafely(modeProgress);
			
			// When an account is selected, the save is sent with it.
			if(account!=null){
				SyncManager.savePackage(pendingSaves.pop(), account);
			}else{
				SyncManager.savePackage(pendingSaves.pop());
			}
			
		}
	}
	
	@Override
	public void onBackPressed(){
		// Closes the screen directly, so edits not yet saved are dropped.
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout holding these ids must already be set when this runs.
		this.findViewById(R.id.btnHeaderReferesh).setVisibility(View.GONE);
		this.findViewById(R.id.btnHeaderSearch).setVisibility(View.GONE);
		
		this.listView = (ListView) this.findViewById(R.id.listViewPackages);
		this.headerView = this.getLayoutInflater().inflate(this.headerLayoutId, this.listView, false);
		// On older Android versions, addHeaderView has to come before setAdapter below.
		this.listView.addHeaderView(this.headerView);
		
		merchantNameView = (TextView)headerView.findViewById(R.id.textMerchant);
		
		this.saveButton = (Button) this.findViewById(R.id.btnSave);
		this.saveButton.setOnClickListener(new DetailEditSaveClickListener(this));
		this.cancelButton = (Button) this.findViewById(R.id.btnCancel);
		this.cancelButton.setOnClickListener(new DetailEditCancelClickListener(this));
		
		/* create adapter with the item records */
		listAdapter = new OrderItemAdapter(this, items);
		listView.setAdapter(listAdapter);
		
		/* Date listener */
		dateSetListener = new DetailEditDateSetListener(this);
		
		Bundle extras = this.getIntent().getExtras();
		if(extras != null) {
			// With no extras or an unknown id, order stays null and loadData then runs from
			// onResume instead.
			order = SliceApplication.dataStore.getOrderDao().getOrder(extras.getString("key_order_id"));
		}
		
		if(order != null) {
			loadData();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog = null;
		long timeInMillis;
		switch(id) {
		case 0:
		case 1:
		case 2: 
			// Callers must pass a bundle with key_data as epoch milliseconds. Calendar.MONTH is
			// zero-based, which DatePickerDialog also expects.
			timeInMillis = bundle.getLong("key_data");
			calendar.setTimeInMillis(timeInMillis);
			dialog = new DatePickerDialog(
					this, dateSetListener, calendar.get(Calendar.YEAR), 
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			break;
		case 3: 
			ProgressDialog progressdlg = new ProgressDialog(this);
			progressdlg.setMessage(this.getString(R.string.dialog_save_message));
			// The user can dismiss the save progress dialog with back.
			progressdlg.setCancelable(true);
			dialog = progressdlg;
			break;
		}
		
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.no_refresh_menu, menu);
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch(item.getItemId()) {
			case R.id.mnuSettings:
				startActivity(IntentFactory.getSettingsIntent());
				break;
			case R.id.mnuLogout:
				Bundle params = new Bundle();
				params.putString("key_message", this.getString(R.string.dialog_logout_message));
				// The progress dialog stays up until the finished logout reaches onStateChanged,
				// which starts the logout screen.
				DialogFragmentManager.showDialog(this, DialogFragmentManager.SliceDialogFragment.PROGRESS, params, null);
				SliceApplication.logoutHelper.logout();
				break;
			default:
				result = false;
		}
		
		return result;
	}
	
	
	@Override
	public void onPause() {
		// The listener is removed here and added again in onResume, so state events only reach a
		// screen in the foreground.
		SliceApplication.lifecycleTracker.removeListener(this);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		SliceApplication.lifecycleTracker.addListener(this);
		
		// While no order is loaded, loadData is retried on every resume. Once an order exists and
		// an account is set, onAccountReady runs instead.
		if (order == null)
			loadData();
		else if (account != null)
			onAccountReady();
	}
	
	/**
	 * For use by items to notify the order of which view needs to be filled when the user 
	 * selects a Date. This is needed because DatePickerDialogs return their results
	 * asynchronously. 
	 * @param source The view that needs to be filled with the date that the user
	 * selects.
	 */
	public void setDialogSourceView(View source){
		this.dialogSourceView = source;
	}
	
	/**
	 * UI representation of one entry of the order, shown by {@link OrderItemAdapter}.
	 */
	public static final class ItemHolder<T> {
		/** 
		 * Parsed item
		 */
		private T item = null;
		/**
		 * Registered accounts
		 */
		private ArrayList<CachedImage> accounts = null;
		
		/*
		 * Flags related to state of package
		 */
		private boolean completed = false;
		private boolean flagged = false;
		/**
		 * Index set by the caller; 0 until then.
		 */
		private int position = 0;									
		
		/**
		 * @return true if the item got flagged by the user
		 */
		public final boolean isFlagged() {
			return this.flagged;
		}
		
		public final int getPosition(){
			return this.position;
		}
		
		public final void setPosition(int position){
			this.position = position;
		}
		
		public final T getItem(){
			return item;
		}
		
		public final ArrayList<CachedImage> getAccounts(){
			return accounts;
		}
		
		public final void setAccounts(ArrayList<CachedImage> accounts){
			this.accounts = accounts;
		}
		
		/**
		 * Marks the item as completed.
		 */
		public final void markCompleted() {
			completed = true;
		}

		public final boolean isCompleted(){
			return completed;
		}
		
		/**
		 * Sets the item as flagged
		 * @param flag
		 */
		public final void setFlagged(boolean flag){
			flagged = flag;
		}

		public final void setItem(T item){
			this.item = item;
		}

	}
}
