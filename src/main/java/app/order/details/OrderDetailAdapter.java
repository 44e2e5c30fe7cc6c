/*
 * Renders one row per OrderDetailRow for an order detail list, reusing inflated rows through a
 * view holder kept in each view's tag. The constructor reads the order and its merchant once from
 * the DAOs, and every item row uses them to build its description. getView picks one of four row
 * kinds from the row flags, checked in the order returned, shipment, empty, item. It shows only
 * that kind's sections and attaches click listeners that receive this adapter. Because rows are
 * recycled, each branch sets the visibility of every section it touches, so nothing from an
 * earlier row shows through.
 */
package app.order.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsavik.R;
import com.welsavik.SliceApplication;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.Merchant;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.Shipment;
import com.welsavik.common.ui.utils.ActivityHelper;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.common.utils.Utilities;
import com.welsavik.database.SliceDB;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import app.slice.order.OrderHelper;
import app.slice.order.ShipmentHelper;

public class OrderDetailAdapter extends ArrayAdapter<OrderDetailRow> {
    public LayoutInflater inflater;
    public long orderId;
    public Picasso picasso;
    public SliceDB db;
    public EventBus eventBus;

    public int layoutResId;
    public Order order;
    public Merchant merchant;

    public OrderDetailAdapter(Context context, int layoutResId, long orderId, ArrayList<OrderDetailRow> items, Picasso picasso, SliceDB db, EventBus eventBus) {
        super(context, layoutResId, items);
        this.picasso = picasso;
        this.db = db;
        this.eventBus = eventBus;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutResId = layoutResId;
        this.orderId = orderId;
        // Loaded only here; a null order leaves both order and merchant null, and those nulls are
        // passed to getItemDescription for every item row.
        order = SliceDB.orderDao.getOrder(orderId);
        Long merchantKey = null;
        if (order != null && order.getMerchant()!=null){
            merchantKey = order.getMerchant().getKey();
        }
        // The merchant is fetched from merchantDao by key rather than taken from the order object,
        // and stays null when the order or its merchant reference is missing.
        this.merchant = merchantKey == null ? null : SliceDB.merchantDao.getMerchant(merchantKey);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final OrderDetailsViewHolder holder;
        // A row is inflated only when there is no view to recycle; its subviews are looked up once
        // and cached in the holder, so recycled rows skip findViewById. attachToRoot is false
        // because the list adds the row itself.
        if (convertView == null) {
            view = inflater.inflate(layoutResId, parent, false);
            TextView description = (TextView) view.findViewById(R.id.description);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            TextView statusText = (TextView) view.findViewById(R.id.stausText);
            TextView statusDetailText = (TextView) view.findViewById(R.id.statusDetailText);
            View headerView = view.findViewById(R.id.layoutHeader);
            View bodyView = view.findViewById(R.id.layoutBody);
            View footerView = view.findViewById(R.id.layoutFooter);
            View emptyFooterView = view.findViewById(R.id.layoutEmptyFooter);
            holder = new OrderDetailsViewHolder<>(view.findViewById(R.id.layoutOrderDetailItem), description, view.findViewById(R.id.shipment_returned),
                    view.findViewById(R.id.item_returned), image, statusText, statusDetailText, headerView, bodyView, footerView, emptyFooterView,
                    view.findViewById(R.id.view_shipment), view.findViewById(R.id.add_tracking_row), (Button)view.findViewById(R.id.add_tracking));
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (OrderDetailsViewHolder) view.getTag();
        }

        OrderDetailRow orderRow = getItem(position);
        if (orderRow instanceof OrderDetailRow) {
            holder.rootView.setVisibility(View.VISIBLE);
            // isReturnedRow is tested before the other flags, so a row with several flags set
            // renders as a returned row.
            if (orderRow.isReturnedRow) {
                holder.bodyView.setVisibility(View.VISIBLE);
                holder.bodyView.setClickable(false);
                holder.itemView.setVisibility(View.GONE);
                holder.dividerView.setVisibility(View.GONE);
                holder.footerView.setVisibility(View.GONE);
                String label = orderRow.label;
                Shipment shipment = orderRow.shipment;

                // A returned row needs a non-null shipment, because it is dereferenced here before
                // the label is checked.
                holder.infoView.setVisibility(shipment.isReturned() ? View.VISIBLE : View.GONE);
                int ungrouped = Shipment.ShipmentStatus.UNGROUPED.getValue();
                // The label test wins over shipment state, so a returned rental still shows the
                // rented text. Otherwise a returned shipment shows the return label and its
                // estimate, an UNGROUPED status shows the purchased text, and any other status
                // shows both strings from getStatusAndEstimate.
                if("Subscription or Rental".equals(label)) {
                    holder.priceText.setText(R.string.shipment_rented);
                    holder.subtitleText.setVisibility(View.GONE);
                    // Cleared as well as hidden, so a recycled row never keeps an old subtitle.
                    holder.subtitleText.setText("");
                } else if (shipment.isReturned()){
                    String[] statusAndEstimate = ShipmentHelper.getStatusAndEstimate(getContext(), shipment);
                    holder.priceText.setText(getContext().getString(R.string.return_shipment));
                    holder.subtitleText.setText(statusAndEstimate[1]);
                    holder.subtitleText.setVisibility(View.VISIBLE);
                } else if(shipment.getStatus().getCode() == ungrouped) {
                    holder.priceText.setText(R.string.shipment_purchased);
                    holder.subtitleText.setVisibility(View.GONE);
                    holder.subtitleText.setText("");
                } else {
                    String[] shipmentStatus = ShipmentHelper.getStatusAndEstimate(getContext(), shipment);
                    holder.priceText.setText(shipmentStatus[0]);
                    holder.subtitleText.setText(shipmentStatus[1]);
                    holder.subtitleText.setVisibility(View.VISIBLE);
                }
            } else {
                if (orderRow.isShipmentRow) {
                    holder.bodyView.setVisibility(View.GONE);
                    holder.dividerView.setVisibility(View.VISIBLE);
                    holder.itemView.setVisibility(View.GONE);
                    holder.footerView.setVisibility(View.GONE);
                    Shipment shipment = orderRow.shipment;
                    // A shipment counts as delayed when shipmentDao holds an entry for its key.
                    boolean isDelayed = SliceDB.shipmentDao.getShipmentByHref(shipment.getKey())!=null;
                    // Delayed shipments get the tappable actions section wired to a shipment
                    // transition. All others get the buttons section, whose button is wired to
                    // UngroupedItemsClickListener with this row.
                    if (isDelayed) {
                        holder.actionsView.setVisibility(View.VISIBLE);
                        holder.actionsView.setOnClickListener(new ShipmentTransitionClickListener(this, shipment));
                        holder.buttonsView.setVisibility(View.GONE);
                    } else {
                        holder.actionsView.setVisibility(View.GONE);
                        holder.buttonsView.setVisibility(View.VISIBLE);
                        holder.actionButton.setOnClickListener(new UngroupedItemsClickListener(this, orderRow));
                    }
                } else if (orderRow.isEmptyRow) {
                    holder.bodyView.setVisibility(View.GONE);
                    holder.dividerView.setVisibility(View.GONE);
                    holder.itemView.setVisibility(View.GONE);
                    holder.footerView.setVisibility(View.VISIBLE);

                } else {

                    Shipment shipment = orderRow.shipment;
                    holder.bodyView.setVisibility(View.GONE);
                    holder.dividerView.setVisibility(View.GONE);
                    holder.footerView.setVisibility(View.GONE);
                    holder.itemView.setVisibility(View.VISIBLE);
                    Item item = orderRow.item;


                    // The order and merchant loaded in the constructor are used for every item
                    // row, together with the unsupported_merchant text as the last argument.
                    holder.titleText.setText(OrderHelper.getItemDescription(getContext(), item, this.order, this.merchant, getContext().getString(R.string.unsupported_merchant)));

                    Integer price = item.getPrice();
                    String priceText = Utilities.formatPrice(price);

                    Integer quantity = item.getQuantity();
                    if (quantity != null && quantity > 1){
                        String.format(SliceApplication.instance.getString(R.string.format_qty), quantity);
                    }

                    // The header shows only when the item is returned and its shipment is not. For
                    // example, a returned item in a shipment that is not returned gives VISIBLE,
                    // and any item in a returned shipment gives GONE.
                    holder.headerView.setVisibility(shipment.isReturned() || !item.isReturned() ? View.GONE : View.VISIBLE);

                    // Both names include the item key so they are unique within the list, which
                    // shared-element transitions need in order to match the right views.
                    ActivityHelper.setTransitionName(holder.imageView, "orderDetails:image:"+item.getKey());
                    ActivityHelper.setTransitionName(holder.titleText, "orderDetails:description:"+item.getKey());



                    String imageUrl = item.getImageUrl();
                    // With no URL, the pending load for this recycled view is cancelled first;
                    // otherwise a late load from an earlier row could overwrite the placeholder.
                    if(imageUrl != null){
                        UIHelper.renderItemImage(this.getContext(), picasso, imageUrl, holder.imageView, R.drawable.noimage);
                    } else {
                        picasso.cancelRequest(holder.imageView);
                        holder.imageView.setImageResource(R.drawable.noimage);
                    }

                    holder.itemView.setClickable(true);
                    holder.itemView.setOnClickListener(new ItemTransitionClickListener(this, holder, item));
                }

            }

            // The cast only succeeds if itemView sits in a LinearLayout. The 9 dp margin is scaled
            // by screen density and rounded: density 2.0 gives 18 px, and 2.625 gives 23.625,
            // which rounds to 24.
            if (orderRow.hasBottomMargin) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.itemView.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, Math.round(9 * (getContext().getResources().getDisplayMetrics().density)));
                holder.itemView.setLayoutParams(layoutParams);
            } else {
                // Reset to zero rather than left as is, since a recycled view may still carry the
                // bottom margin from an earlier row.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.itemView.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                holder.itemView.setLayoutParams(layoutParams);
            }
        }
        return view;
    }
}
