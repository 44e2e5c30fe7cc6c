package com.welsavik.common.ui.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.squareup.picasso.Picasso;
import com.welsavik.R;
import com.welsavik.common.model.Category;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.Merchant;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.PurchaseType;
import com.welsavik.common.model.Shipper;
import com.welsavik.common.utils.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small view helpers shared by the screens: keyboard, browser, spinners of names, list heights,
 * item pictures and order texts.
 */
public final class UIHelper {
  /**
   * Description the scraper gives an item found only by an email's subject and sender.
   */
  private static final Pattern MESSAGE_PATTERN =
      Pattern.compile("^Message with subject: '(.*)' from: '(.*)'$");

  private UIHelper() {
  }

  // ---------------------------------------------------------------- keyboard

  public static void hideKeyboard(Context context, IBinder windowToken) {
    if (context == null || windowToken == null) {
      return;
    }
    InputMethodManager imm =
        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.hideSoftInputFromWindow(windowToken, 0);
    }
  }

  /**
   * Hides the keyboard of the activity's focused view (or of its window).
   */
  public static void hideKeyboard(Activity activity) {
    if (activity == null) {
      return;
    }
    View view = activity.getCurrentFocus();
    if (view == null) {
      view = activity.getWindow().getDecorView();
    }
    hideKeyboard(activity, view.getWindowToken());
  }

  public static void showKeyboard(Activity activity) {
    if (activity == null) {
      return;
    }
    InputMethodManager imm =
        (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
  }

  // ---------------------------------------------------------------- browser

  /**
   * Opens the url in the browser; nothing happens when no app can show it.
   */
  public static void startBrowserActivity(Activity activity, String url) {
    if (activity == null || TextUtils.isEmpty(url)) {
      return;
    }
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    try {
      activity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      // no browser
    }
  }

  // ---------------------------------------------------------------- lists

  /**
   * Gives a list view inside a scroll view the height of all its rows, so it does not scroll by
   * itself.
   */
  public static void setListViewHeightBasedOnChildren(ListView listView) {
    ListAdapter adapter = listView.getAdapter();
    if (adapter == null) {
      return;
    }
    int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
    int totalHeight = 0;
    for (int i = 0; i < adapter.getCount(); i++) {
      View item = adapter.getView(i, null, listView);
      item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
      totalHeight += item.getMeasuredHeight();
    }
    ViewGroup.LayoutParams params = listView.getLayoutParams();
    params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
    listView.setLayoutParams(params);
    listView.requestLayout();
  }

  // ---------------------------------------------------------------- spinners

  /**
   * Fills the spinner with the names and selects the one equal to selected, if any.
   */
  private static void populateSpinner(Context context, Spinner spinner, String selected,
      List<String> names) {
    ArrayAdapter<String> adapter =
        new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, names);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(adapter);
    if (selected != null) {
      int position = names.indexOf(selected);
      if (position >= 0) {
        spinner.setSelection(position);
      }
    }
  }

  public static void populateCategorySpinner(Context context, Spinner spinner, String selected,
      List<Category> categories) {
    List<String> names = new ArrayList<>();
    for (Category category : categories) {
      names.add(category.getName());
    }
    populateSpinner(context, spinner, selected, names);
  }

  public static void populatePurchaseTypeSpinner(Context context, Spinner spinner, String selected,
      List<PurchaseType> purchaseTypes) {
    List<String> names = new ArrayList<>();
    for (PurchaseType purchaseType : purchaseTypes) {
      names.add(purchaseType.getName());
    }
    populateSpinner(context, spinner, selected, names);
  }

  public static void populateShipperSpinner(Context context, Spinner spinner, String selected,
      List<Shipper> shippers) {
    List<String> names = new ArrayList<>();
    for (Shipper shipper : shippers) {
      names.add(shipper.getName());
    }
    populateSpinner(context, spinner, selected, names);
  }

  public static void populateItemShipmentStatusSpinner(Context context, Spinner spinner,
      String selected, String[] statuses) {
    List<String> names = new ArrayList<>();
    for (String status : statuses) {
      names.add(status);
    }
    populateSpinner(context, spinner, selected, names);
  }

  /**
   * The statuses of R.array.shipment_status_array.
   */
  public static void populateShipmentStatusSpinner(Context context, Spinner spinner,
      String selected) {
    populateItemShipmentStatusSpinner(context, spinner, selected,
        context.getResources().getStringArray(R.array.shipment_status_array));
  }

  /**
   * Selects the carrier whose tracking numbers look like trackingNumber, when the spinner lists
   * it: 1Z... is UPS; 12, 15, 20 or 22 digits FedEx; 20-22 digits starting 9 or 26-34 digits,
   * or two letters, nine digits and US, USPS; ten digits DHL.
   */
  public static void selectShipperSpinnerByTrackingNumber(Spinner spinner, String trackingNumber) {
    if (spinner == null || spinner.getAdapter() == null || TextUtils.isEmpty(trackingNumber)) {
      return;
    }
    String number = trackingNumber.replace(" ", "").toUpperCase();
    String carrier = null;
    if (number.matches("1Z[0-9A-Z]{16}")) {
      carrier = "UPS";
    } else if (number.matches("9[0-9]{19,21}") || number.matches("[0-9]{26,34}")
        || number.matches("[A-Z]{2}[0-9]{9}US")) {
      carrier = "USPS";
    } else if (number.matches("[0-9]{12}|[0-9]{15}|[0-9]{20}|[0-9]{22}")) {
      carrier = "FedEx";
    } else if (number.matches("[0-9]{10}")) {
      carrier = "DHL";
    }
    if (carrier == null) {
      return;
    }
    for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
      Object entry = spinner.getAdapter().getItem(i);
      if (entry != null && entry.toString().toUpperCase().startsWith(carrier.toUpperCase())) {
        spinner.setSelection(i);
        return;
      }
    }
  }

  // ---------------------------------------------------------------- pictures

  /**
   * Loads the item's picture into the view, showing placeholderRes while it loads, when it fails
   * and when there is no url.
   */
  public static void renderItemImage(Context context, Picasso picasso, String imageUrl,
      ImageView imageView, int placeholderRes) {
    if (TextUtils.isEmpty(imageUrl)) {
      picasso.cancelRequest(imageView);
      imageView.setImageResource(placeholderRes);
      return;
    }
    picasso.load(imageUrl).placeholder(placeholderRes).error(placeholderRes).into(imageView);
  }

  // ---------------------------------------------------------------- orders

  /**
   * The order's number, or fallback when it has none.
   */
  public static String getOrderNumber(Order order, String fallback) {
    if (order == null || TextUtils.isEmpty(order.getOrderNumber())) {
      return fallback;
    }
    return order.getOrderNumber();
  }

  /**
   * The order's number, or an empty text when it has none.
   */
  public static String getOrderNumber(Context context, Order order) {
    return getOrderNumber(order, "");
  }

  /**
   * For an order of no supported merchant: the sender's display name (or mail sub-domain) of the
   * first item that the scraper named after an email's subject and sender; else null.
   */
  public static String extractUnsupportedMerchantName(Order order) {
    if (order == null) {
      return null;
    }
    Merchant merchant = order.getMerchant();
    if (merchant != null && merchant.getKey() != Merchant.UNSUPPORTED_MERCHANT_ID) {
      return null;
    }
    List<Item> items = order.getItems();
    if (items == null) {
      return null;
    }
    for (Item item : items) {
      String description = item.getDescription();
      if (description == null) {
        continue;
      }
      Matcher matcher = MESSAGE_PATTERN.matcher(description);
      if (matcher.matches()) {
        String email = matcher.group(2);
        String name = Utilities.getDisplayNameOfEmail(email);
        if (TextUtils.isEmpty(name)) {
          name = Utilities.getSubDomainOfEmail(email);
        }
        if (!TextUtils.isEmpty(name)) {
          return name;
        }
      }
    }
    return null;
  }
}
