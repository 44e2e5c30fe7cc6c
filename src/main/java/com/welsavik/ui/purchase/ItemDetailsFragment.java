/*
 * Shows one stored purchase item, read by id from the local database along with its order,
 * merchant, shipment and linked e-mail records, and offers edit, delete, return, call, receipt and
 * order-details actions. onCreate reads the item id from the arguments, builds the App Indexing
 * client and registers on the event bus. onCreateView binds the views and calls showItem, which
 * rebuilds the whole screen from the database. Most subscribed job events re-run showItem so the
 * screen follows background changes; when the item or its order is gone, showItem pops the
 * fragment instead. The App Indexing view action started in showItem is ended in onStop under the
 * same per-item URI and title.
 */
package com.welsavik.ui.purchase;

import timber.log.Timber;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import app.dao.ItemPriceDropDao;
import app.auth.link.IntentFactory;
import app.slice.order.OrderHelper;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.welsavik.R;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.Merchant;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.PriceDrop;
import com.welsavik.common.model.Shipment;
import com.welsavik.common.ui.utils.ActivityHelper;
import com.welsavik.common.ui.utils.BaseIntentFactory;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.common.utils.Utilities;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.network.controller.ItemController;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.job.item.CreateItemJob;
import com.welsavik.network.job.item.UpdateItemImageJob;
import com.welsavik.network.job.item.UpdateItemJob;
import com.welsavik.network.job.item.UpdateItemReturnedStatusJob;
import com.welsavik.network.job.order.DeleteOrderJob;
import com.welsavik.network.job.order.UpdateOrderJob;
import com.welsavik.network.job.shipment.DeleteShipmentJob;
import com.welsavik.network.job.shipment.UpdateShipmentJob;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.common.base.BaseFragment;
import com.welsavik.ui.details.ReturnItemActivity;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Show and edit details for an item purchase.
 */
public class ItemDetailsFragment extends BaseFragment {

  public TextView merchantView;
  public TextView priceAndQuantityView;
  public TextView orderNumberView;
  public TextView purchaseDateView;
  public TextView returnByView;
  public TextView categoryView;
  public TextView typeView;
  public TextView descriptionView;
  public ImageView imageView;
  @Inject public ItemController itemController;

  public View emailReceiptView;
  public View checkPriceView;
  public View orderDetailsView;
  public View returnItemView;
  public View returnedView;
  public View contactServiceView;

  private static final String PARAM_ITEM_ID = "key_item_id";

  /**
   * Key of the displayed item, read from the arguments in onCreate and replaced when a
   * CreatedItemEvent succeeds; every database read in this class uses it.
   */
  public Long itemId;
  public GoogleApiClient apiClient;
  /**
   * Static, so all instances share it; showItem builds it from the merchant name and description,
   * and onStop reuses it to end the action that showItem started.
   */
  public static String appIndexTitle = "";
  /**
   * Base deep-link URI; the item key is appended as a final path segment for each App Indexing
   * action.
   */
  public Uri appIndexUri;
  /**
   * Static bitmap for the shared-element image; showItem uses it only when sharedImageItemId
   * equals itemId, then clears both, and onStop drops it.
   */
  public static Bitmap sharedImage;
  public static long sharedImageItemId;

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Shared-element transition name for the image; the postponed enter transition is resumed by
    // the pre-draw listener set in onCreateView.
    ActivityHelper.setTransitionName(imageView, "itemDetails:image");
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ((BaseActivity) getActivity()).activityComponent.inject(this);
    setHasOptionsMenu(true);

    // Bundle.getLong yields 0 when the key is absent.
    itemId = getArguments().getLong(PARAM_ITEM_ID);

    apiClient = new GoogleApiClient.Builder(getActivity()).addApi(AppIndex.API).build();
    appIndexUri = Uri.parse("android-app://" + getContext().getApplicationContext()
        .getPackageName() + "/slice/item_details/");

