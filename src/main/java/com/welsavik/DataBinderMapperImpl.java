/*
 * Resolves layout resource ids and view tags to the binding classes for the 37 layouts listed
 * here. getDataBinder first turns a layout id into a local index from 1 to 37 through
 * layoutIdIndex. It then checks the root view's tag against the expected "layout/<name>_0" string
 * before it builds the binding. getLayoutId goes the other way, from tag to layout id, through
 * LayoutIdMap, and BrIdNames turns bindable ids back into names. collectDependencies lists the
 * mappers of other modules, so the runtime can also consult them for ids that are not listed here;
 * all three tables are static and filled once when the class loads.
 */
package com.welsavik;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.binding.BubbleLayoutBinding;
import app.ui.binding.CarrierSpinnerBinding;
import app.ui.binding.CardBindingImpl;
import app.ui.binding.DescriptionEditBinding;
import app.ui.binding.EmptyLinearBinding;
import app.ui.binding.ItemLinkBinding;
import app.ui.binding.MerchantBindingImpl;
import app.ui.binding.MerchantCardBinding;
import app.ui.binding.PiggyBindingImpl;
import app.ui.binding.ProductCardImplBinding;
import app.ui.binding.PurchaseHelpBinding;
import app.ui.binding.RootContainerBinding;
import app.ui.binding.SavingsCardBindingImpl;
import app.ui.binding.SingleImageBinding;
import app.ui.binding.SliceCardBindingImpl;
import app.ui.binding.TextBindingImpl;
import app.ui.binding.TextPairBindingImpl;
import app.ui.binding.TrackingNumberBinding;

