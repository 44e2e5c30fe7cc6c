/*
 * Lets the user choose which unreturned items of an order to return, then passes the chosen item
 * ids on to the next screen. onCreate builds the candidate list from the first argument present:
 * an item id, then a shipment id, then an order id. It also derives the order key from that
 * source. onCreateView builds the list only when the order loaded. The Next button posts a
 * ChangedFragmentEvent with the selected keys. While started, the fragment listens for
 * UpdatedItemReturnedStatusEvent and calls popBackStackIfNeeded on success.
 */
package com.welsavik.ui.details;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.di3.ActivityComponentImpl;
import app.order.details.ReturnItemListAdapter;

import com.welsavik.R;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.Merchant;
import com.welsavik.common.model.Order;
import com.welsavik.common.ui.event.ChangedFragmentEvent;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.common.ui.widget.DividerItemDecoration;
import com.welsavik.database.SliceDB;
import com.welsavik.databinding.FragmentReturnItemBinding;
import com.welsavik.network.job.item.UpdateItemReturnedStatusJob;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.common.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReturnItemFragment extends BaseFragment {

  public FragmentReturnItemBinding binding;

  /**
   * The order key can come from the arguments or be derived from the item or shipment in onCreate;
   * if it is still null, the screen closes.
   */
  public Long orderId = null;
  public Order order = null;
  public Merchant merchant = null;

  public Long shipmentId = null;
  public Long itemId = null;
  public List<Item> items;
  /**
   * Handed to ReturnItemListAdapter; onCreate puts the key of the only candidate in it when
   * exactly one item can be returned.
   */
  public Set<Long> selectedItemIds = new HashSet<>();
  public ReturnItemListAdapter itemAdapter;

  /**
   * Finishes the hosting activity instead of popping a fragment, so each exit here ends the whole
   * screen.
   */
  @Override
  public void popBackStackIfNeeded() {
    getActivity().finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActivityComponentImpl activityComponent =
        ((BaseActivity) getActivity()).getActivityComponent();
    activityComponent.injectFragment(this);
    Bundle args = getArguments();
    if (args != null) {
      if (args.containsKey("key_order_id")) {
        orderId = args.getLong("key_order_id");
      }
      if (args.containsKey("key_shipment_id")) {
        shipmentId = args.getLong("key_shipment_id");
      }
      if (args.containsKey("key_item_id")) {
        itemId = args.getLong("key_item_id");
      }
    }

    // An item id takes precedence over shipment and order ids. The order comes from the item, and
    // the list stays empty if that item is already returned, which later triggers the error
    // dialog.
    if (itemId != null) {
      Item item = database.itemDao.getItem(
          itemId, database.categoryDao, database.applicationDao.createDefaultQuery());
      orderId = item.getOrder().getKey();
      items = new ArrayList<>();
      if (!item.isReturned()) {
        items.add(item);
      }
    } else if (shipmentId != null) {
      // The order is looked up through the shipment; if none is found, orderId keeps the value
      // from the arguments, which may be null.
      Order order = SliceDB.getInstance().orderShipmentDao
          .findOrderByShipment(shipmentId, database.orderDao);
      if (order != null) {
        orderId = order.getKey();
      }
      items = filterUnreturned(database.shipmentItemDao.getItemsByShipmentId(
          shipmentId,
          database.itemDao,
          database.categoryDao,
          database.orderDao,
          database.applicationDao.createDefaultQuery()));
    } else if (orderId != null) {
      items = filterUnreturned(database.itemDao.getItemsByOrderId(
          orderId, database.categoryDao, database.applicationDao.createDefaultQuery()));
    }

    // A single candidate is preselected so Next works at once; for example, one unreturned item
    // with key 7 puts 7 into selectedItemIds.
    if (items != null && items.size() == 1) {
      selectedItemIds.add(items.get(0).getKey());
    }

    // Without an order nothing can be shown, so the activity finishes before the order lookup.
    if (orderId == null) {
      Timber.tag("ReturnItemFragment").e("missing orderId");
      popBackStackIfNeeded();
      return;
    }

    order = database.orderDao.getOrder(orderId);

    // With no returnable item, an error dialog is shown and its result callback closes the
    // activity; onCreate itself carries on to the log line.
    if (items.size() == 0) {
      Timber.tag("ReturnItemFragment").e("empty item list");
      showErrorDialog(getString(R.string.error_no_item_can_be_returned),
          new ResultReceiver(new Handler()) {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
              popBackStackIfNeeded();
            }
          });
    }

    Timber.tag("ReturnItemFragment").v("mItemList.size " + items.size());
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    // If the order lookup gave null, no view is built.
    if (order == null) {
      return null;
    }
    binding = DataBindingUtil.inflate(inflater, R.layout.fragment_return_item, null, false);
    binding.orderNumber.setText(order.getOrderNumber());
    if (order.getMerchant() != null) {
      merchant = database.merchantDao.getMerchant(order.getMerchant().getKey());
    }
    // The return-policy row is shown only when the merchant has a non-empty URL. Tapping it opens
    // that URL in a browser, and any exception from starting the browser is ignored.
    if (merchant != null && !TextUtils.isEmpty(merchant.getReturnPolicyUrl())) {
      binding.viewReturnPolicy.rootLayout.setVisibility(View.VISIBLE);
      binding.viewReturnPolicy.rootLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            UIHelper.startBrowserActivity(getActivity(), merchant.getReturnPolicyUrl());
          } catch (Exception e) {
          }
        }
      });
    } else {
      binding.viewReturnPolicy.rootLayout.setVisibility(View.GONE);
    }

    // The adapter gets selectedItemIds, the set onCreate may have filled with a preselected key.
    itemAdapter = new ReturnItemListAdapter((BaseActivity) getActivity(), selectedItemIds);
    binding.itemList.setAdapter(itemAdapter);
    binding.itemList.setLayoutManager(new LinearLayoutManager(getContext()));
    binding.itemList.setHasFixedSize(false);
    final DividerItemDecoration itemDecoration =
        new DividerItemDecoration(getContext(), R.drawable.line_divider);
    binding.itemList.addItemDecoration(itemDecoration);

    itemAdapter.addAll(items);
    itemAdapter.notifyDataSetChanged();

    binding.next.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Reads the adapter's selectedKeys; an empty selection shows an error and posts nothing.
        Set<Long> itemIds = itemAdapter.selectedKeys;
        if (itemIds.size() == 0) {
          showErrorDialog(getString(R.string.error_no_item_selected), null);
          return;
        }

        Bundle args = new Bundle();
        // Copies the boxed keys into a primitive array for putLongArray, in the set's iteration
        // order; for example, keys {3, 9} become a two-element array.
        long[] itemIdArray = new long[itemIds.size()];
        int i = 0;
        for (Long key : itemIds) {
          itemIdArray[i++] = key;
        }
        args.putLongArray("key_item_ids", itemIdArray);
        // ReturnItemWithShipmentFragment reads key_item_ids from arguments like these; the event's
        // handler decides the navigation.
        eventBus.post(new ChangedFragmentEvent(
            ChangedFragmentEvent.FragmentDestination.ReturnItemWithShipment, args));
      }
    });

    return binding.getRoot();
  }

  @Override
  public void onStart() {
    // Registration follows start and stop, so return-status events posted while stopped are not
    // delivered to this fragment.
    super.onStart();
    eventBus.register(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    eventBus.unregister(this);
  }

  /**
   * Builds a new list of the items whose isReturned is false, keeping their order; an empty input
   * gives an empty list.
   */
  public final List<Item> filterUnreturned(List<Item> itemList) {
    ArrayList<Item> filtered = new ArrayList<>();
    for (Item item: itemList) {
      if (!item.isReturned()) {
        filtered.add(item);
      }
    }
    return filtered;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(UpdateItemReturnedStatusJob.UpdatedItemReturnedStatusEvent event) {
    // Dismisses the progress dialog for either outcome; success calls popBackStackIfNeeded and
    // failure shows a generic error.
    DialogFragmentManager.dismissDialogFragment(getActivity(), DialogFragmentManager.DialogType.PROGRESS);
    Timber.tag("ReturnItemFragment").v("onEvent event " + event.isSuccess());
    if (event.isSuccess()) {
      popBackStackIfNeeded();
    } else {
      showErrorDialog(getString(R.string.error_unexpected), null);
    }
  }
}
