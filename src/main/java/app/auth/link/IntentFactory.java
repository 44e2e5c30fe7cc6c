package app.auth.link;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import app.di.AppDependencies;
import app.di.AppModule;
import app.di.DependencyProvider;

import com.welsavik.amazon.ui.AmazonLinkingActivity;
import com.welsavik.auth.ViewAction;
import com.welsavik.common.model.Href;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.ItemWrapper;
import com.welsavik.common.model.Mailbox;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.Provider;
import com.welsavik.common.ui.event.ChangedFragmentEvent;
import com.welsavik.common.ui.event.ViewActionEvent;
import com.welsavik.database.dao.ProviderDao;
import com.welsavik.ui.deal.DealsActivity;
import com.welsavik.ui.details.AddShipmentActivity;
import com.welsavik.ui.details.ChangeImageActivity;
import com.welsavik.ui.details.EditOrderActivity;
import com.welsavik.ui.details.OrderDetailsActivity;
import com.welsavik.ui.details.PopupReceiptActivity;
import com.welsavik.ui.details.ShipmentDetailsActivity;
import com.welsavik.ui.linkinbox.LinkInboxActivity;
import com.welsavik.ui.purchase.AddItemActivity;
import com.welsavik.ui.purchase.ItemDetailsActivity;
import com.welsavik.ui.shipment.ShipmentsActivity;
import com.welsavik.ui.splash.SplashActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * One method per screen or action that the app opens from more than one place, and the holder of
 * the auth screens' graph (appEnvironment, getComponent).
 */
public final class IntentFactory {

  /**
   * Set by SliceApplication before any auth screen is created.
   */
  public static AppDependencies appEnvironment;
  private static DependencyProvider component;
  private static AppDependencies componentEnvironment;

  private IntentFactory() {
  }

  /**
   * The auth screens' graph, built on first use from appEnvironment (again when the application sets another).
   */
  public static synchronized DependencyProvider getComponent() {
    if (component == null || componentEnvironment != appEnvironment) {
      component = new DependencyProvider(new AppModule(appEnvironment));
      componentEnvironment = appEnvironment;
    }
    return component;
  }

  // ---------------------------------------------------------------- start and home

  /**
   * The launcher screen (tour and sign-up) in a new task: the signed-out start.
   */
  public static Intent createSplashIntent(Context context) {
    Intent intent = new Intent(context, SplashActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    return intent;
  }

  /**
   * The home screen (shipments).
   */
  public static Intent createHomeIntent(Context context) {
    Intent intent = new Intent(context, ShipmentsActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    return intent;
  }

  /**
   * The home screen with extras; newTask for a start from outside an activity (a notification).
   */
  public static Intent createHomeIntent(Context context, boolean newTask, Bundle extras) {
    Intent intent = createHomeIntent(context);
    if (newTask) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    if (extras != null) {
      intent.putExtras(extras);
    }
    return intent;
  }

  // ---------------------------------------------------------------- linking

  /**
   * Link a mailbox.
   */
  public static Intent createLinkInboxIntent(Context context) {
    return new Intent(context, LinkInboxActivity.class);
  }

  /**
   * Link the retailer account. Extras: key_page_source, key_email, key_fix_amazon.
   */
  public static Intent createLinkAmazonIntent(Context context, Bundle extras) {
    return createLinkAmazonIntent(context, false, extras);
  }

  public static Intent createLinkAmazonIntent(Context context, boolean newTask, Bundle extras) {
    Intent intent = new Intent(context, AmazonLinkingActivity.class);
    if (newTask) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    if (extras != null) {
      intent.putExtras(extras);
    }
    return intent;
  }

  /**
   * Opens the link screen of a provider: the password screen for password providers, else the
   * OpenID screen. action is "ACTION_LINK" or "ACTION_EDIT"; mailbox may be null.
   */
  public static void openLinkFlow(Provider provider, String action, Mailbox mailbox, String email,
      EventBus eventBus) {
    Bundle bundle = new Bundle();
    bundle.putString("key_action", action);
    bundle.putString("key_email", email);
    bundle.putSerializable("key_provider", provider);
    bundle.putSerializable("key_mailbox", mailbox);
    ViewAction viewAction = provider != null && provider.isPasswordBased()
        ? ViewAction.OPEN_LINK_INBOX_PASSWORD : ViewAction.OPEN_OPENID;
    eventBus.post(new ViewActionEvent(viewAction.name(), bundle));
  }

  /**
   * Re-links a mailbox whose login failed, through its provider's link screen.
   */
  public static void fixMailbox(Mailbox mailbox, ProviderDao providerDao, EventBus eventBus) {
    Provider provider = null;
    Href href = mailbox.getProvider();
    if (href != null && href.getHref() != null) {
      for (Provider candidate : providerDao.providers) {
        if (href.getHref().equals(candidate.getHref())) {
          provider = candidate;
          break;
        }
      }
    }
    openLinkFlow(provider, "ACTION_EDIT", mailbox, mailbox.getEmail(), eventBus);
  }

  // ---------------------------------------------------------------- screens

  public static Intent createDealsIntent(Context context) {
    return new Intent(context, DealsActivity.class);
  }

  /**
   * Add a shipment; order and items may be null, status is a Shipment.ShipmentStatus value.
   */
  public static Intent createAddShipmentIntent(Context context, Order order, List<Item> items,
      int shipmentStatus) {
    Intent intent = new Intent(context, AddShipmentActivity.class);
    intent.putExtra("key_order", order);
    if (items != null) {
      intent.putExtra("key_items", new ArrayList<>(items));
    }
    intent.putExtra("key_shipment_status", shipmentStatus);
    return intent;
  }

  /**
   * Add an item, or edit the given one (null adds).
   */
  public static Intent createAddItemIntent(Context context, ItemWrapper item) {
    Intent intent = new Intent(context, AddItemActivity.class);
    if (item != null) {
      intent.putExtra("key_item", (Serializable) item);
    }
    return intent;
  }

  /**
   * Pick another picture for an item, searching for searchTerm (may be null).
   */
  public static Intent createChangeImageIntent(Context context, Item item, String searchTerm) {
    Intent intent = new Intent(context, ChangeImageActivity.class);
    intent.putExtra("key_item", item);
    intent.putExtra("key_search_term", searchTerm);
    return intent;
  }

  /**
   * The receipt (email) screen. Extras: key_order_id, key_item_id or key_shipment_id.
   */
  public static Intent createReceiptIntent(Context context, Bundle extras) {
    Intent intent = new Intent(context, PopupReceiptActivity.class);
    if (extras != null) {
      intent.putExtras(extras);
    }
    return intent;
  }

  /**
   * Shares a text through the chooser.
   */
  public static Intent createShareIntent(String text) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, text);
    return Intent.createChooser(intent, null);
  }

