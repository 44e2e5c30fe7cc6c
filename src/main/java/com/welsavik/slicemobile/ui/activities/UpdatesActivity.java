package com.welsavik.slicemobile.ui.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.core.dao.AccountDao;
import com.welsavik.slicemobile.core.dao.OrderPackage;
import com.welsavik.slicemobile.core.dao.OrderStore;
import com.welsavik.slicemobile.core.dao.OrderUpdate;
import com.welsavik.slicemobile.core.dao.UpdateItem;
import com.welsavik.slicemobile.core.dao.UpdateStore;
import com.welsavik.slicemobile.ui.adapters.UpdateListAdapter;
import com.welsavik.slicemobile.ui.fragments.DialogFragmentManager;
import com.welsavik.slicemobile.ui.fragments.UpdatesPageFragment;
import com.welsavik.slicemobile.ui.views.BootstrapProgressView;
import com.welsavik.slicemobile.utils.Actions.ActionState;
import com.welsavik.slicemobile.utils.Actions.ActionType;
import com.welsavik.slicemobile.utils.MerchantComparators;
import com.welsavik.slicemobile.utils.RequestType;
import com.welsavik.slicemobile.utils.StateListener;
import com.welsavik.slicemobile.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Main shopping-update dashboard. It's composed of 4 <i>ViewPager</i> pages,
 * each one with a different set of shipping updates, plus a clickable header
 * to allow fast-switching pages.
 */
public class UpdatesActivity extends RefreshDataActivity implements StateListener {

    private static final int MAX_ITEMS = 7;

    private static int lastSelectedTab = 0;

    /**
     * Tab indices shared by tabButtonIds, tabLists and tabFragments. Index 0 is the overview of
     * all orders, and 1 to 3 hold pending, shipped and delivered.
     */
    private static int TAB_PENDING = 1;
    private static int TAB_SHIPPED = 2;
    private static int TAB_DELIVERED = 3;

    /**
     * These ids must match the cases built locally in onCreateDialog.
     */
    private static int DIALOG_DELETE_ID = 1;
    private static int DIALOG_PROCESS_ID = 2;

    private static final String TAG = "UpdatesActivity";

    /** Has one tab per status including the overview of all orders. */
    private static int tabCount = 4;
    /**
     * The order must match the tab indices, because TabClickListener passes its array position as
     * the pager page.
     */
    private static int[] tabButtonIds = new int[] { R.id.btnAll, R.id.btnOrdered,
            R.id.btnShipped, R.id.btnDelivered };
    /**
     * These arrays are static, so they outlive any single activity instance. Each has exactly
     * tabCount slots.
     */
    private static RelativeLayout[] tabLayouts = new RelativeLayout[tabCount];
    static UpdateListAdapter[] tabAdapters = new UpdateListAdapter[tabCount];
    static UpdatesPageFragment[] tabFragments = new UpdatesPageFragment[tabCount];
    private static ArrayList<UpdateItem>[] tabLists = new ArrayList[tabCount];
    /**
     * Has tabCount - 1 entries, because the overview has no counter. tabCounts[i] counts the items
     * of tabLists[i + 1]: 0 pending, 1 shipped, 2 delivered.
     */
    int[] tabCounts;

    TextView pendingCounter;
    TextView shippedCounter;
    TextView deliveredCounter;

    View pendingCounterLayout;
    View shippedCounterLayout;
    View deliveredCounterLayout;

    private UpdatesPagerAdapter pagerAdapter;
    ViewPager updatesPager;

    public View rootView;

    private boolean isReloading = false;

    UpdateStore updateStore;
    private OrderStore packageStore;
    AccountDao accountData;

    private ImageView searchButton;

    /**
     * Removes a problematic update and reloads the lists.
     *
     * @param problematic OrderUpdate to remove.
     */
    private void removeProblematic(final OrderUpdate problematic) {
        // remove returns false when the update is not stored, so repeated calls neither reload nor
        // log.
        if (updateStore.problematicUpdates.remove(problematic)) {
            reloadLists();
            SliceApplication.logger.log("OrdersUpdateActivity action removeProblematic: "
                    + problematic.getOrderId());
            this.runOnUiThread(new RemoveProblematicTask(this));
        }
    }

