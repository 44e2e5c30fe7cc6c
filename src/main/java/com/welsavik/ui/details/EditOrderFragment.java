/*
 * Lets the user edit one stored order. onCreateView reads the order id from the arguments, fills
 * the form from the database or from saved state, and lists the order's items grouped under
 * shipment headers. The flat items list is the working data: groupItemsByShipment turns it into
 * displayItems, the list the adapter draws, and onActivityResult merges items returned from the
 * item editor back into it. The save result and the picked date arrive over the event bus, which
 * the fragment receives only between onStart and onStop. The save result drives the outcome shown
 * to the user and the analytics events that are sent.
 */
package com.welsavik.ui.details;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.di3.ActivityComponentImpl;
import app.auth.link.IntentFactory;
import app.slice.order.OrderHelper;
import app.slice.order.ShipmentHelper;
import app.order.details.DatePickerClickListener;
import app.order.details.EditOrderItemsAdapter;

import com.welsavik.R;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.ItemWrapper;
import com.welsavik.common.model.Merchant;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.Shipment;
import com.welsavik.common.ui.utils.DatePickerDialogFragment;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.common.utils.Utilities;
import com.welsavik.database.SliceDB;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.network.controller.OrderController;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.job.order.UpdateOrderJob;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.common.base.BaseFragment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import timber.log.Timber;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment for editing an order's details and its items.
 */
public class EditOrderFragment extends BaseFragment {
  /**
   * Request code passed with the future-date error dialog.
   */
  public static final int DEFAULT_CODE = 0;

  /**
   * Read from the key_order_id argument in onCreateView; every database lookup for the form uses
   * it.
   */
  public Long orderId;
  public AutoCompleteTextView merchantView;
  public EditText totalEdit;
  public EditText taxEdit;
  public EditText shippingEdit;
  public EditText orderNumberEdit;
  public TextView purchaseDateView;
  public Spinner purchaseTypeSpinner;
  @Inject
  public OrderController orderController;
  public View itemsView;
  public View addItemView;
  public ListView listView;
  public EditOrderItemsAdapter adapter;
  /**
   * Flat list of the items being edited, in order of loading or adding; it is what
   * onSaveInstanceState stores and what groupItemsByShipment reads.
   */
  public ArrayList<ItemWrapper> items = new ArrayList<>();
  /**
   * Grouped list shown by the adapter, with header wrappers between shipments. The adapter keeps
   * this exact list object, so later updates clear and refill it instead of assigning a new one.
   */
  public ArrayList<ItemWrapper> displayItems = new ArrayList<>();
  public ArrayList<ItemWrapper> originalItems = new ArrayList<>();
  /**
   * Null until MerchantListTask finishes; it then feeds the merchant field's suggestions.
   */
  public ArrayAdapter<String> merchantAdapter = null;
  /**
   * Analytics properties; the save-result handler adds a Saved flag to this and to each entry of
   * the two lists below before sending them.
   */
  public AmplitudeHelper.EventProperties editEvent = new AmplitudeHelper.EventProperties();
  public ArrayList<AmplitudeHelper.EventProperties> itemAddedEvents = new ArrayList<AmplitudeHelper.EventProperties>();
  public ArrayList<AmplitudeHelper.EventProperties> itemEditEvents = new ArrayList<AmplitudeHelper.EventProperties>();

