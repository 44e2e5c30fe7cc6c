/*
 * Binds shipments to cards in a RecyclerView that uses a single view type. For each row it derives
 * a title and status line from ShipmentHelper, up to three item image URLs, a hidden-item count, a
 * shipper line, a description, and a status icon pair with colour. These are packed into a
 * ShipmentItemModel and bound at once. Each card gets a ShipmentClickListener that opens the
 * shipment's details.
 */
package app.shipments;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.welsavik.R;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.Merchant;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.Shipment;
import com.welsavik.common.ui.widget.ArrayRecyclerViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import app.slice.order.OrderHelper;
import app.slice.order.ShipmentHelper;
import app.ui.binding.CardItemBinding;

public class ShipmentsAdapter extends ArrayRecyclerViewAdapter<RecyclerView.ViewHolder, Shipment> {


  public Picasso picasso;
  /**
   * Static, yet compiled again in every constructor; it is passed to OrderHelper.filterItemImages
   * when choosing item images.
   */
  public static Pattern LOGO_PATTERN;
  public EventBus eventBus;

  @Inject
  public ShipmentsAdapter(AppCompatActivity context, Picasso picasso, EventBus eventBus) {
    super(context);

    this.picasso = picasso;
    this.eventBus = eventBus;
    LOGO_PATTERN = Pattern.compile("logos/280px|noimage.png");
  }

  public static class ShipmentViewHolder extends RecyclerView.ViewHolder {
    public CardItemBinding binding;

    public ShipmentViewHolder(View itemView) {
      super(itemView);
      binding = DataBindingUtil.bind(itemView);
    }
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder.getItemViewType() == 0) {
      ShipmentViewHolder shipmentViewHolder = (ShipmentViewHolder) holder;
      Shipment shipment = getItem(position);

      // Every bound shipment needs an order with a merchant, since both are dereferenced below
      // without a null check.
      Order order = shipment.getOrder();
      String[] array = ShipmentHelper.getStatusAndEstimate(getContext(),shipment);

      String merchantLogoUrl = null;
      if (Long.valueOf(order.getMerchant().getKey()) != Merchant.UNSUPPORTED_MERCHANT_ID
          && order.getMerchant().getLogoUrl() != null && order.getMerchant().getLogoUrl().endsWith(".png")) {
        merchantLogoUrl = order.getMerchant().getLogoUrl();
      }

      List<Item> validItems =
          OrderHelper.filterItemImages(shipment.getItems(), LOGO_PATTERN, 3);
      String imageUrl1 = null;
      String imageUrl2 = null;
      String imageUrl3 = null;
      String imageUrl4 = null;

      // Valid item URLs fill the image slots in list order. Slots beyond the number of valid items
      // stay null, and the model hides them.
      for (int i = 0; i < validItems.size(); i++) {
        if (i == 0) {
          imageUrl1 = validItems.get(i).getImageUrl();
        } else if (i == 1) {
          imageUrl2 = validItems.get(i).getImageUrl();
        } else if (i == 2) {
          imageUrl3 = validItems.get(i).getImageUrl();
        } else if (i == 3) {
          imageUrl4 = validItems.get(i).getImageUrl();
        }
      }
      int extraCount = 0;
      // The badge counts items without a chosen image, but only with more than three items and
      // more than one valid image. For example, 5 items with 3 valid gives 2, while 5 items with 1
      // valid gives 0.
      if (shipment.getItems().size() > 3 && validItems.size() > 1) {
        extraCount = shipment.getItems().size() - validItems.size();
      }

      // A non-empty second status string gets a " | " separator before the shipper name, so "X"
      // with shipper "Y" gives "X | Y". With no shipper, the separator stays at the end.
      String subtitle = array[1];
      if(TextUtils.isEmpty(subtitle)) {
        subtitle = "";
      }else {
        subtitle = subtitle + " | ";
      }
      String shipperLine = subtitle;
      if(shipment.getShipper() != null) {
        shipperLine = shipperLine + shipment.getShipper().getName();
      }

      shipmentViewHolder.binding.cardView.setOnClickListener(new ShipmentClickListener(this, shipment, shipmentViewHolder));
      String merchantName = OrderHelper.getMerchantName(getContext(), order, order.getMerchant());

      String description;
      // The shipment's own description is used when set; otherwise one is built from its items and
      // order.
      if (!TextUtils.isEmpty(shipment.getDescription())) {
        description = shipment.getDescription();
      } else {
        description = OrderHelper.getItemsDescription(getContext(), shipment.getItems(), order);
      }
      int[] resources = new int[2];
      // Butterscotch is the default colour; only a delivered shipment that is not returned
      // switches to dusty orange.
      int color = getContext().getResources().getColor(R.color.butterscotch);
      // Returned shipments use a fixed icon pair whatever their status. Otherwise the first
      // getStatusIcons argument is true for DELIVERED. For statuses other than DELIVERED,
      // OUT_FOR_DELIVERY, SHIPPED and PENDING, it is true only when a received date is set.
      if (shipment.isReturned()) {
        resources[0] = R.drawable.ic_returncart_white;
        resources[1] = R.drawable.ic_flag;
      } else {
        int code = shipment.getStatus().getCode();
        if(code == Shipment.ShipmentStatus.DELIVERED.getValue()) {
          resources = ShipmentHelper.getStatusIcons(true, shipment.isReceived());
          color = getContext().getResources().getColor(R.color.dusty_orange);
        }else if(code == Shipment.ShipmentStatus.OUT_FOR_DELIVERY.getValue()){
          resources = ShipmentHelper.getStatusIcons(false, shipment.isReceived());
        }else if(code == Shipment.ShipmentStatus.SHIPPED.getValue() || code == Shipment.ShipmentStatus.PENDING.getValue()){
          resources =  ShipmentHelper.getStatusIcons(false, shipment.isReceived());
        }else{
          if(shipment.getReceivedDate() != null){
            resources = ShipmentHelper.getStatusIcons(true, shipment.isReceived());
          }else{
            resources = ShipmentHelper.getStatusIcons(false, shipment.isReceived());
          }
        }

      }

      ShipmentItemModel model =
          new ShipmentItemModel(resources[0], resources[1], array[0], color, imageUrl1, imageUrl2, imageUrl3,
              imageUrl4, description, merchantName, extraCount, shipperLine, picasso);
      shipmentViewHolder.binding.setItem(model);
      // Applies the binding now instead of on the next frame, so a recycled card shows this
      // shipment's data right away.
      shipmentViewHolder.binding.executePendingBindings();
    }
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder = null;
    LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

    // create a new view
    switch (viewType) {
      case 0:
        View view = layoutInflater.inflate(R.layout.shipments_list_item, parent, false);
        holder = new ShipmentViewHolder(view);
        break;
    }

    return holder;
  }

  @Override public int getItemViewType(int position) {
    return 0;
  }
}