    /**
     * Highlights the selected tab and resets the others to the default style.
     *
     * @param selectedTab int identifier of the tab to select.
     */
    public static void selectTab(final int selectedTab) {
        int bgColor;
        int textColor;

        // Needs bindTabButtons to have run, otherwise tabLayouts holds nulls. An out-of-range
        // selectedTab leaves every tab gray.
        for (int tab = 0; tab < tabLayouts.length; tab++) {
            bgColor = R.drawable.gray_gradient_button;
            textColor = Color.BLACK;

            if (tab == selectedTab) {
                textColor = Color.WHITE;
                bgColor = R.drawable.blue_gradient_button;
            }

            // Child 0 of each tab layout is assumed to be its TextView label.
            tabLayouts[tab].setBackgroundResource(bgColor);
            ((TextView) tabLayouts[tab].getChildAt(0)).setTextColor(textColor);
        }
    }

    /**
     * @return The adapter for the selected tab.
     * @param selectedTab Integer identifying a tab.
     */
    public static UpdateListAdapter getTabAdapter(final int selectedTab) {
        // selectedTab must be 0 to tabCount - 1, and the adapters exist only after onCreate.
        return tabAdapters[selectedTab];
    }

    private void setSearchButtonHidden(final boolean doHide) {
        searchButton.setVisibility(doHide ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * @return if all tab lists are currently empty.
     */
    public static boolean allListsEmpty() {
        // Needs initTabLists to have run. With tabCount at 4 this is true only when every list is
        // empty, and it is false for a zero-length array.
        boolean isEmpty = false;

        for (int listIndex = 0; listIndex < tabLists.length; listIndex++) {
            if (tabLists[listIndex].size() > 0) {
                isEmpty = false;
                break;
            } else {
                isEmpty = true;
            }
        }

        return isEmpty;
    }

    /**
     * The adapters built in onCreate wrap these exact list instances, so this must run before they
     * are created.
     */
    private static void initTabLists() {
        for (int index = 0; index < tabCount; index++) {
            tabLists[index] = new ArrayList<UpdateItem>();
        }
    }

    /**
     * Needs reloadLists to have set tabCounts and onCreate to have bound the views. INVISIBLE
     * keeps a zero counter's space in the layout.
     */
    private void updateCounters() {
        pendingCounter.setText(String.valueOf(tabCounts[0]));
        shippedCounter.setText(String.valueOf(tabCounts[1]));
        deliveredCounter.setText(String.valueOf(tabCounts[2]));

        if (tabCounts[0] > 0) {
            pendingCounterLayout.setVisibility(View.VISIBLE);
        } else {
            pendingCounterLayout.setVisibility(View.INVISIBLE);
        }

        if (tabCounts[1] > 0) {
            shippedCounterLayout.setVisibility(View.VISIBLE);
        } else {
            shippedCounterLayout.setVisibility(View.INVISIBLE);
        }

        if (tabCounts[2] > 0) {
            deliveredCounterLayout.setVisibility(View.VISIBLE);
        } else {
            deliveredCounterLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void bindTabButtons() {
        // Identifies the tab layouts.
        for (int index = 0; index < tabCount; index++) {
            tabLayouts[index] = (RelativeLayout) findViewById(tabButtonIds[index]);
            tabLayouts[index].setOnClickListener(new TabClickListener(index));
        }
    }

    /**
     * Force contained tab adapters to update its data.
     */
    static void notifyTabAdapters() {
        // Each adapter must already exist, so this cannot run before onCreate.
        for (int adapterIndex = 0; adapterIndex < tabCount; adapterIndex++) {
            tabAdapters[adapterIndex].notifyDataSetChanged();
        }
    }

    /*
     * List accessors
     * ==============
     */
    /**
     * Refills the per-tab lists and counters from the stored orders and the
     * problematic updates.
     */
    final void reloadLists() {
        // A call made while the flag is set returns at once. The flag is cleared on every path,
        // including when no store is present.
        if (!isReloading) {
            isReloading = true;

            // Lists are cleared in place because the adapters hold these same instances.
            tabLists[0].clear();
            tabLists[1].clear();
            tabLists[2].clear();
            tabLists[3].clear();

            // Reset counters
            tabCounts = new int[tabCount - 1];

            for (int index = 0; index < tabCounts.length; index++) {
                tabCounts[index] = 0;
            }
            // Reset counters end.

            // Check pre-requisites in order to load any list.
            final boolean proceed = (packageStore != null);

            // Without a store or orders, the lists stay empty, the counters stay zero and no UI
            // refresh is posted.
            if (proceed) {
                if (packageStore.getOrders() != null) {
                    final ArrayList<UpdateItem> tmpAll = new ArrayList<UpdateItem>();

                    // Fill in the existing lists with the right items.
                    OrderPackage packageItem;

                    if (packageStore.getOrders() != null) {
                        tmpAll.addAll(packageStore.getOrders().values());
                    }

                    if (updateStore.problematicUpdates != null) {
                        tmpAll.addAll(updateStore.problematicUpdates);
                    }

                    if (tmpAll.size() > 0) {
                        // The single sort orders orders and problematic updates together, and
                        // every tab inherits this order because it is filled while iterating.
                        Collections.sort(tmpAll, MerchantComparators.itemComparator);
                    }

                    for (final UpdateItem item : tmpAll) {
                        if (item instanceof OrderPackage) {
                            packageItem = (OrderPackage) item;

                            // Hidden packages and packages without items go into no list, not even
                            // the overview.
                            if (!packageItem.isHidden() && packageItem.getItems().size() > 0) {
                                // Will count only not notified packages.
                                if (packageItem.getStatus() == 2
                                        && packageItem.getSubStatus() == 2
                                        && !packageItem.isNotified()) {
                                    // Status 2 with sub-status 2 that is not yet notified goes to
                                    // the pending tab.
                                    tabLists[1].add(item);
                                    tabCounts[0]++;
                                } else if (packageItem.getStatus() == 1) {
                                    // Status 1 goes to the shipped tab.
                                    tabLists[2].add(item);
                                    tabCounts[1]++;
                                } else if (packageItem.getStatus() == 3) {
                                    // Status 3 goes to the delivered tab but is counted only if
                                    // delivered today. Packages with other statuses appear only in
                                    // the overview.
                                    tabLists[3].add(item);
                                    if (TimeUtils.isToday(packageItem.getDeliveryDate()))
                                        tabCounts[2]++;
                                }

                                // And add the update to the master list.
                                tabLists[0].add(packageItem);
                            }
                        } else {
                            // Every non-package item is handled as an OrderUpdate, and any other
                            // UpdateItem type would fail the cast below. Problematic updates
                            // always appear in the overview.
                            tabLists[0].add(item);

                            OrderUpdate update = (OrderUpdate) item;

                            // An update counts as pending only while unprocessed and once its date
                            // has passed.
                            if (!update.isProcessed() && TimeUtils.isPast(update.getDate())) {
                                tabLists[1].add(item);
                                tabCounts[0]++;
                            }
                        }
                    }

                    // Delivered items are re-sorted by delivery, replacing the merchant order used
                    // for the other tabs.
                    if (tabLists[3].size() > 0) {
                        Collections.sort(tabLists[3],
                                MerchantComparators.deliveryComparator);
                    }

                    // The lists are changed on the calling thread, and only the refresh is posted
                    // to the UI thread.
                    runOnUiThread(new ReloadRunnable(this));
                }
            }

            isReloading = false;
        }
    }

    /**
     * @return a problematic OrderUpdate, if any, given its order id.
     * @param orderId String with order id.
     */
    public final OrderUpdate findUpdateById(final String orderId) {
        // Try locate the update -- if there are any.
        if (updateStore.problematicUpdates != null && orderId != null) {
            // The first match wins. A null orderId returns null without searching.
            for (final OrderUpdate update : updateStore.problematicUpdates) {
                if (update.getOrderId().equals(orderId)) {
                    return update;
                }
            }
        }

        return null;
    }

    /**
     * Called when an action changes its state. A finished logout opens the
     * login screen; anything else is handled on the UI thread.
     *
     * @param type ActionType object with action id.
     * @param actionState ActionState object with the status.
     * @param params Bundle object with action params.
     */
    @Override
    public final void onActionStatus(final ActionType type, final ActionState actionState,
            final Bundle params) {
        SliceApplication.logger.log("UpdatesActivity action = " + type + " status = "
                + actionState);

        // Only a LOGOUT that reached STATE_DONE navigates. Every other state, including other
        // logout states, is dispatched to the UI thread.
        if (RequestType.LOGOUT == type && actionState == ActionState.STATE_DONE) {
            // Logged out.
            startActivity(IntentFactory.createLoginIntent());
            // The activity is finished so that it is not left behind the login screen.
            finish();
        } else {
            // Dispatch task execution.
            runOnUiThread(new ActionRunnable(this, actionState, type,
                    params));
        }
    }

    // User controls setup.

    final class TabClickListener implements View.OnClickListener {
        private UpdatesActivity activity = UpdatesActivity.this;
        private int tabIndex = 0;

        /**
         * Listener constructor.
         *
         * @param listenerIndex Index of the tab that's being set.
         */
        public TabClickListener(final int listenerIndex) {
            super();
            tabIndex = listenerIndex;
        }

        @Override
        public final void onClick(final View v) {
            // tabIndex is also the pager page, since buttons and fragments share the same order.
            selectTab(tabIndex);
            activity.updatesPager.a(tabIndex);
            UpdateListAdapter.reset();
        }
    }

    // Page-adapter logic
    public static final class UpdatesPagerAdapter extends
            FragmentPagerAdapter {

        public UpdatesPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final Fragment getItem(final int pageIndex) {
            // Returns null after onPause has cleared the fragments of a finishing activity.
            return tabFragments[pageIndex];
        }

        @Override
        public final int getCount() {
            return tabCount;
        }
    }

    /**
     * Marks the update as processed and handles it on the UI thread.
     *
     * @param orderUpdate OrderUpdate to mark.
     */
    private void markOrderProcessed(final OrderUpdate orderUpdate) {
        // The flag is set first, so a later reloadLists no longer lists this update as pending.
        orderUpdate.setProcessed(true);
        runOnUiThread(new MarkOrderTask(this, orderUpdate));
    }

    /**
     * Relays the loading state to every tab and shows the progress dialog
     * while the user is logged in.
     *
     * @param isRefreshing boolean.
     */
    @Override
    protected final void setLoadingVisible(final boolean isRefreshing) {
        super.setLoadingVisible(isRefreshing);

        // Set tab refreshing status.
        for (int tabIndex = 0; tabIndex < tabFragments.length; tabIndex++) {
            // Fragments are null once onPause has run while finishing. An exception from one tab
            // does not stop the others.
            if (tabFragments[tabIndex] != null) {
                try {
                    tabFragments[tabIndex].setRefreshing(isRefreshing);
                } catch (IllegalStateException e) {
                    // No op.
                }
            }
        }

        // Set dialog status.
        if (isRefreshing) {
            // Id 0 has no local case in onCreateDialog, so it is left to the superclass.
            // BadTokenException is thrown when the window is no longer available.
            if (!SliceApplication.logoutHelper.getSession().isLoggedOut()) {
                try {
                    showDialog(0);
                } catch (WindowManager.BadTokenException e) {
                    // No op.
                }
            }
        }
    }


    /*
     * Activity part
     * =============
     */
    // Callbacks that configure the activity state.
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updates);
        final Intent intent = getIntent();

        int pageIndex;

        // If nothing on the saved state...
        if (savedInstanceState == null) {
            // Set the selected tab from the requested filter.
            switch (intent.getExtras().getInt("key_order_update_filter")) {
                case 1:
                    pageIndex = 2;
                    break;
                case 2:
                    pageIndex = 1;
                    break;
                case 3:
                    pageIndex = 3;
                    break;
                default:
                    pageIndex = 0;
                    break;
            }
        } else {
            // Recover the previous tab
            pageIndex = savedInstanceState.getInt("key_current_tab");
        }

        // Event listeners, tab lists and adapters for tabs.
        pagerAdapter = new UpdatesPagerAdapter(g());
        // Must precede the adapter loop, which wraps these lists.
        initTabLists();
        updateStore = SliceApplication.dataStore.getUpdateStore();
        packageStore = SliceApplication.dataStore.getOrderStore();
        accountData = SliceApplication.dataStore.getAccountDao();

        for (int index = 0; index < tabCount; index++) {
            // New fragments and adapters replace the static ones of any earlier instance.
            tabFragments[index] = UpdatesPageFragment.newInstance(index);
            tabAdapters[index] = new UpdateListAdapter(this, tabLists[index]);
        }

        // Pager setup, then tab buttons.
        updatesPager = (ViewPager) findViewById(R.id.updatesPager);
        updatesPager.b();
        updatesPager.a(pagerAdapter);
        updatesPager.a(new PageChangeListener(this));
        bindTabButtons();

        // Identifies loadingView.
        progressBar = (ProgressBar) findViewById(R.id.pbWorking);

        // Top-bar buttons setup.
        searchButton = (ImageView) findViewById(R.id.btnSearch);
        searchButton.setOnClickListener(new SearchClickListener2(this));

        // Show the selected page.
        updatesPager.a(pageIndex);

        // selectTab needs the layouts bound in bindTabButtons, so it must stay after that call.
        if (pageIndex == 0) {
            selectTab(pageIndex);
        }

        // Progress view, restored from the saved state if any.
        progressView = (BootstrapProgressView) findViewById(R.id.updatesBootstrap);

        if (savedInstanceState != null) {
            // These keys must match those written in onSaveInstanceState.
            progressView.setExpanded(savedInstanceState.getBoolean("mIsDetail"));
            progressView.setLocked(savedInstanceState.getBoolean("mIsUpdating"));
        }

        // The counter views must be bound before updateCounters runs.
        pendingCounter = (TextView) findViewById(R.id.counterPending);
        shippedCounter = (TextView) findViewById(R.id.counterShipped);
        deliveredCounter = (TextView) findViewById(R.id.counterDelivered);

        pendingCounterLayout = findViewById(R.id.pendingCounterLayout);
        shippedCounterLayout = findViewById(R.id.shippedCounterLayout);
        deliveredCounterLayout = findViewById(R.id.deliveredCounterLayout);

        SliceApplication.logger.log("UpdateActivity ON CREATE!");
    }

    // Dialogs...
    @Override
    protected Dialog onCreateDialog(final int id, final Bundle args) {
        Dialog dialog = super.onCreateDialog(id, args);

        // Superclass dialogs take precedence. Only DIALOG_DELETE_ID and DIALOG_PROCESS_ID are
        // built here, and any other id returns null.
        if (dialog == null) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setCancelable(true);

            switch (id) {
                // Local progress dialogs for deleting and processing
                case 1:
                    progressDialog.setMessage(getString(R.string.dialog_delete_message));
                    break;
                case 2:
                    progressDialog.setMessage(getString(R.string.dialog_process_message));
                    break;
                default:
                    dialog = null;
                    break;
            }
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Tie with the global menu.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.refresh_menu, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        // Call overriden method.
        super.onDestroy();

        // Clear tab lists ...
        tabLists = null;
        // The static lists outlive this instance, so they are reset to empty ones for the next
        // onCreate.
        tabLists = new ArrayList[tabCount];
        initTabLists();

        // Signal GC
        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean foundEvent = true;

        switch (item.getItemId()) {
            case R.id.mnuSettings:
                startActivity(IntentFactory.createSettingsIntent());
                break;
            case R.id.mnuLogout:
                // Add the string to the dialog.
                final Bundle logoutParams = new Bundle();
                logoutParams.putString("key_message",
                        getString(R.string.dialog_logout_message));

                // The dialog is shown before logout starts. A LOGOUT reaching STATE_DONE in
                // onActionStatus then opens the login screen.
                DialogFragmentManager.showDialog(this,
                        DialogFragmentManager.SliceDialogFragment.PROGRESS, logoutParams, null);

                // Notify the logout helper.
                SliceApplication.logoutHelper.logout();
                break;
            case R.id.mnuAddPackage:
                // The null cast selects the OrderPackage overload.
                startActivity(IntentFactory.createPackageIntent((OrderPackage) null));
                break;
            case R.id.mnuRefresh:
                forceRefresh();
                break;
            default:
                // Returning false lets Android continue normal handling of unknown items.
                foundEvent = false;
        }

        return foundEvent;
    }

    @Override
    public void onPause() {
        SliceApplication.lifecycleTracker.unregister(this);
        super.onPause();

        // Static fragment references are dropped only when the activity is really finishing, not
        // on a plain pause.
        if (isFinishing()) {
            for (int index = 0; index < tabCount; index++) {
                tabFragments[index] = null;
                UpdateListAdapter.reset();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SliceApplication.lifecycleTracker.register(this);
        // Rebuild the lists and refresh the adapters.
        reloadLists();
        notifyTabAdapters();

        // Refresh when opened from a push notification.
        final boolean doFetch = getIntent().getExtras().getBoolean(
                "key_order_udpate_from_pn");
        // Needs non-null extras. The key string must match what senders use exactly, and a missing
        // key reads false.
        refreshIfNeeded(doFetch);

        // Set progress view state
        updateProgressView(true);

        final boolean logout = SliceApplication.logoutHelper.getSession().isLoggedOut();
        // Search is hidden when logged out, matching the check in onSearchRequested.
        setSearchButtonHidden(logout);
        SliceApplication.logger.log("UpdateActivity onResume()");
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Save the current tab
        savedInstanceState.putInt("key_current_tab", updatesPager
                .a());

        // Save the current progress view state.
        savedInstanceState.putBoolean("mIsDetail", progressView.isExpanded());
        // These keys are read back in onCreate.
        savedInstanceState.putBoolean("mIsUpdating", progressView.isLocked());
    }

    @Override
    public boolean onSearchRequested() {
        final boolean loggedOut = SliceApplication.logoutHelper.getSession().isLoggedOut();

        if (!loggedOut) {
            startActivity(IntentFactory.createSearchIntent(true));
        }

        // Always returns false, so the system search is never started. This activity opens its own
        // search screen instead.
        return false;
    }
}