  /**
   * Merges an item returned by the item editor into items: a matching key replaces the entry in
   * place, otherwise the item is appended. A null intent leaves everything unchanged.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    Timber.tag("EditOrderFragment").v("onActivityResult ");
    // 5 is the request code used when opening the item editor
    if (requestCode == 5) {
      Timber.tag("EditOrderFragment").v("intent  " + data);
      if (data != null) {
        ItemWrapper itemNew = (ItemWrapper) data.getSerializableExtra("key_item");
        Item item = itemNew.getItem();
        boolean found = false;
        // An item with key 0 gets an href made of a slash and one more than the largest key among
        // the new items. For example, new items with keys 2 and 5 give "/6", and with no new items
        // max stays 0, giving "/1".
        if (item.getKey() == 0) {
          StringBuilder sb = new StringBuilder("/");
          long max = 0;
          for (int i = 0; i < items.size(); i++) {
            ItemWrapper itemWrapper = items.get(i);
            if (itemWrapper.isNewItem()) {
              long data1 = itemWrapper.getItem().getKey();
              max = Math.max(max, data1);
            }
          }
          item.setHref(sb.append(max + 1).toString());
        }

        // Each entry whose key equals the returned item's key is swapped for it at the same index,
        // so list order is kept.
        for (int i = 0; i < items.size(); i++) {
          if (items.get(i).getItem().getKey() == itemNew.getItem().getKey()) {
            items.remove(i);
            items.add(i, itemNew);
            found = true;
          }
        }
        if (!found) {
          items.add(itemNew);

        }
        Timber.tag("EditOrderFragment").v("after add item add item " + items.size());
        // Rebuilt in place because the adapter holds this list; the list height is then recomputed
        // from its rows.
        displayItems.clear();
        displayItems.addAll(groupItemsByShipment());
        adapter.notifyDataSetChanged();
        UIHelper.setListViewHeightBasedOnChildren(listView);
        // The items section starts hidden in onCreateView and is shown once an item comes back.
        itemsView.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Needs the host activity to be a BaseActivity with its component set. Fills the inherited
   * fields and orderController from the app component, failing fast with a NullPointerException if
   * any getter returns null. Some getters are only checked, not stored.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Field injection from the hosting activity's component
    ActivityComponentImpl component = ((BaseActivity) getActivity()).activityComponent;
    Objects.requireNonNull(component.appComponent.getApplication(), "Cannot return null from a non-@Nullable component method");
    eventBus = Objects.requireNonNull(component.appComponent.getEventBus(), "Cannot return null from a non-@Nullable component method");
    amplitudeHelper = Objects.requireNonNull(component.appComponent.getAmplitudeHelper(), "Cannot return null from a non-@Nullable component method");
    Objects.requireNonNull(component.appComponent.getBranchHelper(), "Cannot return null from a non-@Nullable component method");
    Objects.requireNonNull(component.appComponent.getFirebaseHelper(), "Cannot return null from a non-@Nullable component method");
    appConfig = Objects.requireNonNull(component.appComponent.getAppConfig(), "Cannot return null from a non-@Nullable component method");
    database = Objects.requireNonNull(component.appComponent.getDatabase(), "Cannot return null from a non-@Nullable component method");
    picasso = Objects.requireNonNull(component.appComponent.getPicasso(), "Cannot return null from a non-@Nullable component method");
    preferences = Objects.requireNonNull(component.appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method");
    Objects.requireNonNull(component.appComponent.getScraperServiceFactory(), "Cannot return null from a non-@Nullable component method");
    webAuthListener = Objects.requireNonNull(component.appComponent.getWebAuthListener(), "Cannot return null from a non-@Nullable component method");
    orderController = Objects.requireNonNull(component.appComponent.getOrderController(), "Cannot return null from a non-@Nullable component method");
  }

  /**
   * Builds the form. With saved state, the fields and items come from the bundle keys written by
   * onSaveInstanceState; otherwise the amounts start at a formatted zero and the items are loaded
   * from the database for orderId. A missing or deleted order pops the back stack and returns the
   * bare view before any adapter is created.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    View v = inflater.inflate(R.layout.fragment_edit_order, container, false);
    listView = (ListView) v.findViewById(R.id.list_view);

    // getArguments must be non-null; getLong returns 0 if the key is absent.
    orderId = getArguments().getLong("key_order_id");
    orderNumberEdit = (EditText) v.findViewById(R.id.order_number);
    merchantView = (AutoCompleteTextView) v.findViewById(R.id.merchant);
    totalEdit = (EditText) v.findViewById(R.id.total);
    taxEdit = (EditText) v.findViewById(R.id.tax);
    shippingEdit = (EditText) v.findViewById(R.id.shipping);
    purchaseDateView = (TextView) v.findViewById(R.id.purchase_date);

    purchaseTypeSpinner = (Spinner) v.findViewById(R.id.type);
    itemsView = v.findViewById(R.id.items);
    itemsView.setVisibility(View.GONE);
    addItemView = v.findViewById(R.id.add_item);
    addItemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = IntentFactory.createAddItemIntent(getContext(), null);
        // Uses the same request code 5 that onActivityResult checks.
        startActivityForResult(intent, 5);
      }
    });


    if(savedInstanceState != null){
      merchantView.setText(savedInstanceState.getString("MERCHANT"));
      purchaseDateView.setText(savedInstanceState.getString("ORDER_DATE"));
      totalEdit.setText(savedInstanceState.getString("ORDER_TOTAL"));
      shippingEdit.setText(savedInstanceState.getString("SHIPPING"));
      taxEdit.setText(savedInstanceState.getString("TAX"));
      UIHelper.populatePurchaseTypeSpinner(getActivity(), purchaseTypeSpinner,savedInstanceState.getString("PURCHASE_TYPE") , SliceDB.purchaseTypeDao.getAll());
      orderNumberEdit.setText(savedInstanceState.getString("ORDER_NUMBER"));
      ArrayList<ItemWrapper> restoredItems = (ArrayList<ItemWrapper>) savedInstanceState.getSerializable("ITEMS");
      // Items come only from the bundle here, because the database load in the else branch is
      // skipped, so edits survive recreation.
      if(restoredItems.size()>0){
        items.addAll(restoredItems);
      }
    }else {

      totalEdit.setText(Utilities.formatPrice(0));
      shippingEdit.setText(Utilities.formatPrice(0));
      taxEdit.setText(Utilities.formatPrice(0));
      List<Item> itemTemps = SliceDB.itemDao.getItemsByOrderId(orderId, SliceDB.categoryDao, SliceDB.applicationDao.createDefaultQuery());
      for(Item itemTemp : itemTemps) {
        ItemWrapper item = new ItemWrapper(itemTemp);
        items.add(item);
      }
    }
    ScrollView scrollView = (ScrollView) v.findViewById(R.id.scroll_view);

    Order order = SliceDB.orderDao.getOrder(orderId);

    Timber.tag("EditOrderFragment").v("updateViews " + orderId + "/" + order);
    if (order == null || order.isDeleted()) {
      popBackStackIfNeeded();
      return v;
    }

    // Resolves the full merchant record by the order's merchant key; its name feeds both the
    // suggestion task and the merchant field.
    Long key = order.getMerchant().getKey();
    Merchant merchant = SliceDB.merchantDao.getMerchant(key);

    // Loads merchant suggestions off the main thread on the shared pool.
    new MerchantListTask(merchant.getName()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    orderNumberEdit.setText(UIHelper.getOrderNumber(getActivity(), order));
    String merchantName = OrderHelper.getMerchantName(getActivity(), order, merchant);
    merchantView.setText(merchantName);
    totalEdit.setText(Utilities.formatPrice(order.getOrderTotal()));
    taxEdit.setText(Utilities.formatPrice(order.getOrderTax()));
    shippingEdit.setText(Utilities.formatPrice(order.getShippingCost()));

    String dateValue = order.getOrderDate();

    String purchaseType = OrderHelper.getPurchaseTypeName(order, database);

    // A date that fails to parse is treated like no date, and the view is left empty.
    Date fetchedDate = null;
    if (dateValue != null) {
      try {
        fetchedDate = DateUtils.parse(dateValue);
      } catch (ParseException e) {
      }
      if (fetchedDate != null) {
        purchaseDateView.setText(DateUtils.getLongDate(getActivity(), fetchedDate, false));
      } else {
        purchaseDateView.setText("");
      }
    } else {
      purchaseDateView.setText("");
    }
    // The picker starts from the stored date string; its choice comes back through the
    // DatePickerDialogEvent handler.
    purchaseDateView.setOnClickListener(new DatePickerClickListener(this, dateValue));

    UIHelper.populatePurchaseTypeSpinner(getActivity(), purchaseTypeSpinner, purchaseType, SliceDB.purchaseTypeDao.getAll());

    // Assigned before the adapter is built, so the adapter and displayItems share the same list.
    displayItems= groupItemsByShipment();
    adapter = new EditOrderItemsAdapter(getActivity(), R.layout.add_order_item, displayItems, picasso, database);
    adapter.setNotifyOnChange(true);
    listView.setAdapter(adapter);
    UIHelper.setListViewHeightBasedOnChildren(listView);
    return v;
  }

  /**
   * Fetches all merchant names in the background and, on the main thread, installs them as the
   * merchant field's suggestions. The order's merchant is put first if it is not already in the
   * list: names [A, B] with merchant C give [C, A, B], while merchant B gives [A, B].
   */
  public class MerchantListTask extends AsyncTask<Void, Void, String[]> {
    public String merchantName = null;