import com.welsavik.databinding.FragmentBootstrapBindingImpl;
import com.welsavik.databinding.FragmentDealsBindingImpl;
import com.welsavik.databinding.FragmentDealsContentBindingImpl;
import com.welsavik.databinding.FragmentManageMyDataBindingImpl;
import com.welsavik.databinding.FragmentOrdersBindingImpl;
import com.welsavik.databinding.FragmentOrdersContentBindingImpl;
import com.welsavik.databinding.FragmentPriceDropsBindingImpl;
import com.welsavik.databinding.FragmentPriceDropsContentBindingImpl;
import com.welsavik.databinding.FragmentPurchasesBindingImpl;
import com.welsavik.databinding.FragmentPurchasesContentBindingImpl;
import com.welsavik.databinding.FragmentPurchasesSearchBindingImpl;
import com.welsavik.databinding.FragmentPurchasesSearchContentBindingImpl;
import com.welsavik.databinding.FragmentReturnItemBindingImpl;
import com.welsavik.databinding.FragmentReturnItemWithShipmentBindingImpl;
import com.welsavik.databinding.FragmentSettingsBindingImpl;
import com.welsavik.databinding.FragmentShipmentsBindingImpl;
import com.welsavik.databinding.FragmentShipmentsContentBindingImpl;
import com.welsavik.databinding.FragmentTrackingBindingImpl;
import com.welsavik.databinding.FragmentTrackingContentBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A new layout has to be added in three places that must agree: layoutIdIndex, the switch in
 * getDataBinder and LayoutIdMap. The index put in the first must equal the case label in the
 * second, and the tag literal in the switch must equal the key in the third.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Maps each R.layout id to a dense index from 1 to 37 that serves as the switch key.
   * SparseIntArray.get returns 0 for a key that was never put, so 0 means the layout is not one of
   * these and is never used as an index.
   */
  public static final SparseIntArray layoutIdIndex;
  
  static {
    // Sized for exactly the 37 entries put below.
    layoutIdIndex = new SparseIntArray(37);
    // The indexes follow the alphabetical order of the layout names. The number only has to match
    // its case label, not the value of the resource id.
    layoutIdIndex.put(R.layout.activity_simplepane2, 1);
    layoutIdIndex.put(R.layout.bootstrap_empty_purchase, 2);
    layoutIdIndex.put(R.layout.bootstrap_shopping_box, 3);
    layoutIdIndex.put(R.layout.carrier, 4);
    layoutIdIndex.put(R.layout.deals_list_item, 5);
    layoutIdIndex.put(R.layout.deals_merchant, 6);
    layoutIdIndex.put(R.layout.dialog_auto_refund_legal_message, 7);
    layoutIdIndex.put(R.layout.dialog_turn_on_auto_refund, 8);
    layoutIdIndex.put(R.layout.fragment_bootstrap, 9);
    layoutIdIndex.put(R.layout.fragment_deals, 10);
    layoutIdIndex.put(R.layout.fragment_deals_content, 11);
    layoutIdIndex.put(R.layout.fragment_manage_my_data, 12);
    layoutIdIndex.put(R.layout.fragment_orders, 13);
    layoutIdIndex.put(R.layout.fragment_orders_content, 14);
    layoutIdIndex.put(R.layout.fragment_price_drops, 15);
    layoutIdIndex.put(R.layout.fragment_price_drops_content, 16);
    layoutIdIndex.put(R.layout.fragment_purchases, 17);
    layoutIdIndex.put(R.layout.fragment_purchases_content, 18);
    layoutIdIndex.put(R.layout.fragment_purchases_search, 19);
    layoutIdIndex.put(R.layout.fragment_purchases_search_content, 20);
    layoutIdIndex.put(R.layout.fragment_return_item, 21);
    layoutIdIndex.put(R.layout.fragment_return_item_with_shipment, 22);
    layoutIdIndex.put(R.layout.fragment_settings, 23);
    layoutIdIndex.put(R.layout.fragment_shipments, 24);
    layoutIdIndex.put(R.layout.fragment_shipments_content, 25);
    layoutIdIndex.put(R.layout.fragment_tracking, 26);
    layoutIdIndex.put(R.layout.fragment_tracking_content, 27);
    layoutIdIndex.put(R.layout.orders_list_amazon_item, 28);
    layoutIdIndex.put(R.layout.orders_list_item, 29);
    layoutIdIndex.put(R.layout.price_drop_list_item, 30);
    layoutIdIndex.put(R.layout.purchases_list_header, 31);
    layoutIdIndex.put(R.layout.purchases_list_item, 32);
    layoutIdIndex.put(R.layout.shipment_description, 33);
    layoutIdIndex.put(R.layout.shipments_list_item, 34);
    layoutIdIndex.put(R.layout.tracking_list_banner, 35);
    layoutIdIndex.put(R.layout.tracking_number, 36);
    layoutIdIndex.put(R.layout.view_return_policy, 37);
  }

  /**
   * Returns a new list on each call holding five mappers: the library's base adapters mapper and
   * one mapper per module package. The list capacity of 5 matches the five adds. Through these
   * mappers the runtime can resolve layouts and bindable ids that are defined in those modules and
   * are not listed in this class.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(5);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.welsavik.amazon.DataBinderMapperImpl());
    result.add(new com.welsavik.auth.DataBinderMapperImpl());
    result.add(new com.welsavik.common.DataBinderMapperImpl());
    result.add(new com.welsavik.network.DataBinderMapperImpl());
    return result;
  }

  /**
   * Builds the binding for a single inflated root view. An unknown layout id returns null instead
   * of throwing. A known id with an untagged root throws RuntimeException, and a tag other than
   * the expected one throws IllegalArgumentException naming the tag it received. Example:
   * R.layout.carrier gives index 4, the tag must be "layout/carrier_0", and a
   * CarrierSpinnerBinding is returned.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    int localizedLayoutId = layoutIdIndex.get(layoutId);
    // Zero is the SparseIntArray default for ids missing from layoutIdIndex, so only the layouts
    // listed here reach the tag check and the switch.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The null check comes before any case runs, so an untagged view gets this message rather
      // than an invalid-tag one.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Binding class names do not follow the layout names, so this switch alone decides which
      // class wraps which layout. For instance, index 5 (deals_list_item) builds a
      // ProductCardImplBinding and index 37 (view_return_policy) builds an EmptyLinearBinding.
      switch(localizedLayoutId) {
        case  1: {
          // equals is called on the literal, so a tag that is not a String fails the match and
          // reaches the throw instead of causing a cast error.
          if ("layout/activity_simplepane2_0".equals(tag)) {
            return new RootContainerBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_simplepane2 is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/bootstrap_empty_purchase_0".equals(tag)) {
            return new PurchaseHelpBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for bootstrap_empty_purchase is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/bootstrap_shopping_box_0".equals(tag)) {
            return new BubbleLayoutBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for bootstrap_shopping_box is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/carrier_0".equals(tag)) {
            return new CarrierSpinnerBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for carrier is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/deals_list_item_0".equals(tag)) {
            return new ProductCardImplBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for deals_list_item is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/deals_merchant_0".equals(tag)) {
            return new MerchantBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for deals_merchant is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/dialog_auto_refund_legal_message_0".equals(tag)) {
            return new TextPairBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_auto_refund_legal_message is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/dialog_turn_on_auto_refund_0".equals(tag)) {
            return new PiggyBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_turn_on_auto_refund is invalid. Received: " + tag);
        }
        // Indexes 9 to 27 are the fragment layouts, and their binding classes come from this
        // module's databinding package. Indexes 1 to 8 and 28 to 37 use classes from
        // app.ui.binding.
        case  9: {
          if ("layout/fragment_bootstrap_0".equals(tag)) {
            return new FragmentBootstrapBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_bootstrap is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/fragment_deals_0".equals(tag)) {
            return new FragmentDealsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_deals is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/fragment_deals_content_0".equals(tag)) {
            return new FragmentDealsContentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_deals_content is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/fragment_manage_my_data_0".equals(tag)) {
            return new FragmentManageMyDataBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_manage_my_data is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout/fragment_orders_0".equals(tag)) {
            return new FragmentOrdersBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_orders is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/fragment_orders_content_0".equals(tag)) {
            return new FragmentOrdersContentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_orders_content is invalid. Received: " + tag);
        }
        case  15: {
          if ("layout/fragment_price_drops_0".equals(tag)) {
            return new FragmentPriceDropsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_price_drops is invalid. Received: " + tag);
        }
        case  16: {
          if ("layout/fragment_price_drops_content_0".equals(tag)) {
            return new FragmentPriceDropsContentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_price_drops_content is invalid. Received: " + tag);
        }
        case  17: {
          if ("layout/fragment_purchases_0".equals(tag)) {
            return new FragmentPurchasesBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_purchases is invalid. Received: " + tag);
        }
        case  18: {
          if ("layout/fragment_purchases_content_0".equals(tag)) {
            return new FragmentPurchasesContentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_purchases_content is invalid. Received: " + tag);
        }
        case  19: {
          if ("layout/fragment_purchases_search_0".equals(tag)) {
            return new FragmentPurchasesSearchBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_purchases_search is invalid. Received: " + tag);
        }
        case  20: {
          if ("layout/fragment_purchases_search_content_0".equals(tag)) {
            return new FragmentPurchasesSearchContentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_purchases_search_content is invalid. Received: " + tag);
        }
        case  21: {
          if ("layout/fragment_return_item_0".equals(tag)) {
            return new FragmentReturnItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_return_item is invalid. Received: " + tag);
        }
        case  22: {
          if ("layout/fragment_return_item_with_shipment_0".equals(tag)) {
            return new FragmentReturnItemWithShipmentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_return_item_with_shipment is invalid. Received: " + tag);
        }
        case  23: {
          if ("layout/fragment_settings_0".equals(tag)) {
            return new FragmentSettingsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_settings is invalid. Received: " + tag);
        }
        case  24: {
          if ("layout/fragment_shipments_0".equals(tag)) {
            return new FragmentShipmentsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_shipments is invalid. Received: " + tag);
        }
        case  25: {
          if ("layout/fragment_shipments_content_0".equals(tag)) {
            return new FragmentShipmentsContentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_shipments_content is invalid. Received: " + tag);
        }
        case  26: {
          if ("layout/fragment_tracking_0".equals(tag)) {
            return new FragmentTrackingBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tracking is invalid. Received: " + tag);
        }
        case  27: {
          if ("layout/fragment_tracking_content_0".equals(tag)) {
            return new FragmentTrackingContentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tracking_content is invalid. Received: " + tag);
        }
        // Indexes 28 and 29 are both order list items, but they build different card bindings:
        // CardBindingImpl here and SliceCardBindingImpl next.
        case  28: {
          if ("layout/orders_list_amazon_item_0".equals(tag)) {
            return new CardBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for orders_list_amazon_item is invalid. Received: " + tag);
        }
        case  29: {
          if ("layout/orders_list_item_0".equals(tag)) {
            return new SliceCardBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for orders_list_item is invalid. Received: " + tag);
        }
        case  30: {
          if ("layout/price_drop_list_item_0".equals(tag)) {
            return new SavingsCardBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for price_drop_list_item is invalid. Received: " + tag);
        }
        case  31: {
          if ("layout/purchases_list_header_0".equals(tag)) {
            return new TextBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for purchases_list_header is invalid. Received: " + tag);
        }
        case  32: {
          if ("layout/purchases_list_item_0".equals(tag)) {
            return new ItemLinkBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for purchases_list_item is invalid. Received: " + tag);
        }
        case  33: {
          if ("layout/shipment_description_0".equals(tag)) {
            return new DescriptionEditBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for shipment_description is invalid. Received: " + tag);
        }
        case  34: {
          if ("layout/shipments_list_item_0".equals(tag)) {
            return new MerchantCardBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for shipments_list_item is invalid. Received: " + tag);
        }
        case  35: {
          if ("layout/tracking_list_banner_0".equals(tag)) {
            return new SingleImageBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for tracking_list_banner is invalid. Received: " + tag);
        }
        case  36: {
          if ("layout/tracking_number_0".equals(tag)) {
            return new TrackingNumberBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for tracking_number is invalid. Received: " + tag);
        }
        // This is the last index. A layout appended after it needs index 38 in layoutIdIndex, a
        // new case here, a matching key in LayoutIdMap and larger initial capacities for both
        // tables.
        case  37: {
          if ("layout/view_return_policy_0".equals(tag)) {
            return new EmptyLinearBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_return_policy is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId is not in layoutIdIndex, because every case either returns or
    // throws.
    return null;
  }

  /**
   * Reverse of the switch: turns a root view tag into its R.layout id. A null tag or a tag missing
   * from LayoutIdMap yields 0, the same not-found value that layoutIdIndex uses. Example:
   * "layout/tracking_number_0" gives R.layout.tracking_number, which layoutIdIndex maps to 36.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The map holds boxed Integers, and the null test on the next line keeps an unknown tag from
    // unboxing null into a NullPointerException.
    Integer tmpVal = LayoutIdMap.tagToLayoutId.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Variant of getDataBinder for a binding that spans several root views. A null or empty array
   * returns null before views[0] is read, so the index access cannot fail.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // Only the first view's tag is inspected, and only for a layout id found in layoutIdIndex. No
    // binding is constructed in this overload: with a known id, an untagged first view throws, and
    // every other path returns null.
    int localizedLayoutId = layoutIdIndex.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Looks up the name of a bindable id in BrIdNames. SparseArray.get returns null for an id that
   * is not listed, such as 19 or -1, while id 0 gives "_all".
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = BrIdNames.names.get(localId);
    return tmpVal;
  }

  /**
   * Tag-to-layout table read by getLayoutId. Each key is the same literal that the switch in
   * getDataBinder compares against. If a key is edited in one place and not the other, getLayoutId
   * and the binding check stop agreeing about that layout.
   */
  public static class LayoutIdMap {
    public static final HashMap<String, Integer> tagToLayoutId;
    static {
      // A HashMap capacity of 37 rounds up to a table of 64 buckets. With the default 0.75 load
      // factor the resize threshold is 48, which is above the 37 entries, so filling the table
      // causes no rehash.
      tagToLayoutId = new HashMap<String, Integer>(37);
      tagToLayoutId.put("layout/activity_simplepane2_0", R.layout.activity_simplepane2);
      tagToLayoutId.put("layout/bootstrap_empty_purchase_0", R.layout.bootstrap_empty_purchase);
      tagToLayoutId.put("layout/bootstrap_shopping_box_0", R.layout.bootstrap_shopping_box);
      tagToLayoutId.put("layout/carrier_0", R.layout.carrier);
      tagToLayoutId.put("layout/deals_list_item_0", R.layout.deals_list_item);
      tagToLayoutId.put("layout/deals_merchant_0", R.layout.deals_merchant);
      tagToLayoutId.put("layout/dialog_auto_refund_legal_message_0", R.layout.dialog_auto_refund_legal_message);
      tagToLayoutId.put("layout/dialog_turn_on_auto_refund_0", R.layout.dialog_turn_on_auto_refund);
      tagToLayoutId.put("layout/fragment_bootstrap_0", R.layout.fragment_bootstrap);
      tagToLayoutId.put("layout/fragment_deals_0", R.layout.fragment_deals);
      tagToLayoutId.put("layout/fragment_deals_content_0", R.layout.fragment_deals_content);
      tagToLayoutId.put("layout/fragment_manage_my_data_0", R.layout.fragment_manage_my_data);
      tagToLayoutId.put("layout/fragment_orders_0", R.layout.fragment_orders);
      tagToLayoutId.put("layout/fragment_orders_content_0", R.layout.fragment_orders_content);
      tagToLayoutId.put("layout/fragment_price_drops_0", R.layout.fragment_price_drops);
      tagToLayoutId.put("layout/fragment_price_drops_content_0", R.layout.fragment_price_drops_content);
      tagToLayoutId.put("layout/fragment_purchases_0", R.layout.fragment_purchases);
      tagToLayoutId.put("layout/fragment_purchases_content_0", R.layout.fragment_purchases_content);
      tagToLayoutId.put("layout/fragment_purchases_search_0", R.layout.fragment_purchases_search);
      tagToLayoutId.put("layout/fragment_purchases_search_content_0", R.layout.fragment_purchases_search_content);
      tagToLayoutId.put("layout/fragment_return_item_0", R.layout.fragment_return_item);
      tagToLayoutId.put("layout/fragment_return_item_with_shipment_0", R.layout.fragment_return_item_with_shipment);
      tagToLayoutId.put("layout/fragment_settings_0", R.layout.fragment_settings);
      tagToLayoutId.put("layout/fragment_shipments_0", R.layout.fragment_shipments);
      tagToLayoutId.put("layout/fragment_shipments_content_0", R.layout.fragment_shipments_content);
      tagToLayoutId.put("layout/fragment_tracking_0", R.layout.fragment_tracking);
      tagToLayoutId.put("layout/fragment_tracking_content_0", R.layout.fragment_tracking_content);
      tagToLayoutId.put("layout/orders_list_amazon_item_0", R.layout.orders_list_amazon_item);
      tagToLayoutId.put("layout/orders_list_item_0", R.layout.orders_list_item);
      tagToLayoutId.put("layout/price_drop_list_item_0", R.layout.price_drop_list_item);
      tagToLayoutId.put("layout/purchases_list_header_0", R.layout.purchases_list_header);
      tagToLayoutId.put("layout/purchases_list_item_0", R.layout.purchases_list_item);
      tagToLayoutId.put("layout/shipment_description_0", R.layout.shipment_description);
      tagToLayoutId.put("layout/shipments_list_item_0", R.layout.shipments_list_item);
      tagToLayoutId.put("layout/tracking_list_banner_0", R.layout.tracking_list_banner);
      tagToLayoutId.put("layout/tracking_number_0", R.layout.tracking_number);
      tagToLayoutId.put("layout/view_return_policy_0", R.layout.view_return_policy);
    }
  }

  /**
   * Names of bindable properties keyed by their integer ids 0 to 18, read only by
   * convertBrIdToString. Id 0 is "_all", and ids 1 to 18 follow the alphabetical order of the
   * names.
   */
  public static class BrIdNames {
    /**
     * The initial capacity of 19 equals the number of ids put below.
     */
    public static final SparseArray<String> names = new SparseArray<String>(19);
    static {
      names.put(0, "_all");
      names.put(1, "captcha");
      names.put(2, "captchaVisibility");
      names.put(3, "dataPrivacyLinkVisibility");
      names.put(4, "email");
      names.put(5, "facebookLinkVisibility");
      names.put(6, "hidePassword");
      names.put(7, "linkButtonEnabled");
      names.put(8, "password");
      names.put(9, "passwordInputType");
      names.put(10, "presenter");
      names.put(11, "skipVisibility");
      names.put(12, "twoStepCode");
      names.put(13, "twoStepHint");
      names.put(14, "twoStepVisibility");
      names.put(15, "verifyIdentityCode");
      names.put(16, "verifyIdentityHint");
      names.put(17, "verifyIdentityVisibility");
      names.put(18, "viewModel");
    }
  }
}
