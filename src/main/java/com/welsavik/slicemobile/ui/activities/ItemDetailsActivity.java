/*
 * Shows the details of one item of an order. onCreate reads the order id and item id from the
 * launching intent. On first creation it either reuses the fragment stored under the item's tag or
 * adds a new ItemDetailFragment with both ids. Between onResume and onPause the activity listens
 * to SliceApplication.lifecycleTracker; a finished logout sends it to the logout screen, and every
 * state change is also passed to StateChangeRunnable on the UI thread. The options menu offers
 * logout, settings, editing the item, and deleting it after a confirmation dialog.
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
import com.welsavik.slicemobile.ui.fragments.ItemDetailFragment;
import com.welsavik.slicemobile.utils.RequestState;
import com.welsavik.slicemobile.utils.RequestState.ActionState;
import com.welsavik.slicemobile.utils.RequestType;
import com.welsavik.slicemobile.utils.StateListener;
import com.welsavik.slicemobile.utils.TimeUtils;

public class ItemDetailsActivity extends FragmentActivityWithAnalytics implements
    StateListener
{
  /**
   * Its value 1 matches the case handled in onCreateDialog.
   */
  private static int DIALOG_DELETING = 1;
  /**
   * Set from the intent extras in onCreate and used to build the edit intent.
   */
  String             orderId;
  String             itemId;
  private Fragment   currentFragment;

  /**
   * Any LOGOUT state other than in-progress leaves for the logout screen. The event is still
   * posted to StateChangeRunnable afterwards, even though finish() has been called.
   */
  @Override
  public final void onRequestStateChanged(RequestState.Action requestType, ActionState state, Bundle extras)
  {
    if (RequestType.LOGOUT == requestType
        && state != RequestState.ActionState.STATE_INPROGRESS)
    {
      startActivity(IntentFactory.logoutIntent());
      finish();
    }

    runOnUiThread(new StateChangeRunnable(ItemDetailsActivity.this, state, requestType, extras));
  }

  @Override
  public void onBackPressed()
  {
    // Finishes without any of the default back handling.
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.order_details);

    // The launching intent must carry extras. Without them, bundle is null and the getString call
    // throws.
    Bundle bundle = getIntent().getExtras();
    orderId = bundle.getString("key_order_id");
    itemId = bundle.getString("key_item_id");

    // Runs only on first creation. On recreation the fragment manager restores the fragments
    // itself, so adding one again would create a duplicate.
    if (savedInstanceState == null)
    {
      String priOrderId = orderId;
      String priItemId = itemId;

      FragmentManager fm = getSupportFragmentManager();

      // The tag is "item_" plus the item id, for example "item_42" for item 42. The same string is
      // used when the new fragment is added below.
      ItemDetailFragment savedFragment = (ItemDetailFragment) fm
          .a("item_" + priItemId);

      if (savedFragment != null)
      {
        SliceApplication.logger.info("YA EXISTE ESE FRAGMENT");
        fm.d();
        savedFragment.showItem();
      }
      else
      {
        // The new fragment receives both ids under the same keys the activity read them from.
        ItemDetailFragment itemFragment = new ItemDetailFragment();
        Bundle args = new Bundle();
        args.putString("key_order_id", priOrderId);
        args.putString("key_item_id", priItemId);
        itemFragment.e(args);

        FragmentTransaction ft = fm.a();

        ft.g();
        ft.h();
        ft.a(R.id.ordersHistoryFragment, itemFragment,
            "item_" + priItemId);
        ft.k();
      }

    }
  }

  /**
   * Id 1 (DIALOG_DELETING) gives a cancelable progress dialog with the delete message; any other
   * id gives null.
   */
  @Override
  protected Dialog onCreateDialog(int id, Bundle args)
  {
    ProgressDialog retVal;
    switch (id)
    {
    case 1:
      retVal = new ProgressDialog(ItemDetailsActivity.this);
      retVal.setMessage(getString(R.string.dialog_delete_message));
      retVal.setCancelable(true);
      break;
    default:
      retVal = null;
    }
    return retVal;

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Inflate the menu; this adds items to the action bar if it is present.
    super.onCreateOptionsMenu(menu);
    final MenuInflater moInflater = getMenuInflater();
    moInflater.inflate(R.menu.edit_menu, menu);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Returns true for the four handled menu ids and false for any other.
    boolean bResult = true;
    Intent intent;
    switch (item.getItemId())
    {   
    case R.id.mnuLogout:
      // The progress dialog is shown before logout() is called, so it stays up while the logout
      // runs.
      Bundle args = new Bundle();
      args.putString("key_message",
          getString(R.string.dialog_logout_message));
      DialogFragmentManager.showDialog(ItemDetailsActivity.this,
          DialogFragmentManager.SliceDialogFragment.PROGRESS, args, null);
      SliceApplication.logoutHelper.logout();
      break;
      
    case R.id.mnuSettings:
      intent = IntentFactory.settingsIntent();
      startActivity(intent);
      break;
      
    case R.id.mnuEdit:
      intent = IntentFactory.editItemIntent(orderId, itemId);
      startActivity(intent);
      break;
    case R.id.mnuDelete:
    {
      // The confirmation cannot be cancelled, so the user must answer. DeleteConfirmListener
      // handles yes and DeleteCancelListener handles no; the title and message are built from
      // separate strings.
      AlertDialog.Builder builder = new AlertDialog.Builder(this);

      builder
          .setMessage(
              getString(R.string.are_you_sure_you_want_to_delete_this_)
                  + getString(R.string.item))
          .setCancelable(false)
          .setTitle(getString(R.string.menu_delete) + " "
              + getString(R.string.item))
          .setIcon(R.drawable.ic_dialog_info)
          .setPositiveButton(R.string.yes, new DeleteConfirmListener(this))
          .setNegativeButton(R.string.no, new DeleteCancelListener(this));

      AlertDialog alert = builder.create();
      alert.show();
      break;
    }
    default:
      bResult = false;
    }

    return bResult;
  }

  @Override
  public void onPause()
  {
    // Pairs with addListener in onResume, so no state callbacks arrive while the activity is
    // paused.
    SliceApplication.lifecycleTracker.removeListener(this);
    super.onPause();
  }

  @Override
  public void onResume()
  {
    super.onResume();

    // Registered on each resume, and removed again in onPause.
    SliceApplication.lifecycleTracker.addListener(this);

    {
      if (SliceApplication.isFlagSetOne(this))
      {
        TimeUtils.update(this);
      }
    }
  }

}