    public MerchantListTask(String merchantName){
      this.merchantName = merchantName;

    }
    @Override
    public void onPreExecute() {
    }

    @Override
    public String[] doInBackground(Void... params) {
      ArrayList<String> merchantList = SliceDB.merchantLookupDao.getMerchantNames(SliceDB.merchantDao);
      Timber.tag("EditOrderFragment").v("doInBackground, merchantList size " + merchantList.size());
      return merchantList.toArray(new String[0]);
    }

    @Override
    public void onPostExecute(String[] result) { /* UI thread */
      // The fragment may have been detached while the query ran, leaving no context for the
      // adapter.
      if (getActivity() == null) {
        return;
      }
      List<String> merchantList = Arrays.asList(result);
      int existingIndex = merchantName != null ? merchantList.indexOf(merchantName) : -1;
      List<String> strArrayList = merchantList;
      if(existingIndex==-1) {
        ArrayList<String> strArrayList2 = new ArrayList<>();
        strArrayList2.add(merchantName);
        strArrayList2.addAll(strArrayList);
        strArrayList=strArrayList2;
      }
      merchantAdapter = new ArrayAdapter<>(getActivity(), R.layout.merchant_dropdown, strArrayList.toArray(new String[0]));
      merchantView.setAdapter(merchantAdapter);
    }
  }

