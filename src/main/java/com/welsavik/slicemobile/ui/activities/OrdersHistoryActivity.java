/*
 * Shows the user's purchased items as a one-page swipeable list, with a summary line of item count
 * and total spend, a search box that filters the list, a context menu on each row and an options
 * menu. Views, adapters and page fragments live in static fields and arrays so the static helpers
 * and the nested fragment class can reach them; onCreate fills them and onDestroy clears them only
 * while they still belong to this instance. Each onResume loads items from the order store, sorts
 * them, pushes them into the adapter and rebuilds the summary, and if nothing is loaded it shows a
 * loading dialog and requests data. Between onResume and onPause the activity is registered with
 * the lifecycle tracker, and its onStatusChanged handles logout and item hiding and hands every
 * other action to a runnable on the UI thread.
 */
package com.welsavik.slicemobile.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.core.dao.AccountDao;
import com.welsavik.slicemobile.core.dao.CachedImage;
import com.welsavik.slicemobile.core.dao.ItemRecord;
import com.welsavik.slicemobile.core.dao.OrderPackage;
import com.welsavik.slicemobile.core.dao.OrderStore;
import com.welsavik.slicemobile.ui.adapters.OrderListAdapter;
import com.welsavik.slicemobile.ui.fragments.DialogFragmentManager;
import com.welsavik.slicemobile.ui.views.BootstrapProgressView;
import com.welsavik.slicemobile.utils.AccountUtils;
import com.welsavik.slicemobile.utils.ListAdapterBase;
import com.welsavik.slicemobile.utils.MerchantComparators;
import com.welsavik.slicemobile.utils.RequestState.ActionState;
import com.welsavik.slicemobile.utils.RequestState.ActionType;
import com.welsavik.slicemobile.utils.RequestType;
import com.welsavik.slicemobile.utils.StateListener;
import com.welsavik.slicemobile.utils.TimeUtils;
import com.welsavik.slicemobile.core.SyncManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Most UI state is held in static fields shared with the static nested classes, so the static
 * helpers always act on the views of whichever instance last ran onCreate.
 */
@SuppressWarnings("deprecation")
public class OrdersHistoryActivity extends RefreshDataActivity implements StateListener {

    /** Used for debugging. */
    private static String LOG_TAG = "OrdersHistoryActivity";

    private static final int MODE_ITEMS = 0;
    private static final int MODE_ORDERS = 1;
    /**
     * One adapter per page, indexed by page position; the fragments, selectTab and buildSummary
     * all read it by index.
     */
    static ListAdapterBase<?>[] listAdapters = new ListAdapterBase[1];
    private int[] tabTitleIds = new int[] {R.string.orders_history_items_data, R.string.orders_history_orders_data};
    /**
     * Sizes the static arrays below when the class loads and bounds every per-page loop, so each
     * array must have at least this many slots.
     */
    private static int pageCount = 1;
    static ListFragment[] pageFragments = new ListFragment[pageCount];
    private static final int TAB_ITEMS = 0;
    private TabPagerAdapter pagerAdapter;
    ViewPager pager;
    private ImageView searchButton;
    private static EditText searchEditText;
    static TextView summaryTextView;
    /**
     * Only the first pageCount ids are looked up in bindTabs.
     */
    private static int[] tabButtonIds = new int[] {R.id.btnItems, R.id.btnOrders};
    private static LinearLayout[] tabButtons = new LinearLayout[pageCount];
    private ItemRecord[] itemCache = new ItemRecord[0];
    /**
     * Sorted snapshot of the order store's items; an empty array makes onResume show the loading
     * dialog and fetch data. The adapter is built with the initial empty array, and loadOrders
     * hands it each new array through setItems.
     */
    CachedImage[] orders = new CachedImage[0];
    private String filterText = "";
    /**
     * Reset to false on restore and in buildSummary, saved with the instance state, and checked
     * before the context menu opens an order detail.
     */
    static boolean showOrders = false;
    /**
     * Whether the search box is shown, taken from the "key_search" intent extra and then
     * overridden by saved state.
     */
    static boolean searchActive = false;
    /**
     * Guard that keeps loadOrders from running while it is already running.
     */
    private boolean loadingOrders = false;
    AccountDao accountDao;

    protected String filterQuery = "";

