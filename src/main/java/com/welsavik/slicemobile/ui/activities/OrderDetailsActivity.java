/*
 * Shows one order's details in an OrderDetailsFragment and offers edit, delete, settings and
 * logout from the options menu. onCreate reads key_order_id from the intent. On first creation it
 * either refreshes a fragment already registered under "order_" plus that id, or adds a new one
 * that receives the id as key_data. Between onResume and onPause the activity listens for state
 * changes. A logout that is no longer in progress sends it to the login screen, and every other
 * change goes to StateChangeRunnable on the UI thread.
 */
package com.welsavik.slicemobile.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.ui.fragments.DialogFragmentManager;
import com.welsavik.slicemobile.ui.fragments.OrderDetailsFragment;
import com.welsavik.slicemobile.utils.Actions.ActionState;
import com.welsavik.slicemobile.utils.Actions.ActionType;
import com.welsavik.slicemobile.utils.RequestType;
import com.welsavik.slicemobile.utils.StateListener;
import com.welsavik.slicemobile.utils.TimeUtils;

/**
 * Displays the order details.
 * 
 * 
 */
public class OrderDetailsActivity extends FragmentActivityWithAnalytics implements StateListener {
    /**
     * Matches case 1 in onCreateDialog, which builds a cancelable progress dialog with the delete
     * message.
     */
    private static int DELETE_DIALOG_ID = 1;
    private Fragment currentFragment;

    /**
     * Set in onCreate and passed to the edit intent.
     */
    String orderId;

    @Override
    public final void onStateChanged(final ActionType actionType, final ActionState actionState, final Bundle bundle) {

	// Any LOGOUT state other than STATE_INPROGRESS opens the login screen and closes this one.
	if (RequestType.LOGOUT == actionType && !(actionState == ActionState.STATE_INPROGRESS)) {
	    Intent i = IntentFactory.createLoginIntent();
	    startActivity(i);
	    finish();
	} else {
	    // Posted with runOnUiThread so the view work happens on the UI thread, whatever thread the
	    // callback arrived on.
	    runOnUiThread(new StateChangeRunnable(this, actionState, actionType, bundle));
	}
    }

    @Override
    public void onBackPressed() {
	finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.order_details);
	Bundle bundle = getIntent().getExtras();
	// The launching intent must carry extras holding key_order_id, because getExtras is used
	// without a null check.
	orderId = bundle.getString("key_order_id");
	// When the activity is restored, the framework brings the fragment back, so neither the
	// refresh nor the add runs.
	if (savedInstanceState == null) {
	    final String orderToShow =  orderId;
	    final FragmentManager fragmentManager = g();
	    final OrderDetailsFragment orderDetailsFragment = (OrderDetailsFragment) fragmentManager.a("order_" + orderToShow);
	    if (orderDetailsFragment != null) {

		fragmentManager.d();
		orderDetailsFragment.refresh();
	    } else {
		SliceApplication.logger.debug("ORDERDETAIL NEW INSTANCE");
		OrderDetailsFragment orderHistoryFragment = new OrderDetailsFragment();
		Bundle bundleToSend = new Bundle();
		bundleToSend.putString("key_data", orderToShow);
		orderHistoryFragment.e(bundleToSend);
		FragmentTransaction fragmentTransaction = fragmentManager.a();
		fragmentTransaction.g();
		fragmentTransaction.h();
		fragmentTransaction.a(R.id.ordersHistoryFragment, orderHistoryFragment, "order_"
				+ orderToShow);
		fragmentTransaction.k();
	    }

	    SliceApplication.logger.debug("ORDER SELECTED!!!");
	}
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
	Dialog dialog = null;
	// Only id 1 is handled; any other id returns null.
	switch (id) {
	case 1:
	    ProgressDialog progressDialog = new ProgressDialog(this);

	    progressDialog.setMessage(getString(R.string.dialog_delete_message));
	    progressDialog.setCancelable(true);

	    dialog = progressDialog;
	    break;
	}
	return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	super.onCreateOptionsMenu(menu);
	MenuInflater inflater = getMenuInflater();
	inflater.inflate(R.menu.edit_menu, menu);

	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	boolean isConsumed = true;
	Intent i = null;

	switch (item.getItemId()) {

	case R.id.mnuEdit:
	    i = IntentFactory.createOrderEditIntent(orderId);
	    startActivity(i);
	    break;
	case R.id.mnuDelete:
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    // Yes goes to DeleteOrderClickListener and no to CancelDeleteClickListener. Because the
	    // dialog is not cancelable, back does not dismiss it.
	    builder.setMessage(
		getString(R.string.are_you_sure_you_want_to_delete_this_) + getString(R.string.order)).setCancelable(false)
		.setTitle(getString(R.string.menu_delete) + " " + getString(R.string.order)).setIcon(
		    R.drawable.ic_dialog_info).setPositiveButton(R.string.yes, new DeleteOrderClickListener(this)).setNegativeButton(
		R.string.no, new CancelDeleteClickListener(this));
	    AlertDialog alert = builder.create();
	    alert.show();
	    break;
	case R.id.mnuSettings:
	    i = IntentFactory.createSettingsIntent();
	    startActivity(i);
	    break;
	case R.id.mnuLogout:
	    // The progress dialog goes up before the logout starts. A later LOGOUT state that is not
	    // in progress reaches onStateChanged and opens the login screen.
	    Bundle bundle = new Bundle();
	    bundle.putString("key_message", getString(R.string.dialog_logout_message));
	    DialogFragmentManager.showDialog(this, DialogFragmentManager.SliceDialogFragment.PROGRESS, bundle, null);
	    SliceApplication.logoutHelper.logout();
	    break;
	default:
	    isConsumed = false;
	    break;
	}

	return isConsumed;
    }

    @Override
    public void onPause() {
	// Removing the listener pairs with adding it in onResume, so a paused screen receives no state
	// changes.
	SliceApplication.lifecycleTracker.removeListener(this);
	super.onPause();
    }

    @Override
    public void onResume() {
	super.onResume();
	SliceApplication.lifecycleTracker.addListener(this);
	TimeUtils.onActivityResumed(this);
    }

}