    // Paired with the unregister in onDestroy; EventBus rejects a second register of the same
    // subscriber.
    eventBus.register(this);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.item_details, menu);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_item_details, container, false);
    descriptionView = (TextView) view.findViewById(R.id.item_detail_description);
    merchantView = (TextView) view.findViewById(R.id.merchant);
    priceAndQuantityView = (TextView) view.findViewById(R.id.price_and_quantity);
    orderNumberView = (TextView) view.findViewById(R.id.item_details_order_number);
    purchaseDateView = (TextView) view.findViewById(R.id.item_details_purchase_date);
    returnByView = (TextView) view.findViewById(R.id.item_details_return_by);
    categoryView = (TextView) view.findViewById(R.id.item_details_category);
    typeView = (TextView) view.findViewById(R.id.item_details_type);
    orderDetailsView = view.findViewById(R.id.view_order_details);
    returnedView = view.findViewById(R.id.returned);
    imageView = (ImageView) view.findViewById(R.id.item_details_image);
    contactServiceView = view.findViewById(R.id.contact_customer_service);

    checkPriceView = view.findViewById(R.id.check_price);

    returnItemView = view.findViewById(R.id.return_item);
    emailReceiptView = view.findViewById(R.id.view_email_receipt);

    // Open the item when its image is clicked
    View imageContainer = view.findViewById(R.id.item_details_image_container);
    imageContainer.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The item is reloaded from the database on each click, so the intent gets its current
        // state.
        Item item = getItem();
        startActivity(IntentFactory.createChangeImageIntent(getContext(), item, null));
      }
    });

    final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
    // One-shot listener: on the first pre-draw it removes itself and resumes the activity's
    // postponed enter transition, so the shared image animates only once the layout is measured.
    viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override public boolean onPreDraw() {
        // The observer captured above can be dead by now; then the listener is removed through the
        // view's current observer instead.
        if (!viewTreeObserver.isAlive()) {
          view.getViewTreeObserver().removeOnPreDrawListener(this);
        } else {
          viewTreeObserver.removeOnPreDrawListener(this);
        }
        getActivity().startPostponedEnterTransition();
        // Returning true lets this frame draw.
        return true;
      }
    });

    // Views must be bound above before showItem fills them.
    showItem();
    return view;
  }

  @Override public void onDestroy() {
    super.onDestroy();
    eventBus.unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(
      UpdateItemReturnedStatusJob.UpdatedItemReturnedStatusEvent event) {
    Timber.tag("ItemDetailsFragment").v("onEvent UpdateItemReturnedStatusEvent " + event.isSuccess());
    // Only a successful status change refreshes; failures leave the screen as it is.
    if (event.isSuccess()) {
      showItem();
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // Menu actions need the item; when it no longer exists nothing is handled and false is
    // returned.
    Item i = getItem();
    if (i != null) {
      switch (item.getItemId()) {
        case R.id.mnuEdit:
          Activity activity = getActivity();
          Bundle arguments = new Bundle();
          // The edit screen receives the key under the same argument name this fragment reads.
          arguments.putLong(PARAM_ITEM_ID, i.getKey());
          Intent intent = new Intent(activity, EditItemActivity.class);
          intent.putExtras(arguments);
          activity.startActivity(intent);
          break;
        case R.id.mnuDelete:
          // Delete the item and its price drop
          i.setDeleted(true);
          // Marked deleted locally first, then deletion is requested through the controller;
          // showItem treats isDeleted as gone.
          database.itemDao.saveItem(i);
          itemController.deleteItem(i);

          // The price drop is looked up by item key; its deleted flag is written back by upsert
          // keyed by its href before the controller request.
          PriceDrop priceDrop =
              database.itemPriceDropDao.getPriceDropByItemId(i.getKey(), database.merchantDao);
          if (priceDrop != null) {
            priceDrop.setDeleted(true);
            ItemPriceDropDao dao = database.itemPriceDropDao;
            ContentValues cv = dao.toContentValues(priceDrop);
            dao.upsert(priceDrop.getHref(), cv);
            itemController.deletePriceDrop(priceDrop);
          }
          // Closes the host activity once deletion is issued; returning true marks the menu event
          // consumed.
          getActivity().finish();
          return true;
      }
    }
    return false;
  }

  @Override public void onResume() {
    super.onResume();
  }

  @Override public void onStart() {
    super.onStart();
    if (apiClient != null) {
      // Connected here and disconnected in onStop, so App Indexing calls happen only between the
      // two.
      apiClient.connect();
    }
  }

  @Override public void onStop() {
    super.onStop();
    // Drops any unused shared bitmap so the static field does not keep it past this screen.
    sharedImage = null;
    if (apiClient != null) {
      Item item = getItem();
      if (item != null) {
        // Rebuilds the same per-item URI and title that showItem used, so end refers to the action
        // started there.
        Uri appIndexUri =
            this.appIndexUri.buildUpon().appendPath(item.getKey() + "").build();
        Action viewAction = Action.newAction("http://schema.org/ViewAction", appIndexTitle,
            appIndexUri);
        AppIndex.AppIndexApi.end(apiClient, viewAction);
      }
      // Disconnects after end has been issued for the current item.
      apiClient.disconnect();
    }
  }

  /**
   * Reads the item fresh on every call, with its category, using the default query; returns null
   * when missing, which showItem and onOptionsItemSelected check.
   */
  public final Item getItem() {
    return database.itemDao
        .getItem(itemId, database.categoryDao, database.applicationDao.createDefaultQuery());
  }

  /**
   * Rebuilds every view and click listener from database state for itemId; since it runs again on
   * each refresh event, each visibility branch sets both VISIBLE and GONE.
   */
  public final void showItem() {

    Item item = getItem();

    Order order = null;
    if (item != null) {
      // The order is loaded from its own table by the key the item references; a null result
      // closes the screen below.
      Long orderId = item.getOrder().getKey();
      order = database.getOrderDao().getOrder(orderId);
    }

    Timber.tag("ItemDetailsFragment").v("showItem " + itemId + "/" + item);

    // If the service item on which this fragment depends is no longer available,
    // close the fragment.
    if (item == null || item.isDeleted() || order == null) {
      // Force the fragment to exit.
      popBackStackIfNeeded();

      // If the args indicate that we should call finish on the activity, honor that.
      Bundle args = getArguments();
      // Set by a caller that wants the whole activity closed, not just the fragment popped; false
      // when absent.
      if (args != null && args.getBoolean("key_dismiss_activity_on_finish", false)) {
        getActivity().finish();
      }

      return;
    }

    // E-mail ids linked to this item; a non-empty list shows the receipt action further down.
    List<Long> linkedShipmentIds = database.itemToEmailsDao.getEmailIds(itemId);

    // Get the display name of the merchant.
    Long merchantId = (order.getMerchant() != null) ? order.getMerchant().getKey() : null;
    Merchant merchant = (merchantId != null) ? database.merchantDao.getMerchant(merchantId) : null;
    String merchantName = OrderHelper.getMerchantName(getContext(), order, merchant);

    final String price = Utilities.formatPrice(item.getPrice());
    Integer itemQuantity = item.getQuantity();
    // The quantity prefix appears only above 1: quantity 3 gives format_qty filled with "3", a
    // space, then the formatted price; null or 1 shows the price alone.
    String priceAndQuantityString = (itemQuantity != null && itemQuantity > 1)
        ? String.format(getContext().getString(R.string.format_qty), "" + item.getQuantity()) + " " + price
        : price;

    merchantView.setText(merchantName);
    priceAndQuantityView.setText(priceAndQuantityString);

    Timber.tag("ItemDetailsFragment").v("item image url " + item.getImageUrl());

    // A handed-over bitmap is used once: with itemId 42 and sharedImageItemId 42 it is shown and
    // the id resets to 0, so later refreshes load from the URL.
    if (sharedImageItemId == itemId) {
      imageView.setImageBitmap(sharedImage);
      sharedImageItemId = 0;
      sharedImage = null;
    } else {
      UIHelper.renderItemImage(getContext(), picasso, item.getImageUrl(), imageView,
          R.drawable.noimage);
    }

    // Get the various viewable data elements for the item.
    String purchaseDateString = order.getOrderDate();
    String returnBy = item.getReturnByDate();
    String category = item.getCategory().getName();

    String description =
        OrderHelper.getItemDescription(getActivity(), item, order, merchant, getString(R.string.unsupported_merchant));
    // Falls back to item_unknown when no description can be built.
    if (description != null) {
      descriptionView.setText(description);
    } else {
      descriptionView.setText(getString(R.string.item_unknown));
    }

    orderNumberView.setText(UIHelper.getOrderNumber(getActivity(), order));

    // A missing date and one that fails to parse both show not_available; the ParseException is
    // swallowed.
    if (purchaseDateString != null) {

      Date purchaseDate = null;
      try {
        purchaseDate = DateUtils.parse(purchaseDateString);
      } catch (ParseException ignored) {
      }

      if (purchaseDate != null) {
        purchaseDateView.setText(DateUtils.getLongDate(getActivity(), purchaseDate, false));
      } else {
        purchaseDateView.setText(getString(R.string.not_available));
      }
    } else {
      purchaseDateView.setText(getString(R.string.not_available));
    }

    if (returnBy != null) {
      // The return-by date is shown as stored, without parsing.
      returnByView.setText(returnBy);
    } else {
      returnByView.setText(getString(R.string.not_available));
    }

    if (category != null) {
      categoryView.setText(category);
    } else {
      categoryView.setText(getString(R.string.not_available));
    }

    typeView.setText(OrderHelper.getPurchaseTypeName(order, database));

    // Only enable the call view when the merchant has a usable phone number.
    boolean callNumberViewEnabled = false;
    String phoneNumber = null;
    if (merchant != null) {
      phoneNumber = merchant.getServicePhoneNumber();
      if (!TextUtils.isEmpty(phoneNumber)) {
        // Skip values that are e-mail addresses or links rather than phone numbers.
        if (!phoneNumber.contains("@") && !phoneNumber.contains("http")) {
          callNumberViewEnabled = true;
        }
      }
    }

    if (callNumberViewEnabled) {
      // Copied into a final local so the click listener can capture it.
      final String number = phoneNumber;
      contactServiceView.setVisibility(View.VISIBLE);
      contactServiceView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Any failure building or starting the call intent is ignored, so the tap does nothing.
          try {
            Intent intent = BaseIntentFactory.createPhoneCallIntent(number);
            startActivity(intent);
          } catch (Exception ignored) {
          }
        }
      });
    } else {
      contactServiceView.setVisibility(View.GONE);
    }

    // Set item return visibility
    Shipment shipment = null;
    // A returned item never shows the return link; otherwise an unreturned shipment decides (shown
    // while neither received nor returned), and without one the order's purchase type key decides,
    // shown only for 2, 5, 10 and 15.
    Boolean showReturnLink = null;
    if (!item.isReturned()) {
      shipment = database.shipmentItemDao.findUnreturnedShipment(itemId, database.shipmentDao);
      if (shipment != null) {
        showReturnLink = (!shipment.isReceived() && !shipment.isReturned());
      } else {
        int typeIndex = (int) order.getPurchaseType().getKey();
        switch (typeIndex) {
          case 2:
          case 10:
          case 5:
          case 15:
            showReturnLink = true;
            break;
          default:
            showReturnLink = false;
            break;
        }
      }

      // Both paths above assign showReturnLink, so unboxing it here does not meet null.
      if (showReturnLink) {
        returnItemView.setVisibility(View.VISIBLE);
        returnItemView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            AmplitudeHelper.EventProperties properties = new AmplitudeHelper.EventProperties();
            properties.set("Location", "Item Details");
            // The analytics event is sent before the return screen opens.
            amplitudeHelper.trackEventWithProperties("Return Item Started", properties);

            Context context = getContext();
            // Read from the field at click time, so it reflects any itemId change made after the
            // listener was set.
            long itemId = ItemDetailsFragment.this.itemId;
            Bundle arguments = new Bundle();
            arguments.putLong(PARAM_ITEM_ID, itemId);
            Intent intent = new Intent(context, ReturnItemActivity.class);
            intent.putExtras(arguments);
            context.startActivity(intent);
          }
        });
      } else {
        returnItemView.setVisibility(View.GONE);
      }
    } else {
      returnItemView.setVisibility(View.GONE);
    }

    returnedView.setVisibility(item.isReturned() ? View.VISIBLE : View.GONE);

    boolean emailReceiptEnabled = false;
    if (linkedShipmentIds.size() > 0) {
      emailReceiptView.setVisibility(View.VISIBLE);
      emailReceiptView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          Context context = getActivity();
          long itemId = ItemDetailsFragment.this.itemId;
          Bundle arguments = new Bundle();
          arguments.putLong(PARAM_ITEM_ID, itemId);
          context.startActivity(IntentFactory.createReceiptIntent(context, arguments));
        }
      });

      emailReceiptEnabled = true;
    }

    if (!emailReceiptEnabled) {
      emailReceiptView.setVisibility(View.GONE);
    }

    // The check-price view is hidden on every pass.
    checkPriceView.setVisibility(View.GONE);

    // Captures the order loaded in this pass; the next showItem installs a new listener with the
    // newer order.
    final Order clickedOrder = order;
    orderDetailsView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        BaseActivity activity = (BaseActivity) getActivity();
        IntentFactory.openOrderDetails(activity, eventBus, false, clickedOrder.getKey(), null, null);
      }
    });

    // App Indexing runs only when the host is ItemDetailsActivity.
    if (getActivity() instanceof ItemDetailsActivity) {
      // Give Google App Indexer the title of the Item to help with search info
      appIndexTitle = "";
      if (!getString(R.string.unsupported_merchant).equals(merchantName)) {
        appIndexTitle = merchantName;
      }
      if (!TextUtils.isEmpty(description)) {
        if (!TextUtils.isEmpty(appIndexTitle)) {
          appIndexTitle += "-";
        }
        appIndexTitle += description;
      }
      if (!TextUtils.isEmpty(appIndexTitle)) {
        if (apiClient != null) {
          Uri appIndexUri =
              this.appIndexUri.buildUpon().appendPath(item.getKey() + "").build();
          Action viewAction = Action.newAction("http://schema.org/ViewAction", appIndexTitle,
              appIndexUri);
          // Each showItem pass with a non-empty title starts a view action; onStop ends one for
          // the current item.
          AppIndex.AppIndexApi.start(apiClient, viewAction);
        }
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(UpdateItemJob.UpdatedItemEvent event) {
    Timber.tag("ItemDetailsFragment").v("onEvent UpdatedItemEvent " + event.isSuccess());
    if (event.isSuccess()) {
      showItem();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(CreateItemJob.CreatedItemEvent event) {
    Timber.tag("ItemDetailsFragment").v("onEvent CreatedItemEvent " + event.isSuccess());
    if (event.isSuccess()) {
      // A successfully created item replaces itemId, so the screen switches to it.
      itemId = event.getItem().getKey();
      showItem();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(UpdateItemImageJob.UpdatedItemImageEvent event) {
    Timber.tag("ItemDetailsFragment").v("onEvent UpdatedItemImageEvent");
    // Only the image is redrawn, and only for the shown item; longValue() compares key values
    // rather than Long references.
    if (event.isSuccess() && itemId.longValue() == event.getItem().getKey()) {
      UIHelper.renderItemImage(getContext(), picasso, event.getItem().getImageUrl(),
          imageView, R.drawable.noimage);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(CheckPriceFragment.ConvertedPriceDropUIEvent event) {
    Timber.tag("ItemDetailsFragment").v("onEvent CheckPriceFragment.ConvertedPriceDropUIEvent");
    // A price drop converted to REQUESTED closes the host activity.
    if (event.priceDrop.getStatus() == PriceDrop.Status.REQUESTED) {
      getActivity().finish();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(DeleteOrderJob.DeletedOrderEvent event) {
    // Only events with status Run refresh; showItem closes the screen if the order is now gone.
    if (event.getStatus() == BaseJob.Status.Run) {
      showItem();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(UpdateOrderJob.UpdatedOrderEvent event) {
    if (event.getStatus() == BaseJob.Status.Run) {
      showItem();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(DeleteShipmentJob.DeletedShipmentEvent event) {
    if (event.getStatus() == BaseJob.Status.Run) {
      showItem();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(UpdateShipmentJob.UpdatedShipmentEvent event) {
    if (event.getStatus() == BaseJob.Status.Run) {
      showItem();
    }
  }
}
