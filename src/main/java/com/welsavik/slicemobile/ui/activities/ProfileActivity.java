/*
 * Shows the signed-in user's profile: name, login name, an optional photo and a spending summary
 * for a chosen period. onCreate fills the views from the import providers and calls
 * updateSpentSummary. That method turns the stored period index into a start time and reads the
 * total spent and the item count from the order store. TimePeriodAdapter renders the period rows,
 * whose positions are the same indices. While resumed, the activity listens to lifecycleTracker: a
 * finished logout returns to the launch screen, and any other event runs a refresh on the UI
 * thread.
 */
package com.welsavik.slicemobile.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.core.dao.ImportProviders;
import com.welsavik.slicemobile.core.dao.OrderStore;
import com.welsavik.slicemobile.ui.fragments.DialogFragmentManager;
import com.welsavik.slicemobile.utils.AccountUtils;
import com.welsavik.slicemobile.utils.RequestState;
import com.welsavik.slicemobile.utils.RequestType;
import com.welsavik.slicemobile.utils.StateListener;
import com.welsavik.slicemobile.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ProfileActivity extends FragmentActivityWithAnalytics implements StateListener {
    ImageView photoView;
    private TextView itemSpentView;
    private TextView itemCountView;
    private TextView nameView;
    private TextView timeView;
    private TextView userNameView;
    private ImageView editButton;
    AlertDialog dialog;
    /**
     * Labels for the spend periods, indexed by the stored period value 0 to 3: this month, past
     * six months, this year and total.
     */
    final String[] periodOptions;

    public ProfileActivity() {
        this.periodOptions = new String[]{TimeUtils.getString((int) R.string.profile_selection_this_month), TimeUtils.getString((int) R.string.profile_selection_past_6months), TimeUtils.getString((int) R.string.profile_selection_this_year), TimeUtils.getString((int) R.string.profile_selection_total)};
    }

    private void loadPhotoInBackground() {
        new Thread(new ProfilePhotoLoader(this)).start();
    }

    @Override
    public final void onStateChanged(RequestState.ActionType actionType, RequestState.ActionState aState, Bundle bundle) {
        // Any logout state other than in progress, finished or failed, leaves the profile for the
        // launch screen, and finish() removes this screen so back does not return to it.
        if (RequestType.LOGOUT == actionType && aState != RequestState.ActionState.STATE_INPROGRESS) {
            startActivity(IntentFactory.getLaunchIntent());
            finish();
        } else {
            // Every other event runs ProfileRefreshRunnable through runOnUiThread, because views
            // may only be touched on the UI thread.
            runOnUiThread(new ProfileRefreshRunnable(this));
        }
    }

    /**
     * Computes the start of the selected period in milliseconds and queries the order store from
     * that moment. The stored period must be 0 to 3 because it indexes periodOptions directly.
     */
    public final void updateSpentSummary() {
        long longFromDate = 0;
        int period = AccountUtils.getSpentPeriod();
        this.timeView.setText(this.periodOptions[period]);
        OrderStore ostore = SliceApplication.dataStore.getOrderStore();
        Calendar c = Calendar.getInstance();
        // Calendar fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND; 5 is DAY_OF_MONTH and
        // 2 is MONTH.
        c.set(11, 0);
        c.set(12, 0);
        c.set(13, 0);
        // Each case moves the midnight calendar to the period start. Case 0 uses day 1 of this
        // month. Case 1 goes five months back, then to day 1: with current month index 7 the start
        // is month 2, day 1, spanning months 2 to 7, six in all. Case 2 uses month 0, day 1, the
        // start of this year. Period 3 matches no case and keeps longFromDate at 0, the epoch, so
        // all orders count.
        switch (period) {
            case 0:
                c.set(5, 1);
                longFromDate = c.getTimeInMillis();
                break;
            case 1:
                c.add(2, -5);
                c.set(5, 1);
                longFromDate = c.getTimeInMillis();
                break;
            case 2:
                c.set(2, 0);
                c.set(5, 1);
                longFromDate = c.getTimeInMillis();
                break;
        }
        // Both queries use the same start time, so the amount and the count describe the same
        // orders.
        float value = ostore.getTotalSpent(longFromDate);
        int count = ostore.getItemCount(longFromDate);
        // The amount is shown with a literal dollar sign before the value formatted by
        // TimeUtils.formatAmount.
        this.itemSpentView.setText("$" + TimeUtils.formatAmount(value));
        this.itemCountView.setText("" + count);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.profile);
        super.onCreate(savedInstanceState);
        ImportProviders providers = SliceApplication.logoutHelper.getImportProviders();
        this.photoView = (ImageView) findViewById(R.id.imagePhoto);
        String imageUrl = AccountUtils.getPhotoUrl();
        // The photo is loaded on a background thread, and only when the providers report a photo
        // and a photo URL is stored.
        if (providers.hasPhoto() && imageUrl != null) {
            new Thread(new ProfilePhotoLoader(this)).start();
        }
        this.nameView = (TextView) findViewById(R.id.textName);
        String firstName = SliceApplication.logoutHelper.getImportProviders().getFirstName();
        String lastName = SliceApplication.logoutHelper.getImportProviders().getLastName();
        String name = "";
        // Names stored as the literal string "null" are treated like missing ones. A present first
        // name is followed by a space, so a first name alone shows with a trailing space, a last
        // name alone shows without a leading one, and with neither the view is empty.
        if (!(firstName == null || firstName.equals("null"))) {
            name = new StringBuilder(String.valueOf("")).append(firstName).append(" ").toString();
        }
        if (!(lastName == null || lastName.equals("null"))) {
            name = new StringBuilder(String.valueOf(name)).append(lastName).toString();
        }
        this.nameView.setText(name);
        this.userNameView = (TextView) findViewById(R.id.textUserName);
        // Linked or external accounts show the login name, other accounts the user name. A missing
        // or "null" value leaves only the "logged in as" label followed by a space.
        String userName = (providers.isLinkedAccount() || providers.isExternalAccount()) ? SliceApplication.logoutHelper.getImportProviders().getLoginName() : SliceApplication.logoutHelper.getImportProviders().getUserName();
        if (userName == null || userName.equals("null")) {
            userName = "";
        }
        this.userNameView.setText(new StringBuilder(String.valueOf(getString(R.string.profile_logged_in_as))).append(" ").append(userName).toString());
        this.editButton = (ImageView) findViewById(R.id.imageEdit);
        this.timeView = (TextView) findViewById(R.id.textTime);
        this.itemCountView = (TextView) findViewById(R.id.textItemCount);
        this.itemSpentView = (TextView) findViewById(R.id.textItemSpent);
        this.editButton.setOnClickListener(new EditPhotoClickListener(this));
        updateSpentSummary();
        // 8 is View.GONE, so the header refresh and search buttons take no space on this screen.
        findViewById(R.id.btnHeaderReferesh).setVisibility(8);
        findViewById(R.id.btnHeaderSearch).setVisibility(8);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Only the menu without a refresh item is inflated; onOptionsItemSelected handles its
        // logout and settings entries.
        getMenuInflater().inflate(R.menu.no_refresh_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Logout shows a progress dialog and starts the logout. Its completion arrives in
            // onStateChanged, which then leaves this screen.
            case R.id.mnuLogout:
                Bundle bundle = new Bundle();
                bundle.putString("key_message", getString(R.string.dialog_logout_message));
                DialogFragmentManager.showDialog(this, DialogFragmentManager.SliceDialogFragment.PROGRESS, bundle, null);
                SliceApplication.logoutHelper.logout();
                break;
            case R.id.mnuSettings:
                startActivity(IntentFactory.getSettingsIntent());
                break;
            // Returning false for unknown items lets the framework pass them on to other handlers.
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * List adapter for the period chooser; each row position equals a period index used by
     * updateSpentSummary and AccountUtils.getSpentPeriod.
     */
    public final class TimePeriodAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final String[] periods;

        public TimePeriodAdapter(Context context, String[] periods) {
            super(context, R.layout.spent_time_period_item, periods);
            this.context = context;
            this.periods = periods;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call; convertView is not reused.
            View rowView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.spent_time_period_item, parent, false);
            TextView textView = (TextView) rowView.findViewById(R.id.label);
            TextView subLabelView = (TextView) rowView.findViewById(R.id.subLabel);
            RadioButton radioButton = (RadioButton) rowView.findViewById(R.id.radio);
            textView.setText(this.periods[position]);
            // Sub-labels give the range of each period. Position 0 shows the current month's name.
            // Position 1 shows the month five back and the current month joined by " - ". Position
            // 2 puts month and year into the as-of string. Any other position shows the "all"
            // text.
            switch (position) {
                case 0:
                    subLabelView.setText(new SimpleDateFormat("MMMM").format(new Date()));
                    break;
                case 1:
                    String endingMonth = new SimpleDateFormat("MMMM").format(new Date());
                    Calendar cal = Calendar.getInstance();
                    cal.add(2, -5);
                    subLabelView.setText(new StringBuilder(String.valueOf(new SimpleDateFormat("MMMM").format(cal.getTime()))).append(" - ").append(endingMonth).toString());
                    break;
                case 2:
                    subLabelView.setText(String.format(TimeUtils.getString((int) R.string.profile_selection_as_of), new Object[]{new SimpleDateFormat("MMMM yyyy").format(new Date())}));
                    break;
                default:
                    subLabelView.setText(TimeUtils.getString((int) R.string.profile_selection_all));
                    break;
            }
            // Only the row matching the stored period has its radio button checked, so the list
            // reads as a single choice.
            if (position == AccountUtils.getSpentPeriod()) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }
            // The row's tag carries its position, which is the period index, for the click
            // listener attached next.
            rowView.setTag(new Integer(position));
            rowView.setOnClickListener(new PeriodClickListener(this));
            return rowView;
        }
    }

    @Override
    public void onPause() {
        // The listener is removed here and added again in onResume, so state events reach this
        // screen only while it is in the foreground.
        SliceApplication.lifecycleTracker.unregisterListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        SliceApplication.lifecycleTracker.registerListener(this);
    }
}
