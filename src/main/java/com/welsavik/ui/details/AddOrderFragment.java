/*
 * Collects a manually entered order: merchant with autocomplete suggestions, purchase type, order
 * number, total, shipping, tax, date and a list of items added through a separate screen launched
 * for request code 5. The items list holds what the user added. buildDisplayList turns it into
 * displayItems, the list the adapter shows, with a header row before each item. Date picks and
 * order-creation results arrive over the event bus, which is registered only between onStart and
 * onStop. Form fields and items are written in onSaveInstanceState and read back in onCreateView,
 * so both must use the same keys.
 */
package com.welsavik.ui.details;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.amazon.login.WebAuthListener;
import app.order.details.ItemWrapperAdapter;
import app.auth.link.IntentFactory;
import app.di3.ActivityComponentImpl;

import com.welsavik.R;
import com.welsavik.SliceAppConfig;
import com.welsavik.common.model.ItemWrapper;
import com.welsavik.common.model.Shipment;
import com.welsavik.common.ui.text.FloatInputFilter;
import com.welsavik.common.ui.utils.DatePickerDialogFragment;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.common.utils.Utilities;
import com.welsavik.database.SliceDB;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.network.controller.OrderController;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.job.order.CreateOrderJob;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.common.base.BaseFragment;
import com.welsavik.utils.Preferences;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import javax.inject.Inject;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddOrderFragment extends BaseFragment {
  /**
   * Zero, used both as the starting price for total, shipping and tax and as the request code
   * passed to showErrorDialog.
   */
  public static final int DEFAULT_INT = 0;

  public ListView itemListView;
  public Spinner typeSpinner;
  public EditText orderNumberInput, orderTotalInput;
  public TextView shippingInput, taxInput, orderDateText;
  public View addItemButton, itemsContainer, moreOptionsText, moreOptions;
  public AutoCompleteTextView merchantInput;

  /**
   * Items the user has added, in the order added; this is the list saved under ITEMS and the only
   * source for displayItems.
   */
  public ArrayList<ItemWrapper> items = new ArrayList<ItemWrapper>();
  /**
   * Backs itemAdapter and holds two entries per item, a header and then the item, so after a
   * rebuild its size is twice that of items. It is refilled with clear and addAll rather than
   * replaced, because the adapter was given this same list.
   */
  public ArrayList<ItemWrapper> displayItems = new ArrayList<ItemWrapper>();
  public ItemWrapperAdapter itemAdapter;
  /**
   * Set by MerchantLoadTask once merchant names are loaded, and attached again by the delayed
   * runnable after each suggestion pick.
   */
  public ArrayAdapter<String> merchantAdapter = null;

  /**
   * Analytics properties sent when a created-order event arrives, each after a Saved flag is
   * added; itemEvents yields one Item Added event per entry.
   */
  public AmplitudeHelper.EventProperties purchaseEvent = new AmplitudeHelper.EventProperties();
  public ArrayList<AmplitudeHelper.EventProperties> itemEvents = new ArrayList<AmplitudeHelper.EventProperties>();

  @Inject
  public OrderController orderController;

  @Override
  public void onActivityResult(int requestCode, int intentResultCode, Intent intent) {
    Timber.tag("AddOrderFragment").v("onActivityResult ");
    // Request code 5 matches the add-item launch in onCreateView; a result with no intent is
    // ignored.
    if (requestCode == 5) {
      Timber.tag("AddOrderFragment").v("intent  " + intent);

      if (intent != null) {
        // The result must carry an ItemWrapper under key_item, since it is dereferenced straight
        // away.
        ItemWrapper itemWrapper = (ItemWrapper) intent.getSerializableExtra("key_item");

        // A new item gets an href one above the highest key in the list.
        if (itemWrapper.getItem().getKey() == 0) {
          long maxKey = 0;
          for (int i = 0; i < items.size(); i++) {
            maxKey = Math.max(maxKey, items.get(i).getItem().getKey());
          }
          itemWrapper.getItem().setHref("/" + (maxKey + 1));
        }

        // An item whose key matches an entry replaces it at the same index, keeping its position.
        // The loop does not stop at the first match, so every entry with that key is replaced. No
        // match means the item is appended.
        boolean itemReplaced = false;
        for (int i = 0; i < items.size(); i++) {
          if (items.get(i).getItem().getKey() == itemWrapper.getItem().getKey()) {
            items.remove(i);
            items.add(i, itemWrapper);
            itemReplaced = true;
          }
        }
        if (!itemReplaced) {
          items.add(itemWrapper);
        }

        // Rebuild in place so the adapter, which shares displayItems, sees the new header and item
        // rows.
        displayItems.clear();
        displayItems.addAll(buildDisplayList());
        itemAdapter.notifyDataSetChanged();

        // The list is resized after its rows change, and the container is shown because items now
        // has at least one entry.
        UIHelper.setListViewHeightBasedOnChildren(itemListView);
        itemsContainer.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Dependencies come from the hosting activity's component, so the activity must be a
    // BaseActivity, or this cast throws. Every
    // provider is checked, including ones whose value is not kept, so a missing binding fails here
    // rather than on first use.
    ActivityComponentImpl component = ((BaseActivity) getActivity()).activityComponent;
    Objects.requireNonNull(component.appComponent.getApplication(), "Cannot return null from a non-@Nullable component method");
    EventBus bus = component.appComponent.getEventBus();
    Objects.requireNonNull(bus, "Cannot return null from a non-@Nullable component method");
    // eventBus, amplitudeHelper, appConfig, database, picasso, preferences and webAuthListener are
    // inherited fields set here. onStart registers on eventBus and onCreateView passes picasso and
    // database to the adapter, so both rely on this running first.
    eventBus = bus;
    AmplitudeHelper helper = component.appComponent.getAmplitudeHelper();
    Objects.requireNonNull(helper, "Cannot return null from a non-@Nullable component method");
    amplitudeHelper = helper;
    Objects.requireNonNull(component.appComponent.getJobManager(), "Cannot return null from a non-@Nullable component method");
    Objects.requireNonNull(component.appComponent.getContext(), "Cannot return null from a non-@Nullable component method");
    SliceAppConfig config = component.appComponent.getAppConfig();
    Objects.requireNonNull(config, "Cannot return null from a non-@Nullable component method");
    appConfig = config;
    SliceDB db = component.appComponent.getDatabase();
    Objects.requireNonNull(db, "Cannot return null from a non-@Nullable component method");
    database = db;
    Picasso loader = component.appComponent.getPicasso();
    Objects.requireNonNull(loader, "Cannot return null from a non-@Nullable component method");
    picasso = loader;
    Preferences prefs = component.appComponent.getPreferences();
    Objects.requireNonNull(prefs, "Cannot return null from a non-@Nullable component method");
    preferences = prefs;
    Objects.requireNonNull(component.appComponent.getScraperServiceFactory(), "Cannot return null from a non-@Nullable component method");
    WebAuthListener listener = component.appComponent.getWebAuthListener();
    Objects.requireNonNull(listener, "Cannot return null from a non-@Nullable component method");
    webAuthListener = listener;
    OrderController controller = component.appComponent.getOrderController();
    Objects.requireNonNull(controller, "Cannot return null from a non-@Nullable component method");
    orderController = controller;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated without a parent; the returned view is attached by the fragment manager.
    View layout = inflater.inflate(R.layout.fragment_add_order, null, false);

    itemListView = (ListView) layout.findViewById(R.id.list_view);

    typeSpinner = (Spinner) layout.findViewById(R.id.type);
    // Filled with no preset selection; when state is restored it is filled again below with the
    // saved type.
    UIHelper.populatePurchaseTypeSpinner(
        getActivity(),
        typeSpinner,
        null,
        SliceDB.purchaseTypeDao.getAll());

    merchantInput = (AutoCompleteTextView) layout.findViewById(R.id.editTextMerchant);
    // Merchant names load on the thread pool and the suggestions adapter is attached in
    // onPostExecute, so the field has no suggestions until then.
    new MerchantLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    // After a pick, the suggestions adapter is detached and restored two seconds later.
    merchantInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        merchantInput.setAdapter(null);
        // A Handler created here posts to the looper of the main thread that runs this click, so
        // the adapter is restored on the UI thread.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            merchantInput.setAdapter(merchantAdapter);
          }
        }, 2000);
      }
    });

    moreOptionsText = layout.findViewById(R.id.more_options_text);
    moreOptions = layout.findViewById(R.id.more_options);
    moreOptionsText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        moreOptionsText.setVisibility(View.GONE);
        moreOptions.setVisibility(View.VISIBLE);
      }
    });

    orderNumberInput = (EditText) layout.findViewById(R.id.editTextOrderNumber);

    orderTotalInput = (EditText) layout.findViewById(R.id.editTextOrderTotal);
    orderTotalInput.setFilters(new InputFilter[]{new FloatInputFilter(7, 2)});

    orderDateText = (TextView) layout.findViewById(R.id.orderDate);
    // A new order defaults to today; a restored state overwrites this text below.
    Date orderDate = new Date();
    orderDateText.setText(DateUtils.getLongDate(getActivity(), orderDate, false));
    orderDateText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle args = new Bundle();
        // The picker opens on the date currently shown, or on now if the text does not parse; the
        // chosen date comes back through DatePickerDialogEvent.
        Date currentDate = DateUtils.parseLongDate(getActivity(), orderDateText.getText().toString());
        if (currentDate == null) {
          currentDate = new Date();
        }
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(currentDate);
        args.putSerializable("key_calendar", currentCal);
        DialogFragmentManager.showDialogFragment(getActivity(), DialogFragmentManager.DialogType.DATE_PICKER, args);
      }
    });

    shippingInput = (EditText) layout.findViewById(R.id.shipping);
    taxInput = (EditText) layout.findViewById(R.id.tax);

    itemsContainer = layout.findViewById(R.id.items);
    // Hidden until there is at least one item.
    itemsContainer.setVisibility(View.GONE);

    // The adapter is bound to displayItems, not items, so its rows include the headers built by
    // buildDisplayList.
    itemAdapter = new ItemWrapperAdapter(getActivity(), R.layout.add_order_item, displayItems, this.picasso, database);
    itemAdapter.setNotifyOnChange(true);

    itemListView.setAdapter(itemAdapter);

    // Keeps the parent from intercepting the list's touch events.
    itemListView.setOnTouchListener(new ListView.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        // Returning false lets the list still handle the touch itself.
        return false;
      }
    });

    addItemButton = layout.findViewById(R.id.add_item);
    addItemButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Request code 5 must match the check in onActivityResult; null is passed in place of an
        // existing item.
        startActivityForResult(IntentFactory.createAddItemIntent(getContext(), null), 5);
      }
    });

    // Start collapsed; a restored MORE flag can expand it below.
    moreOptionsText.setVisibility(View.VISIBLE);
    moreOptions.setVisibility(View.GONE);

    if (savedInstanceState != null) {
      merchantInput.setText(savedInstanceState.getString("MERCHANT"));
      orderDateText.setText(savedInstanceState.getString("ORDER_DATE"));
      orderTotalInput.setText(savedInstanceState.getString("ORDER_TOTAL"));
      shippingInput.setText(savedInstanceState.getString("SHIPPING"));
      taxInput.setText(savedInstanceState.getString("TAX"));
      UIHelper.populatePurchaseTypeSpinner(
          getActivity(),
          typeSpinner,
          savedInstanceState.getString("PURCHASE_TYPE"),
          SliceDB.purchaseTypeDao.getAll());
      orderNumberInput.setText(savedInstanceState.getString("ORDER_NUMBER"));

      boolean moreOptionsVisible = savedInstanceState.getBoolean("MORE", false);
      if (moreOptionsVisible) {
        moreOptionsText.setVisibility(View.GONE);
        moreOptions.setVisibility(View.VISIBLE);
      } else {
        moreOptionsText.setVisibility(View.VISIBLE);
        moreOptions.setVisibility(View.GONE);
      }
      // ITEMS is always written by onSaveInstanceState, so it is present here; restored items are
      // appended to the current list.
      ArrayList<ItemWrapper> tempItems = (ArrayList<ItemWrapper>) savedInstanceState.getSerializable("ITEMS");
      if (tempItems.size() > 0) {
        items.addAll(tempItems);
      }

      Timber.tag("AddOrderFragment").v("get saved item list " + items.size());

    } else {
      // A fresh form starts with the total, shipping and tax each showing a formatted zero.
      orderTotalInput.setText(Utilities.formatPrice(DEFAULT_INT));
      shippingInput.setText(Utilities.formatPrice(DEFAULT_INT));
      taxInput.setText(Utilities.formatPrice(DEFAULT_INT));
    }

    if (items.size() > 0) {
      itemsContainer.setVisibility(View.VISIBLE);
      itemAdapter.notifyDataSetChanged();
    } else {
      itemsContainer.setVisibility(View.GONE);
    }

    // Rebuilt after the restore branch so restored items get their header rows; with no items the
    // list ends up empty.
    displayItems.clear();
    displayItems.addAll(buildDisplayList());
    itemAdapter.notifyDataSetChanged();

    UIHelper.setListViewHeightBasedOnChildren(itemListView);

    return layout;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(CreateOrderJob.CreatedOrderEvent event) {
    if (event.getStatus() != BaseJob.Status.Added) {
      DialogFragmentManager.dismissDialogFragment(getActivity(), DialogFragmentManager.DialogType.PROGRESS);

      if (event.getStatus() == BaseJob.Status.Run) {
        Toast.makeText(getActivity(), R.string.your_order_been_added, Toast.LENGTH_LONG)
            .show();

        getActivity().finish();

      } else {
        final Bundle args = new Bundle();
        args.putString("key_title", getString(R.string.error_title));
        args.putString("key_message", getString(R.string.error_add_purchase));
        args.putString("key_button_message_positive", getString(android.R.string.ok));

        DialogFragmentManager.showDialogFragment(getActivity(), DialogFragmentManager.DialogType.ALERT, args);
      }

      if (purchaseEvent != null) {
        purchaseEvent.set("Saved", event.getStatus() == BaseJob.Status.Run ? "True" : "False");
        amplitudeHelper.trackEventWithProperties("Purchase Added", purchaseEvent);
      }
      if (itemEvents != null) {
        for (int i = 0; i < itemEvents.size(); i++) {
          AmplitudeHelper.EventProperties itemEvent = itemEvents.get(i);
          itemEvent.set("Saved", event.getStatus() == BaseJob.Status.Run ? "True" : "False");
          amplitudeHelper.trackEventWithProperties("Item Added", itemEvent);
        }
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Each key here must match the read in onCreateView. The spinner needs a selected item, since
    // its toString is stored, and items is stored as a Serializable list.
    super.onSaveInstanceState(outState);

    outState.putString("MERCHANT", merchantInput.getText().toString());
    outState.putString("ORDER_DATE", orderDateText.getText().toString());
    outState.putString("ORDER_TOTAL", orderTotalInput.getText().toString());
    outState.putString("SHIPPING", shippingInput.getText().toString());
    outState.putString("TAX", taxInput.getText().toString());
    outState.putString("PURCHASE_TYPE", typeSpinner.getSelectedItem().toString());
    outState.putString("ORDER_NUMBER", orderNumberInput.getText().toString());
    outState.putBoolean("MORE", moreOptions.getVisibility() == View.VISIBLE);
    outState.putSerializable("ITEMS", items);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Subscribers receive events only while started, so a date pick or order result posted while
    // stopped is not delivered here.
    eventBus.register(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    eventBus.unregister(this);
  }

  /**
   * Each item gets its own header, even when two items share a shipment: items A and B give
   * header, A, header, B. An item without a shipment gets a placeholder with href /0 and UNGROUPED
   * status labelled Purchased.
   */
  public ArrayList<ItemWrapper> buildDisplayList() {
    ArrayList<ItemWrapper> wrappedItems = new ArrayList<ItemWrapper>();

    for (ItemWrapper item : items) {
      Shipment shipment = item.getShipment();
      Timber.tag("AddOrderFragment").v("build list, shipment in wrapper " + shipment);
      if (shipment == null) {
        Shipment.Status newStatus = new Shipment.Status(Shipment.ShipmentStatus.UNGROUPED.getValue(), "Purchased");
        shipment = new Shipment();
        shipment.setHref("/0");
        shipment.setStatus(newStatus);
      }

      // Header rows carry no item, only the shipment, and are flagged with setHeader.
      ItemWrapper itemHeader = new ItemWrapper(null);
      itemHeader.setShipment(shipment);
      itemHeader.setHeader(true);

      wrappedItems.add(itemHeader);
      wrappedItems.add(item);
    }
    return wrappedItems;
  }

  /**
   * Loads merchant names off the main thread and hands them to the autocomplete field on
   * completion; as an inner class it reads and writes the fragment's fields.
   */
  public class MerchantLoadTask extends AsyncTask<Void, Void, String[]> {

    @Override
    public void onPreExecute() {
    }

    @Override
    public String[] doInBackground(Void... params) {
      ArrayList<String> merchantList = SliceDB.merchantLookupDao.getMerchantNames(SliceDB.merchantDao);

      Timber.tag("AddOrderFragment").v("doInBackground, merchantList size " + merchantList.size());

      return merchantList.toArray(new String[0]);
    }

    @Override
    public void onPostExecute(String[] result) {
      // The fragment may have been detached while loading; the result is then dropped.
      if (getActivity() == null) {
        return;
      }
      merchantAdapter = new ArrayAdapter<String>(getActivity(), R.layout.merchant_dropdown, result);
      merchantInput.setAdapter(merchantAdapter);
    }
  }

  /**
   * textResourceId is stored as the dialog request code, not looked up as a string; message
   * becomes the alert text.
   */
  public final void showErrorDialog(String message, int textResourceId, Bundle extras) {
    final Bundle args = new Bundle();
    args.putInt("key_request_code", textResourceId);
    args.putString("key_title", getString(R.string.error_title));
    args.putString("key_message", message);
    args.putString("key_button_message_positive", getString(android.R.string.ok));

    DialogFragmentManager.showDialogFragment(getActivity(), DialogFragmentManager.DialogType.ALERT, args);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DatePickerDialogFragment.DatePickerDialogEvent event) {
    Timber.tag("AddOrderFragment").v("on Date set " + event.getDayOfMonth());

    Calendar selectedDate = Calendar.getInstance();
    selectedDate.set(Calendar.YEAR, event.getYear());
    // The month goes straight into Calendar.MONTH, which counts January as 0, so the event must
    // supply zero-based months.
    selectedDate.set(Calendar.MONTH, event.getMonthOfYear());
    selectedDate.set(Calendar.DAY_OF_MONTH, event.getDayOfMonth());
    selectedDate.set(Calendar.HOUR, 0);
    selectedDate.set(Calendar.MINUTE, 0);
    selectedDate.set(Calendar.SECOND, 0);
    selectedDate.set(Calendar.MILLISECOND, 0);

    Calendar today = Calendar.getInstance();
    today.set(Calendar.HOUR, 0);
    today.set(Calendar.MINUTE, 0);
    today.set(Calendar.SECOND, 0);
    today.set(Calendar.MILLISECOND, 0);

    if(selectedDate.getTime().after(today.getTime())) {
      showErrorDialog(getString(R.string.error_order_date_in_future),DEFAULT_INT, null);
    } else {
      orderDateText.setText(DateUtils.getLongDate(getActivity(), selectedDate.getTime(), false));
    }
  }

}