  // ---------------------------------------------------------------- details

  /**
   * Item details. With inPlace, the host swaps its own fragment on the ChangedFragmentEvent
   * posted to eventBus; else the details screen starts (with options, which may be null).
   */
  public static void openItemDetails(AppCompatActivity activity, EventBus eventBus,
      boolean inPlace, long itemId, ActivityOptionsCompat options,
      ChangedFragmentEvent.TransitionType transition) {
    openDetails(activity, eventBus, inPlace, ChangedFragmentEvent.FragmentDestination.ItemDetails,
        ItemDetailsActivity.class, "key_item_id", itemId, options, transition);
  }

  public static void openOrderDetails(AppCompatActivity activity, EventBus eventBus,
      boolean inPlace, long orderId, ActivityOptionsCompat options,
      ChangedFragmentEvent.TransitionType transition) {
    openDetails(activity, eventBus, inPlace, ChangedFragmentEvent.FragmentDestination.OrderDetails,
        OrderDetailsActivity.class, "key_order_id", orderId, options, transition);
  }

  public static void openShipmentDetails(AppCompatActivity activity, EventBus eventBus,
      boolean inPlace, long shipmentId, ActivityOptionsCompat options,
      ChangedFragmentEvent.TransitionType transition) {
    openDetails(activity, eventBus, inPlace,
        ChangedFragmentEvent.FragmentDestination.ShipmentDetails, ShipmentDetailsActivity.class,
        "key_shipment_id", shipmentId, options, transition);
  }

  /**
   * Edit an order. The edit screen has no in-place form, so it always starts as a screen of its
   * own, whatever showCard says.
   */
  public static void openEditOrder(AppCompatActivity activity, EventBus eventBus,
      boolean showCard, long orderId, ActivityOptionsCompat options,
      ChangedFragmentEvent.TransitionType transition) {
    Intent intent = new Intent(activity, EditOrderActivity.class);
    intent.putExtra("key_order_id", orderId);
    activity.startActivity(intent, options != null ? options.toBundle() : null);
  }

  private static void openDetails(AppCompatActivity activity, EventBus eventBus, boolean inPlace,
      ChangedFragmentEvent.FragmentDestination destination, Class<?> activityClass, String key,
      long id, ActivityOptionsCompat options, ChangedFragmentEvent.TransitionType transition) {
    Bundle args = new Bundle();
    args.putLong(key, id);
    if (inPlace) {
      eventBus.post(new ChangedFragmentEvent(destination, args,
          transition != null ? transition : ChangedFragmentEvent.TransitionType.NONE));
    } else {
      Intent intent = new Intent(activity, activityClass);
      intent.putExtras(args);
      activity.startActivity(intent, options != null ? options.toBundle() : null);
    }
  }
}