    /** Initializes the activity. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.orders_history);

        // Pager (tabs)
        int initialTab = 0;

        filterText = "";

        // The intent extra gives the initial search state; a saved bundle then replaces it.
        searchActive = getIntent().getBooleanExtra("key_search", false);
        if (savedInstanceState != null) {
            // On restore showOrders restarts as false, while search state, filter text and the
            // current tab come from the bundle keys written in onSaveInstanceState.
            showOrders = false;
            searchActive = savedInstanceState.getBoolean("key_is_search_active");
            filterText = savedInstanceState.getString("key_filtered_text");
            initialTab = savedInstanceState.getInt("key_current_tab");
        }

        pagerAdapter = new TabPagerAdapter(g());
        pager = (ViewPager) findViewById(R.id.historyPager);
        pager.a(pagerAdapter);
        pager.a(new PageChangeListener2(this));

        // Builds one fragment and one adapter per page into the static arrays that TabPagerAdapter
        // and OrderHistoryPageFragment read by index.
        for (int i = 0; i < pageCount; i++) {
            pageFragments[i] = OrderHistoryPageFragment.newInstance(i);
            switch (i) {
                case TAB_ITEMS:
                    // The adapter starts with the empty orders array; loadOrders supplies the
                    // sorted items later.
                    listAdapters[i] = new OrderListAdapter(this, orders);
                    break;
            }
            // Each index below pageCount needs a case in the switch above, or its slot stays null
            // and this call fails.
            listAdapters[i].setNotifyOnChange(true);
        }

        // bindTabs calls buildSummary, which casts listAdapters[TAB_ITEMS], so it must run after
        // the adapters are created.
        bindTabs();

        // Progress Indicator
        progressBar = (ProgressBar) findViewById(R.id.pbWorking);

        // Search Button
        searchButton = (ImageView) findViewById(R.id.btnSearch);
        searchButton.setOnClickListener(new SearchClickListener3(this));
        searchEditText = (EditText) findViewById(R.id.txtSearch);
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));

        // Restoring last state
        if (initialTab != 0)
            selectTab(initialTab);

        progressView = (BootstrapProgressView)findViewById(R.id.updatesBootstrap);
        // Restores the progress view's expanded and locked flags saved under "mIsDetail" and
        // "mIsUpdating".
        if(savedInstanceState != null) {
            progressView.setExpanded(savedInstanceState.getBoolean("mIsDetail"));
            progressView.setLocked(savedInstanceState.getBoolean("mIsUpdating"));
        }

        // Getting references
        accountDao = SliceApplication.dataStore.getAccountDao();
    }

    /**
     * Binds the tabs and buttons.
     */
    private void bindTabs() {

        // Buttons
        summaryTextView = (TextView) findViewById(R.id.tvSummaryQuantities);
        // Each bound tab button gets a TabClickListener carrying its own index.
        for (int i = 0; i < pageCount; i++) {
            tabButtons[i] = (LinearLayout) findViewById(tabButtonIds[i]);
            tabButtons[i].setOnClickListener(new TabClickListener(i));
        }

        // Writes the summary
        summaryTextView.setText(buildSummary(0));
    }

    /** Restarts the given activity. */
    private static void restartActivity(Activity activity) {
        // Relaunches the same activity class with a plain intent, so extras of the current intent
        // are not carried over, and then finishes this instance.
        Intent intent = new Intent();
        intent.setClass(activity, activity.getClass());
        activity.startActivity(intent);
        activity.finish();
    }

    /** Finds the cached item record with the given id. */
    private ItemRecord findItemRecord(String id) {
        // Linear scan that skips null slots and returns the first record whose id equals the
        // argument, or null when none does.
        ItemRecord[] records = this.itemCache;
        for (int i = 0; i < records.length; i++) {
            ItemRecord record = records[i];
            if (record != null && record.getId().equals(id)) {
                return record;
            }
        }
        return null;
    }

    /** Finds the loaded order with the given order id. */
    public final CachedImage findOrder(String orderId) {
        // Linear scan over the loaded orders, skipping null slots, returning the first whose order
        // id matches, or null.
        CachedImage[] loadedOrders = this.orders;
        for (int i = 0; i < loadedOrders.length; i++) {
            CachedImage order = loadedOrders[i];
            if (order != null && order.getOrderId().equals(orderId)) {
                return order;
            }
        }
        return null;
    }

    /**
     * Static, so it never touches the activity; it serves the fragments prebuilt in the static
     * pageFragments array.
     */
    public static final class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment a(int index) {
            // Returns the fragment created in onCreate instead of building a new one, so the slot
            // must be filled before the pager asks for it.
            return pageFragments[index];
        }

