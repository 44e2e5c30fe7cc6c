package com.welsavik.slicemobile.ui.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.BadTokenException;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.core.SyncManager;
import com.welsavik.slicemobile.core.dao.Carrier;
import com.welsavik.slicemobile.core.dao.OrderPackage;
import com.welsavik.slicemobile.ui.fragments.DialogFragmentManager;
import com.welsavik.slicemobile.ui.fragments.DialogFragmentManager.SliceDialogFragment;
import com.welsavik.slicemobile.utils.RequestState;
import com.welsavik.slicemobile.utils.RequestState.ActionState;
import com.welsavik.slicemobile.utils.RequestState.ActionType;
import com.welsavik.slicemobile.utils.RequestType;
import com.welsavik.slicemobile.utils.StateListener;
import com.welsavik.slicemobile.utils.TimeUtils;
import com.welsavik.slicemobile.utils.TrackingNumberValidator;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Adds a new package. When the intent carries an OrderPackage under key_data, it updates that
 * package instead. It reacts to lifecycleTracker events only between onResume and onPause.
 */
public class AddPackageActivity extends FragmentActivityWithAnalytics implements StateListener {

	EditText trackingNumberField;
	Spinner carrierSpinner;
	EditText descriptionField;
	private RelativeLayout descriptionLayout;
	private Button saveButton;
	private Button cancelButton;
	
	OrderPackage existingPackage;
	
	// Dialog IDs
	private static final int SAVING_PACKAGE_DIALOG = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.add_package);

		super.onCreate(savedInstanceState);
		
        View requestIndicator = findViewById(R.id.btnHeaderReferesh);
        requestIndicator.setVisibility(View.GONE);
        
		// Removing the search button, we are not using it in this activity
		View btnSearch = findViewById(R.id.btnHeaderSearch);
		btnSearch.setVisibility(View.GONE);
		
		// This is where you register event handlers for your views
		saveButton = (Button) findViewById(R.id.btnSave);
		saveButton.setOnClickListener(new SaveClickListener(this));
		cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new CancelClickListener(this));
		trackingNumberField = (EditText) findViewById(R.id.editTextTrackingNumber);
		carrierSpinner = (Spinner)findViewById(R.id.spinnerCarrier);
		
		TimeUtils.populateSpinner(this, carrierSpinner, null);
		
		descriptionField = (EditText) findViewById(R.id.editTextDescription);
		
		// existingPackage stays null without a key_data extra. A value that is not an OrderPackage
		// throws ClassCastException.
		if(getIntent().getExtras() != null) {
			Serializable data = getIntent().getExtras().getSerializable(
					"key_data");
			if(data != null)
				existingPackage = (OrderPackage) data;
		}
		
		// In update mode the description is hidden, because savePackage uses it only for new
		// packages.
		if(existingPackage != null) {
			descriptionLayout = (RelativeLayout) findViewById(R.id.layoutDescription);
			descriptionLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case SAVING_PACKAGE_DIALOG:
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(getString(R.string.dialog_save_message));
			// Cancelable, so the user can dismiss it while the save is still running.
			dialog.setCancelable(true);
			break;
		}
		return dialog;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.no_refresh_menu, menu);
		return true;
	}

	@Override
	public void onPause() {
		// Removed here and added again in onResume, so state changes are not handled while the
		// screen is paused.
		SliceApplication.lifecycleTracker.removeListener(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		SliceApplication.lifecycleTracker.addListener(this);
	}

	@Override
	public final void onStateChanged(final ActionType actionType, final ActionState actionState,
			Bundle args) {
		
		// Once a logout is no longer in progress, this opens the login screen and closes this one,
		// on the calling thread. Every other change is passed to the UI thread.
		if(RequestType.LOGOUT == actionType && actionState != RequestState.ActionState.STATE_INPROGRESS) {
			//Go back to login activity
			Intent intent = IntentFactory.createLoginIntent();
			startActivity(intent);
			finish();
		} else {
			runOnUiThread(new StateChangedRunnable(this, actionState, actionType, args));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		
			case R.id.mnuLogout: {
				Bundle args = new Bundle();
				args.putString("key_message", getString(R.string.dialog_logout_message));
				// The progress dialog is shown before logout starts. The result comes back through
				// onStateChanged.
				DialogFragmentManager.showDialog(this, SliceDialogFragment.PROGRESS, args, null);

				SliceApplication.logoutHelper.logout();
			} break;
			case R.id.mnuSettings: {
				Intent intent = IntentFactory.createSettingsIntent(); 
				startActivity(intent);
			} break;
			default:
				return false;

		}

		return true;
	}

	private void savePackage() {
		String trackingNumber = trackingNumberField.getText().toString().trim();
		
		// Empty input gets the "required" message. Non-empty input that fails validation gets the
		// "invalid" message.
		if(trackingNumber.length() == 0 || 
				!TrackingNumberValidator.isValid(trackingNumber)) {
			// Display alert message 
			Bundle args = new Bundle();
			args.putString("key_title", getString(R.string.error_title));
			args.putString("key_message", (trackingNumber.length() == 0 ? 
					getString(R.string.order_status_tracking_number_required) : 
						getString(R.string.order_status_tracking_number_invalid)));
			args.putString("key_button_message", getString(android.R.string.ok));
			DialogFragmentManager.showDialog(this, SliceDialogFragment.ALERT, args, null);
			return;
		}
		OrderPackage pack = new OrderPackage();
		pack.setTrackingNumber(trackingNumber);
		
		// The spinner text is stored as the carrier name and is also the lookup key into the
		// carrier map.
		String carrierName = carrierSpinner.getSelectedItem().toString();
		
		pack.setCarrierName(carrierName);
		pack.setCarrier((Carrier) SliceApplication.dataStore.getCarriers().get(carrierName));
		pack.setActive(true);

		// An update builds a fresh package. It copies the tags, sets status 1, resets the created
		// date to now, and leaves the description unset.
		if (existingPackage != null){
			//state transition - update
			Set<String> tags = new HashSet<String>();
			for (String tag : existingPackage.getTags()){
				tags.add(tag);
			}
			pack.setStatus(1);
			pack.setCreatedDate(new Date());
			pack.setTags(tags);
			
			// A BadTokenException is swallowed, so the save still happens when the window can no
			// longer show the dialog.
			try { showDialog(SAVING_PACKAGE_DIALOG);
			} catch(BadTokenException bte) { }
			
			SyncManager.update(pack);
			
		} else {
			//create a new one
			String desc = descriptionField.getText().toString().trim(); 
			// A blank description defaults to carrier and number, for example "Carrier - 12345".
			if(desc.length() == 0)
				desc = carrierName + " - " + trackingNumber;
			
			pack.setDescription(desc);
			
			try { showDialog(SAVING_PACKAGE_DIALOG);
			} catch(BadTokenException bte) { }
			
			SyncManager.insert(pack);
		}
	}
	
	private class SaveClickListener implements View.OnClickListener {
    	AddPackageActivity addPackageActivity;
    	
    	public SaveClickListener(AddPackageActivity addPackage) {
    		addPackageActivity = addPackage;
    	}
    	public void onClick(View v) {
    		addPackageActivity.savePackage();
    	}
    }
    
    private class CancelClickListener implements View.OnClickListener {
    	AddPackageActivity addPackageActivity;
    	
    	public CancelClickListener(AddPackageActivity addPackage) {
    		addPackageActivity = addPackage;
    	}
    	public void onClick(View v) {
    		addPackageActivity.finish();
    	}
    }

}
