/*
 * Binds a shipment's items as rows with an image, a description and an optional returned badge.
 * Each bind reloads the item from SliceDB, follows it to its order and that order's merchant, and
 * lets OrderHelper build the description from them. Row clicks open item details through
 * ItemDetailsClickListener, which uses this adapter's context and event bus.
 */
package app.order.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.db.ShoppingApplicationDao;
import app.slice.order.OrderHelper;

import com.welsavik.R;
import com.welsavik.SliceApplication;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.Merchant;
import com.welsavik.common.model.Order;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.database.SliceDB;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShipmentItemsAdapter extends ArrayAdapter<Item> {
    /**
     * Passed on to IntentFactory.openItemDetails by the row click listener.
     */
    public EventBus eventBus;
    public LayoutInflater inflater;
    public int layoutId;
    /**
     * When true, the returned badge is hidden for every item, whatever its returned flag.
     */
    public boolean hideReturned;
    public Picasso picasso;
    public SliceDB database;

    public ShipmentItemsAdapter(Context context, int textViewResourceId, List<Item> objects,
                        boolean hideReturned, Picasso picasso, SliceDB database, EventBus eventBus) {
        super(context, textViewResourceId, objects);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutId = textViewResourceId;
        this.hideReturned = hideReturned;
        this.picasso = picasso;
        this.database = database;
        this.eventBus = eventBus;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowViewHolder holder;
        // A row is inflated only when none is offered for reuse; the RowViewHolder keeps the body,
        // image, badge and description views for later binds.
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            View root = convertView.findViewById(R.id.body);
            TextView tv = (TextView) convertView.findViewById(R.id.description);
            ImageView iv = (ImageView) convertView.findViewById(R.id.image);
            holder = new RowViewHolder(root, iv, convertView.findViewById(R.id.returned), tv);
            convertView.setTag(holder);

        } else {
            holder = (RowViewHolder) convertView.getTag();
        }

        Item item = getItem(position);
        // A non-null URL, even an empty one, goes to UIHelper.renderItemImage with the noimage
        // placeholder; a null URL hides the image view.
        if (item.getImageUrl() != null) {
            UIHelper.renderItemImage(getContext(), picasso, item.getImageUrl(), 
                    holder.image, R.drawable.noimage);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        // The item is reloaded from the database on every bind, on the calling thread. The result
        // is null when the item is not stored there.
        Item updatedItem = SliceDB.itemDao.getItem(item.getKey(), SliceDB.categoryDao,
                SliceDB.applicationDao.createDefaultQuery());

        // The order is looked up only when the reloaded item exists and names an order, and the
        // merchant only when that order names one, so either may stay null.
        Order order =  (updatedItem == null || updatedItem.getOrder() == null) ? null : SliceDB.orderDao.getOrder(updatedItem.getOrder().getKey());

        Long merchantId = null;
        if (order != null && order.getMerchant() != null) {
            merchantId = order.getMerchant().getKey();
        }
        Merchant merchant = null;
        if (merchantId != null) {
            merchant = SliceDB.merchantDao.getMerchant(merchantId);
        }

        // The item from the list, not the reloaded copy, is described; a null result falls back to
        // the unknown-item text.
        String description = OrderHelper.getItemDescription(getContext(), item, order, merchant,
                getContext().getString(R.string.unsupported_merchant));
        if (description == null) {
            description = SliceApplication.instance.getString(R.string.item_unknown);
        }
        holder.text.setText(description);
        // Example: with hideReturned false, a returned item shows the badge; any other combination
        // hides it.
        holder.badge.setVisibility(hideReturned || !item.isReturned() ? View.GONE : View.VISIBLE);

        ItemDetailsClickListener listener = new ItemDetailsClickListener(this, holder, item);
        holder.root.setOnClickListener(listener);

        return convertView;
    }
}