        @Override
        public final int d() {
            // Page count follows pageCount.
            return pageCount;
        }

    }

    /**
     * One list page; its position, stored as the "pos" argument, selects both its layout and its
     * adapter slot.
     */
    public static class OrderHistoryPageFragment extends ListFragment {

        private int position = 0;

        /**
         * Stores the page position in a Bundle under "pos", which the fragment reads back later.
         */
        public static OrderHistoryPageFragment newInstance(int position) {
            OrderHistoryPageFragment f = new OrderHistoryPageFragment();
            Bundle b = new Bundle();
            b.putInt("pos", position);
            f.e(b);
            return f;
        }

        @Override
        public final void a(Bundle savedInstanceState) {
            super.a(savedInstanceState);
            // Falls back to position 0, the items page, when i() yields null.
            position = i() != null ? i().getInt("pos") : 0;
        }

        @Override
        public final View a(LayoutInflater inflater, ViewGroup container) {
            // Only the items page has a layout; any other position gets resource id 0.
            int layoutId;
            switch (position) {
                case TAB_ITEMS:
                    layoutId = R.layout.history_page_items;
                    break;
                default:
                    layoutId = 0;
                    break;
            }
            return inflater.inflate(layoutId, container, false);
        }

        @Override
        public final void b() {
            super.b();
            a(e());

            // The empty-list explanation gets clickable links and a wording that depends on
            // whether the user has linked accounts.
            TextView orderExplanationTextView = (TextView)(r().findViewById(R.id.noItemExplanationTextView));
            orderExplanationTextView.setMovementMethod(LinkMovementMethod.getInstance());
            if (SliceApplication.logoutHelper.getUser().hasLinkedAccounts()) {
                orderExplanationTextView.setText(R.string.orders_history_no_items_explanation_linked_accounts);
            } else {
                orderExplanationTextView.setText(R.string.orders_history_no_items_explanation);
            }

        }

        @Override
        public final void c(Bundle savedInstanceState) {
            super.c(savedInstanceState);
            // The adapter in this page's slot must already exist; the same adapter also serves as
            // the scroll listener.
            a(listAdapters[position]);
            e().setOnScrollListener(listAdapters[position]);
        }

        @Override
        public final void a(int position, long id) {
            // Always reads the item and order ids from the items adapter at the clicked position,
            // then hides the keyboard before opening item details.
            Log.i("FragmentList", "Item clicked: " + id + " : " + showOrders);
            // Opening the item details
            String itemId = ((CachedImage) ((OrderListAdapter) listAdapters[TAB_ITEMS]).getItem(position)).getItemId();
            String orderId = ((CachedImage) ((OrderListAdapter) listAdapters[TAB_ITEMS]).getItem(position)).getOrderId();
            hideKeyboard();
            a(IntentFactory.createItemDetailIntent(itemId, orderId));
        }
    }

    /** Updates the visibility of the search boxes. */
    final void updateSearchVisibility() {
        // When search is active the box is shown, focused, refilled with filterText and given the
        // soft keyboard; otherwise it is hidden, emptied and the keyboard closed.
        if (searchActive) {
            searchEditText.setVisibility(View.VISIBLE);
            searchEditText.requestFocus();
            searchEditText.setText(filterText);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEditText, 0);
        } else {
            searchEditText.setVisibility(View.GONE);
            searchEditText.setText(null);
            hideKeyboard();
        }
    }

    /**
     * Uses the application's input method service with the search box's window token, so
     * searchEditText must not yet be cleared by onDestroy.
     */
    private static void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) SliceApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    final class TabClickListener implements View.OnClickListener {

        private OrdersHistoryActivity activity;
        private int tabIndex = 0;

        public TabClickListener(int tabIndex) {
            super();
            activity = OrdersHistoryActivity.this;
            this.tabIndex = tabIndex;
        }

        /** Selects the tab. */
        @Override
        public final void onClick(View v) {
            // Updates the button colours and the summary first, then passes the index to the
            // pager.
            selectTab(tabIndex);
            activity.pager.a(tabIndex);
        }
    }

    /** Selects the specified tab, updating formats. */
    public static void selectTab(int index) {
        // The selected tab gets white text on the blue gradient; every other tab gets black text
        // on the gray gradient.
        for (int i = 0; i < tabButtons.length; i++) {
            int txtColor = Color.BLACK;
            int bgColor = R.drawable.gray_gradient_button;
            if (i == index) {
                txtColor = Color.WHITE;
                bgColor = R.drawable.blue_gradient_button;
            }
            // The first child of each tab button must be a TextView, as the cast on the next line
            // assumes.
            tabButtons[i].setBackgroundResource(bgColor);
            ((TextView) tabButtons[i].getChildAt(0)).setTextColor(txtColor);
        }

        // Rebuilds the summary for the newly selected tab index.
        summaryTextView.setText(buildSummary(index));
    }

    /** Do the filter and update data source */
    private void filterByText(String filterText) {
        SliceApplication.logger.debug("Filtrar por " + filterText);
        // Filtering runs only when the items adapter exists and has rows; results go to
        // FilterResultsListener.
        if (listAdapters[TAB_ITEMS] != null && listAdapters[TAB_ITEMS].getCount() > 0) {
            listAdapters[TAB_ITEMS].getFilter().filter(filterText, new FilterResultsListener(this));
        }

    }

    static void notifyAdapters() {
        // Every slot below pageCount must hold an adapter, or this throws.
        for (int i = 0; i < pageCount; i++) {
            listAdapters[i].notifyDataSetChanged();

        }
    }

    final void loadOrders() {
        // Skips the load if one is already running; the flag is cleared at the end.
        if (!loadingOrders) {
            loadingOrders = true;
            OrderStore orderStore = SliceApplication.dataStore.getOrderStore();

            // With no order store, orders and the summary stay as they were.
            if (orderStore != null) {
                ArrayList<CachedImage> itemsList = orderStore.getItems();
                SliceApplication.logger.debug("ITEMS: " + itemsList.size());
                // Sorts the list returned by the store in place before copying it, so the adapter
                // gets items in ITEM_COMPARATOR order.
                Collections.sort(itemsList, MerchantComparators.ITEM_COMPARATOR);

                // The array is sized to the list, for example 3 items give a 3-slot array, and
                // toArray fills it in order.
                orders = new CachedImage[itemsList.size()];
                itemsList.toArray(orders);
                // Filling the adapter
                ((OrderListAdapter) listAdapters[TAB_ITEMS]).setItems(orders);
                // The summary is rebuilt after setItems so its count matches the new adapter
                // contents.
                summaryTextView.setText(buildSummary(pager.a()));
            }
            loadingOrders = false;
        }
    }

    /**
     * Runnable that rebuilds the summary for the pager's current page.
     */
    final class RefreshRunnable implements Runnable {

        private OrdersHistoryActivity activity;

        public RefreshRunnable() {
            super();
            activity = OrdersHistoryActivity.this;
        }

        @Override
        public final void run() {
            summaryTextView.setText(buildSummary(activity.pager.a()));
        }
    }

    /** Builds the summary text. */
    static String buildSummary(int tabIndex) {
        // The count comes from the adapter, which may be filtered; the total comes from one of two
        // sources chosen below.
        OrderStore orderStore = SliceApplication.dataStore.getOrderStore();

        OrderListAdapter orderListAdapter = (OrderListAdapter) listAdapters[TAB_ITEMS];
        String itemsCount = String.valueOf(orderListAdapter.getCount());
        float itemsTotal = 0F;
        String itemsSpent = "";

        // When the adapter holds as many rows as the store reports for 0L, the store's own total
        // is used; otherwise the visible rows are summed.
        if ((orderStore != null) && (orderListAdapter.getCount() == orderStore.getItemCount(0L))) {
            itemsTotal = orderStore.getTotalSpent(0L);
        } else {
            int maxSize = orderListAdapter.getCount();
            // Sums quantity times price over the adapter rows; for example rows of 2 at 2.5 and 3
            // at 1.0 give 5.0 + 3.0 = 8.0.
            for (int i = 0; i < maxSize; i++) {
                float price = ((CachedImage) orderListAdapter.getItem(i)).getPrice();
                float quantity = ((CachedImage) orderListAdapter.getItem(i)).getQuantity();
                itemsTotal += quantity * price;
            }

        }
        // The total is prefixed with "$" after formatting by TimeUtils.formatAmount.
        itemsSpent = "$" + TimeUtils.formatAmount(itemsTotal);

        String summary = "";
        // Only tab 0 produces text, which also resets showOrders; any other index returns an empty
        // string.
        switch (tabIndex) {
            case 0:
                showOrders = false;
                summary = String
                        .format(SliceApplication.instance.getString(R.string.orders_history_items_data), itemsCount, itemsSpent);
                break;
        }
        return summary;
    }

    /**
     * Seed 0 returns the row's name, seed 1 its order id, any other seed an empty string;
     * acmi.position indexes the items adapter.
     */
    private static String getMenuItemText(AdapterView.AdapterContextMenuInfo acmi, int itemSeed) {
        String menuItemText = "";
        switch (itemSeed) {
            case 0:
                menuItemText = ((CachedImage) ((OrderListAdapter) listAdapters[TAB_ITEMS]).getItem(acmi.position)).getName();
                break;
            case 1:
                menuItemText = ((CachedImage) ((OrderListAdapter) listAdapters[TAB_ITEMS]).getItem(acmi.position)).getOrderId();
                break;
        }
        return menuItemText;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {

        // ContextMenu won't load if not in specified list.
        if (v.getId() == android.R.id.list) {
            // The header shows the long-pressed row's name.
            AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;

            menu.setHeaderTitle(getMenuItemText(acmi, 0));

            // Get the string items from the resource and iterate it to add them
            // as menu items.
            String[] menuItems = getResources().getStringArray(R.array.context_menu);
            // Each entry's item id is its index in the context_menu array, which
            // onContextItemSelected switches on.
            for (int i = 0; i < menuItems.length; i++)
                menu.add(Menu.NONE, i, i, menuItems[i]);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // This will help identifying the row that was tapped.
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        // Displaying result and calling method specified by user.
        Log.d(LOG_TAG, String.format("Selected %s for item %s",
                getResources().getStringArray(R.array.context_menu)[item.getItemId()],
                getMenuItemText(acmi, 0)));

        // Entry 0 opens the order detail for the row's item and order id unless showOrders is set;
        // entry 1 passes the row's order id to SyncManager.hideItem.
        switch (item.getItemId()) {
            case 0: {
                String orderId = getMenuItemText(acmi, 1).toString();
                if (!showOrders && orderId != null) {
                    startActivity(IntentFactory.createOrderDetailIntent(
                            ((CachedImage) ((OrderListAdapter) listAdapters[TAB_ITEMS])
                                    .getItem(acmi.position)).getItemId(), orderId));
                }
                break;
            }
            case 1:
                String packageId = getMenuItemText(acmi, 1).toString();
                SyncManager.hideItem(packageId, null);
                break;
        }
        // Returns true for every entry, so the selection counts as handled.
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // The parent gets the first chance to build the dialog; only when it returns null is a
        // local one made.
        Dialog dialog = super.onCreateDialog(id, args);

        // If the call wasn't handled, a progress dialog is created.
        if (dialog == null) {
            ProgressDialog progressDialog = new ProgressDialog(this);

            dialog = progressDialog;
            progressDialog.setCancelable(true);

            // Id 0 becomes a cancelable progress dialog with the loading message; every other id
            // yields null.
            switch (id) {
                case 0:
                    progressDialog.setMessage(getString(R.string.dialog_loading));
                    break;
                default:
                    dialog = null;
                    break;
            }
        }
        return dialog;
    }

    /** Creates the menu for the activity. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.refresh_menu, menu);
        return true;
    }

    private static String getDefaultTitle() {
        return null;
    }


    /** Processes menu actions. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Unknown menu ids return false so default menu handling continues.
        boolean returnValue = true;
        switch (item.getItemId()) {
            case R.id.mnuSettings:
                startActivity(IntentFactory.createSettingsIntent());
                break;
            case R.id.mnuLogout:
                // Just to give some feedback ...
                Bundle progressDialogArgs = new Bundle();
                // A progress dialog with the logout message is shown before logout starts; the
                // LOGOUT done status in onStatusChanged later opens the login screen.
                progressDialogArgs.putString("key_message", getString(R.string.dialog_logout_message));
                DialogFragmentManager.showDialog(this, DialogFragmentManager.SliceDialogFragment.PROGRESS, progressDialogArgs, null);
                SliceApplication.logoutHelper.logout();
                break;
            case R.id.mnuAddPackage:
                startActivity(IntentFactory.createAddPackageIntent((OrderPackage)null));
                break;
            case R.id.mnuRefresh:
                forceRefresh();
                break;
            default:
                returnValue = false;
                break;
        }
        return returnValue;
    }

    /** Reacts to system events. */
    @Override
    public void onPause() {
        // Unregisters before pausing, so no status callbacks arrive while the activity is paused.
        SliceApplication.lifecycleTracker.unregister(this);
        super.onPause();
    }

    /** Reacts to system events. */
    @Override
    protected void onResume() {
        super.onResume();

        // Avoids entering data if session is about to close.
        if (SliceApplication.logoutHelper.getUser().isLoggingOut()) {
            Intent intent = IntentFactory.createStartIntent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // Registration comes before loading, so status changes from here on reach
            // onStatusChanged.
            SliceApplication.lifecycleTracker.register(this);

            // Loads items into the adapter, notifies every adapter, then restores the search box
            // to match searchActive.
            loadOrders();
            notifyAdapters();
            updateSearchVisibility();

            refreshIfNeeded(false);

            // Properly set the progress view
            updateProgressView(true);

            // No items yet: shows the loading dialog and fetches the data
            if (orders != null && orders.length == 0 && !SliceApplication.logoutHelper.getUser().isLoggingOut()) {

                // showDialog(0) builds the loading dialog through onCreateDialog; a
                // BadTokenException is ignored so the data request still goes out.
                try {
                    showDialog(0);
                } catch (WindowManager.BadTokenException e) {
                }

                refreshData(true, true);
            }
        }
    }

    /** Releases the static references to this instance's views, adapters and fragments. */
    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced these fields, and then they are kept.
        if (searchEditText == findViewById(R.id.txtSearch)) {
            // Only then are the static view fields and every array slot nulled.
            searchEditText = null;
            summaryTextView = null;
            for (int i = 0; i < pageCount; i++) {
                tabButtons[i] = null;
                listAdapters[i] = null;
                pageFragments[i] = null;
            }
        }
        super.onDestroy();
    }

    /** Saves the instance data. */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        SliceApplication.logger.debug("SAVE INSTANCE");
        super.onSaveInstanceState(outState);
        // These keys match the ones onCreate reads on restore.
        outState.putBoolean("key_show_orders", showOrders);
        outState.putBoolean("key_is_search_active", searchActive);
        // Saves the live search box text, so searchEditText must still be set here.
        outState.putString("key_filtered_text", searchEditText.getText().toString());
        outState.putInt("key_current_tab", pager.a());

        outState.putBoolean("mIsDetail", progressView.isExpanded());
        outState.putBoolean("mIsUpdating", progressView.isLocked());
    }

    /** Global search. */
    @Override
    public boolean onSearchRequested() {
        // Opens the search screen directly and returns false.
        startActivity(IntentFactory.createSearchIntent(true));
        return false;
    }

    @Override
    public final void onStatusChanged(final ActionType actionType, final ActionState state, final Bundle action) {


        SliceApplication.logger.debug("OrdersHistoryActivity action = " + actionType + " status = " + state);

        // The account id is read once, up front, for the runnable that handles other actions.
        String accountId = AccountUtils.getAccountId();

        // User wants to log out
        if (RequestType.LOGOUT == actionType && state == ActionState.STATE_DONE) {

            // A finished logout opens the login screen and closes this one.
            startActivity(IntentFactory.createLoginIntent());
            finish();

        } else if (actionType == RequestType.HIDEITEM) {
            // Hide the item
            if (state == ActionState.STATE_DONE) {
                // A finished hide marks the HIDEITEM state as removed, then removes the item whose
                // id is under "key_item_id" on the UI thread.
                SliceApplication.lifecycleTracker.setState(RequestType.HIDEITEM, ActionState.STATE_REMOVE);

                String itemId = action.getString("key_item_id");
                runOnUiThread(new HideItemRunnable(this, itemId));

            } else if (state == ActionState.STATE_ERROR) {
                // On a hide error the loading indicator is hidden, the error description is shown,
                // and the state is marked removed.
                setLoadingVisible(false);

                DialogFragmentManager.showErrorDialog(action.getString("key_error_description"), this);

                SliceApplication.lifecycleTracker.setState(actionType, ActionState.STATE_REMOVE);
            }

        } else {
            // Every other action is handed, with its state, type, account id and bundle, to
            // ActionRunnable2 on the UI thread.
            runOnUiThread(new ActionRunnable2(this, state, actionType, accountId, action));
        }
    }

}
