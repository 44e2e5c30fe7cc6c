/*
 * Collects shipment details for returning the items whose ids arrive in key_item_ids, then submits
 * them as returned. onCreate loads each item, flags it returned and takes the order from the first
 * item. onCreateView lists the items, fills a carrier spinner and prefills a description built
 * from the merchant name and item count. The save menu action validates the tracking number and
 * carrier, builds an optional Shipment, calls ItemController.updateItemsReturnedStatus and shows a
 * progress dialog. onEvent dismisses that dialog, tracks the outcome, and either calls
 * popBackStackIfNeeded or shows an error; a scanned barcode fills the tracking-number field
 * through onActivityResult.
 */
package com.welsavik.ui.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.di3.ActivityComponentImpl;
import app.order.details.ItemAdapter;
import app.slice.order.OrderHelper;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import com.welsavik.R;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.Merchant;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.Shipment;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.common.ui.widget.DividerItemDecoration;
import com.welsavik.common.utils.BarcodeHelper;
import com.welsavik.databinding.FragmentReturnItemWithShipmentBinding;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.network.controller.ItemController;
import com.welsavik.network.job.item.UpdateItemReturnedStatusJob;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.common.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReturnItemWithShipmentFragment extends BaseFragment {

  /**
   * Injected through the activity component in onCreate and used to submit the returned status on
   * save.
   */
  @Inject public ItemController itemController;

  public FragmentReturnItemWithShipmentBinding binding;

  public Order order = null;
  public Merchant merchant = null;
  /**
   * Items to submit, each flagged returned; an id that loads no item is skipped.
   */
  public List<Item> items = new ArrayList<>();
  /**
   * Default shipment description, built in onCreateView from the merchant name, the item count and
   * a singular or plural noun.
   */
  public String returnSummary;

  public ItemAdapter itemAdapter;
  /**
   * Set when saving and reused when onEvent tracks the result.
   */
  public AmplitudeHelper.EventProperties eventBuilder;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    Timber.tag("ReturnItemWSFragment").v("onActivityResult");
    // Parses a ZXing scan result; when there is no result or no contents, a toast is shown and the
    // field is left unchanged.
    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
    if (result != null && result.getContents() != null) {
      String trackingNumber = result.getContents();
      binding.trackingNumber.trackingNumber.setText(trackingNumber);
    } else {
      Toast.makeText(getActivity(), R.string.unable_to_read_tracking_barcode, Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActivityComponentImpl activityComponent =
        ((BaseActivity) getActivity()).getActivityComponent();
    activityComponent.inject(this);

    Bundle args = getArguments();
    if (args != null) {
      long[] itemIds = args.getLongArray("key_item_ids");
      Timber.tag("ReturnItemWSFragment").v("onCreate itemIdList " + itemIds);
      if (itemIds != null) {
        for (int i = 0; i < itemIds.length; i++) {
          Item item = database.itemDao.getItem(itemIds[i], database.categoryDao,
              database.applicationDao.createDefaultQuery());
          if (item != null) {
            // Flags the loaded item as returned before it is submitted through
            // updateItemsReturnedStatus at save time.
            item.setReturned(true);
            items.add(item);
          }
        }
      }
    }

    // With nothing to return, the fragment leaves; otherwise the first item's order is used for
    // the whole screen.
    if (items.size() == 0) {
      popBackStackIfNeeded();
    } else {
      order = database.orderDao.getOrder(items.get(0).getOrder().getKey());
      Timber.tag("ReturnItemWSFragment").v("mItemList.size " + items.size());
    }

    // Registers here and unregisters in onDestroy, so the save result is received for the
    // fragment's whole lifetime, not only while it is started.
    setHasOptionsMenu(true);
    eventBus.register(this);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Clears the host's menu items so that return_shipment's save action is what shows.
    menu.clear();
    inflater.inflate(R.menu.return_shipment, menu);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    // The binding is inflated before the null check so a root view is always returned; without an
    // order, the list and fields stay unfilled.
    binding = DataBindingUtil.inflate(inflater, R.layout.fragment_return_item_with_shipment, null, false);
    if (order == null) {
      return binding.getRoot();
    }
    if (order.getMerchant() != null) {
      merchant = database.merchantDao.getMerchant(order.getMerchant().getKey());
    }

    itemAdapter = new ItemAdapter((BaseActivity) getActivity());
    binding.itemList.setAdapter(itemAdapter);
    binding.itemList.setLayoutManager(new LinearLayoutManager(getContext()));
    binding.itemList.setHasFixedSize(false);
    final DividerItemDecoration itemDecoration =
        new DividerItemDecoration(getContext(), R.drawable.line_divider);
    binding.itemList.addItemDecoration(itemDecoration);

    itemAdapter.addAll(items);
    itemAdapter.notifyDataSetChanged();

    binding.rootLayout.setVisibility(View.VISIBLE);

    UIHelper.populateShipperSpinner(getActivity(),
        binding.carrier.carrierSpinner, null, database.shipperDao.getAllShippers());

    binding.shipmentDescription.label.setText(R.string.shipment_name);
    String merchantName = OrderHelper.getMerchantName(getActivity(), order, merchant);
    // For example, three items give quantity "3" and the plural noun, which are formatted into
    // x_return_of_y_items with the merchant name.
    String quantity = items.size() + "";
    String itemName = items.size() > 1 ? getString(R.string.plural_item) : getString(R.string.singular_item);
    returnSummary = String.format(getString(R.string.x_return_of_y_items), merchantName, quantity, itemName);
    binding.shipmentDescription.editText.setText(returnSummary);

    binding.trackingNumber.barcodeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        BarcodeHelper.scanBarcode(getActivity());
      }
    });
    return binding.getRoot();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    eventBus.unregister(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    switch (id) {
      case R.id.menu_save_shipment:
        Timber.tag("ReturnItemWSFragment").v("save itemIds " + items);
        Shipment shipment = null;
        String trackingNumber = binding.trackingNumber.trackingNumber.getText().toString();
        // An empty tracking number skips both checks and saves with a null shipment, so the items
        // are submitted as returned without any shipment.
        if (trackingNumber.length() > 0) {
          // verify that tracking number hasn't been used before
          if (database.shipmentDao.getShipmentByTrackingNumber(trackingNumber) != null) {
            showErrorDialog(getString(R.string.error_tracking_number_already_exists), null);
            return true;
          }

          // verify carrier selected if tracking number present
          if (binding.carrier.carrierSpinner.getSelectedItem() == null) {
            showErrorDialog(getString(R.string.error_carrier_required), null);
            return true;
          }

          String description = binding.shipmentDescription.editText.getText().toString();
          shipment = new Shipment();
          shipment.setDescription(description);
          shipment.setTrackingNumber(trackingNumber);
          Shipment.Shipper shipper = new Shipment.Shipper();
          // The carrier is recorded only by the spinner item's display text.
          shipper.setName(binding.carrier.carrierSpinner.getSelectedItem().toString());
          shipment.setShipper(shipper);
        }

        // The properties record whether a tracking number was entered and the item count, for
        // example Has Shipment true and Item Count 2.
        eventBuilder = new AmplitudeHelper.EventProperties();
        eventBuilder.set("Has Shipment", trackingNumber.length() > 0);
        eventBuilder.set("Item Count", items.size());

        // onEvent handles the resulting UpdatedItemReturnedStatusEvent and dismisses the progress
        // dialog shown next.
        itemController.updateItemsReturnedStatus(items, shipment);

        Bundle args = new Bundle();
        args.putString("key_message", getString(R.string.dialog_saving));
        DialogFragmentManager.showDialogFragment(getActivity(), DialogFragmentManager.DialogType.PROGRESS, args);
        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(UpdateItemReturnedStatusJob.UpdatedItemReturnedStatusEvent event) {
    // Dismisses the saving dialog, then tracks success or failure with the save's properties.
    // Success leaves through popBackStackIfNeeded, while failure keeps the form so the user can
    // try again.
    DialogFragmentManager.dismissDialogFragment(getActivity(), DialogFragmentManager.DialogType.PROGRESS);
    if (event.isSuccess()) {
      amplitudeHelper.trackEventWithProperties("Return Item Successful", eventBuilder);
      popBackStackIfNeeded();
    } else {
      amplitudeHelper.trackEventWithProperties("Return Item Failed", eventBuilder);
      showErrorDialog(getString(R.string.error_unexpected), null);
    }
  }
}