  /**
   * Writes the keys that onCreateView reads back. items is stored as a whole, so each ItemWrapper
   * must be serializable. The spinner must have a selection, since getSelectedItem is
   * dereferenced.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("MERCHANT", merchantView.getText().toString());
    outState.putString("ORDER_DATE", purchaseDateView.getText().toString());
    outState.putString("ORDER_TOTAL", totalEdit.getText().toString());
    outState.putString("SHIPPING", shippingEdit.getText().toString());
    outState.putString("TAX", taxEdit.getText().toString());
    outState.putString("PURCHASE_TYPE", purchaseTypeSpinner.getSelectedItem().toString());
    outState.putString("ORDER_NUMBER", orderNumberEdit.getText().toString());
    outState.putSerializable("ITEMS", items);

  }

  /**
   * Handles the save result. Added status is ignored. Any other status closes the progress dialog:
   * Run counts as success (toast, then finish the activity) and every other status as failure
   * (error dialog). The same Run check sets the Saved property on the order edit event and on each
   * item added and item edited event before they are sent.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(UpdateOrderJob.UpdatedOrderEvent event) {
    if (event.getStatus() != BaseJob.Status.Added) {
      Timber.tag("EditOrderFragment").v("on UpdatedOrderEvent " + event.getStatus());
      DialogFragmentManager.dismissDialogFragment(getActivity(), DialogFragmentManager.DialogType.PROGRESS);
      if (event.getStatus() == BaseJob.Status.Run) {
        Toast.makeText(getActivity(), R.string.your_order_been_updated, Toast.LENGTH_LONG).show();
        getActivity().finish();
      } else {
        showErrorDialog(getString(R.string.error_save_order), null);
      }
      if (null != editEvent) {
        editEvent.set("Type", "Order");
        editEvent.set("Saved",event.getStatus() == BaseJob.Status.Run ? "True" : "False");
        amplitudeHelper.trackEventWithProperties("Edited", editEvent);
      }

      if(null!=itemAddedEvents){
        for(int i=0;i<itemAddedEvents.size();i++) {
          AmplitudeHelper.EventProperties eventProperties = itemAddedEvents.get(i);
          eventProperties.set("Saved", event.getStatus() == BaseJob.Status.Run ? "True" : "False");
          amplitudeHelper.trackEventWithProperties("Item Added", eventProperties);
        }
      }
      if(null!=itemEditEvents){
        for(int i=0;i<itemEditEvents.size();i++) {
          AmplitudeHelper.EventProperties eventProperties = itemEditEvents.get(i);
          eventProperties.set("Saved", event.getStatus() == BaseJob.Status.Run ? "True" : "False");
          amplitudeHelper.trackEventWithProperties("Edited", eventProperties);
        }
      }
    }
  }

  /**
   * Registers with the event bus only while the fragment is started, so save-result and date
   * events reach it only in that window; onStop undoes the registration.
   */
  @Override
  public void onStart() {
    super.onStart();
    eventBus.register(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    eventBus.unregister(this);
  }

  /**
   * Builds the adapter list from items: one header wrapper per shipment, followed by that
   * shipment's items, with the last item of each group flagged. Shipments keep first-seen order
   * through the LinkedHashSet. Items with no shipment anywhere are gathered under a made-up
   * shipment. For example, A with shipment S, B whose database shipment matches S, and C with none
   * give [header S, A, B(last), header /0, C(last)].
   */
  public ArrayList<ItemWrapper> groupItemsByShipment() {
    LinkedHashSet<Shipment> shipmentSet = new LinkedHashSet<>();
    HashMap<Shipment, ArrayList<ItemWrapper>> itemsPerShipment = new HashMap<Shipment, ArrayList<ItemWrapper>>();
    ArrayList<ItemWrapper> ungroupedItems = new ArrayList<>();
    for (ItemWrapper itemWrapper : items) {
      Item item = itemWrapper.getItem();

      Shipment shipment = itemWrapper.getShipment();
      Timber.tag("EditOrderFragment").v("build list, shipment in wrapper " + shipment);
      // A shipment already on the wrapper is used directly as the map key, relying on Shipment's
      // own equals and hashCode.
      if (shipment != null) {
        shipmentSet.add(shipment);
        ArrayList<ItemWrapper> shipmentItems = itemsPerShipment.get(shipment);
        if (shipmentItems == null) {
          shipmentItems = new ArrayList<ItemWrapper>();
        }
        shipmentItems.add(itemWrapper);
        itemsPerShipment.put(shipment, shipmentItems);
      } else {
        // Only saved items are looked up in the database; new items are never looked up.
        if(!itemWrapper.isNewItem())
          shipment = SliceDB.shipmentItemDao.findUnreturnedShipment(item.getKey(), SliceDB.shipmentDao);
        Timber.tag("EditOrderFragment").v("build list, shipment in db " + shipment);
        if (shipment != null) {
          Shipment foundShipment = null;
          // The database copy is matched against the shipments seen so far with
          // ShipmentHelper.isSameShipment, so it joins an existing group instead of starting a
          // second header for the same shipment.
          for(Shipment shipment0 : shipmentSet) {
            if(ShipmentHelper.isSameShipment(shipment0, shipment)){
              foundShipment = shipment0;
              break;
            }
          }
          Timber.tag("EditOrderFragment").v("build list,foundShipment " + foundShipment);
          if(foundShipment == null) {
            shipmentSet.add(shipment);
            foundShipment = shipment;
          }

          ArrayList<ItemWrapper> shipmentItems = itemsPerShipment.get(foundShipment);
          if (shipmentItems == null) {
            shipmentItems = new ArrayList<ItemWrapper>();
          }
          shipmentItems.add(itemWrapper);
          itemsPerShipment.put(foundShipment, shipmentItems);
          shipment = foundShipment;
        } else {
          Timber.tag("EditOrderFragment").v("build list,add pending item ");
          ungroupedItems.add(itemWrapper);
        }
      }
      // The resolved shipment is stored on the wrapper, so the next call takes the first branch
      // without a database lookup. Ungrouped items get null here.
      itemWrapper.setShipment(shipment);
    }

    if (ungroupedItems.size() > 0) {
      // Ungrouped items share one synthetic shipment with href /0 and UNGROUPED status labelled
      // Purchased, created anew after the loop on each call.
      Shipment.Status status = new Shipment.Status(Shipment.ShipmentStatus.UNGROUPED.getValue(), "Purchased");
      Shipment shipmentNew = new Shipment();
      shipmentNew.setHref("/0");
      shipmentNew.setStatus(status);
      shipmentSet.add(shipmentNew);
      itemsPerShipment.put(shipmentNew, ungroupedItems);
      Timber.tag("EditOrderFragment").v("build list,add ungrouped shipment");

    }


    ArrayList<ItemWrapper> results = new ArrayList<>();
    for (Shipment shipment : shipmentSet) {
      ArrayList<ItemWrapper> shipmentItems = itemsPerShipment.get(shipment);
      // Empty or missing groups produce no header.
      if (shipmentItems != null && shipmentItems.size() > 0) {
        ItemWrapper shipmentHeaderWrapper = new ItemWrapper(null);
        shipmentHeaderWrapper.setShipment(shipment);
        shipmentHeaderWrapper.setHeader(true);
        results.add(shipmentHeaderWrapper);
        for (int j = 0; j < shipmentItems.size(); j++) {
          ItemWrapper itemWrapper = shipmentItems.get(j);
          // The flag is also reset on earlier items, because wrappers are reused between calls and
          // an item that was last may no longer be.
          if (j == shipmentItems.size() - 1) {
            itemWrapper.setLastItem(true);
          } else {
            itemWrapper.setLastItem(false);
          }
          results.add(itemWrapper);
        }
      }
    }

    return results;
  }

  /**
   * Shows an alert with the error title, the given message and an OK button; statusCode travels as
   * key_request_code. The arguments are built in a new Bundle each time.
   */
  public final void showErrorDialog(String message, int statusCode, Bundle data) {
    data = new Bundle();
    data.putInt("key_request_code", statusCode);
    data.putString("key_title", getString(R.string.error_title));
    data.putString("key_message", message);
    data.putString("key_button_message_positive", getString(android.R.string.ok));
    DialogFragmentManager.showDialogFragment(getActivity(), DialogFragmentManager.DialogType.ALERT, data);
  }


  /**
   * Accepts the picked date unless it is after today. Both calendars start from the current time
   * and get the same time fields set to zero, so only the date part differs. Picking today passes;
   * any later day shows the future-date error and keeps the old text.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DatePickerDialogFragment.DatePickerDialogEvent event) {
    Timber.tag("EditOrderFragment").v("on Date set " + event.getDayOfMonth());
    Calendar purchaseDate = Calendar.getInstance();
    purchaseDate.set(Calendar.YEAR, event.getYear());
    purchaseDate.set(Calendar.MONTH, event.getMonthOfYear());
    purchaseDate.set(Calendar.DAY_OF_MONTH, event.getDayOfMonth());
    purchaseDate.set(Calendar.HOUR, 0);
    purchaseDate.set(Calendar.MINUTE, 0);
    purchaseDate.set(Calendar.SECOND, 0);
    purchaseDate.set(Calendar.MILLISECOND, 0);

    Calendar todayDate = Calendar.getInstance();
    todayDate.set(Calendar.HOUR, 0);
    todayDate.set(Calendar.MINUTE, 0);
    todayDate.set(Calendar.SECOND, 0);
    todayDate.set(Calendar.MILLISECOND, 0);
    if(purchaseDate.getTime().after(todayDate.getTime())){
      showErrorDialog(getString(R.string.error_order_date_in_future), DEFAULT_CODE, null);
    }else {
      purchaseDateView.setText(DateUtils.getLongDate(getActivity(), purchaseDate.getTime(), false));
    }
  }

}
