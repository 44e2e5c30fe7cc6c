/*
 * Binds ItemWrapper rows for the edit-order list, where each wrapper is either a shipment header
 * or an item. Header rows show only the status text from ShipmentHelper; item rows show a
 * description, an image and a delete button. Item rows get RemoveEditItemListener and
 * EditItemClickListener, each given this adapter, the EditOrderFragment found in the host activity
 * and the row's wrapper.
 */
package app.order.details;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.slice.order.ShipmentHelper;

import com.welsavik.R;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.ItemWrapper;
import com.welsavik.common.model.Shipment;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.database.SliceDB;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.details.EditOrderFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EditOrderItemsAdapter extends ArrayAdapter<ItemWrapper> {
    /**
     * Caches the six child views of one inflated row so recycled rows skip findViewById; the
     * constructor's first argument is the status view, not the description.
     */
    public class ItemWrapperViewHolder<AddPurchaseItem> {
        public TextView descriptionView;
        public ImageView imageView;
        public ImageView deleteView;
        public TextView statusView;
        public View bodyView;
        public View headerView;

        public ItemWrapperViewHolder(TextView statusView, TextView descriptionView, ImageView imageView, ImageView deleteView, View bodyView, View headerView) {
            this.descriptionView = descriptionView;
            this.imageView = imageView;
            this.deleteView = deleteView;
            this.statusView = statusView;
            this.bodyView = bodyView;
            this.headerView = headerView;
        }
    }

    /**
     * The inflater and layoutId are used only when a new row must be inflated.
     */
    public LayoutInflater inflater;
    public int layoutId;
    public Picasso picasso;

    /**
     * The wrappers list becomes ArrayAdapter's backing data for getCount and getItem.
     */
    public EditOrderItemsAdapter(Context context, int resource, ArrayList<ItemWrapper> wrappers, Picasso picasso, SliceDB database) {
        super(context, resource, wrappers);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutId = resource;
        this.picasso = picasso;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemWrapperViewHolder holder;
        // A null convertView means there is no row to recycle: the layout is inflated without
        // attaching and the holder is stored as its tag; otherwise the tag from an earlier inflate
        // is reused.
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new ItemWrapperViewHolder((TextView) convertView.findViewById(R.id.shipment_status),
                    (TextView) convertView.findViewById(R.id.description), (ImageView) convertView.findViewById(R.id.image)
                    , (ImageView) convertView.findViewById(R.id.delete), convertView.findViewById(R.id.body),
                    convertView.findViewById(R.id.header));
            convertView.setTag(holder);
        } else {
            holder = (ItemWrapperViewHolder) convertView.getTag();
        }

        ItemWrapper wrapper = getItem(position);
        // The fragment is looked up by the host's fragment tag on every bind, and the context must
        // be a BaseActivity. If no fragment has that tag, the listeners receive null.
        EditOrderFragment fragment = (EditOrderFragment) ((BaseActivity) getContext())
                .getSupportFragmentManager().findFragmentByTag(com.welsavik.ui.common.FloatingWindowActivity.FRAGMENT_TAG);

        Item item = wrapper.getItem();
        Shipment shipment = wrapper.getShipment();
        // A wrapper is a header only when it has a shipment and no item; every other wrapper is
        // bound as an item row.
        if (shipment != null && item == null) {
            holder.headerView.setVisibility(View.VISIBLE);
            holder.bodyView.setVisibility(View.GONE);


            String statusText = ShipmentHelper.getStatusText(getContext(), shipment);
            holder.statusView.setText(statusText);

        } else {
            holder.headerView.setVisibility(View.GONE);
            holder.bodyView.setVisibility(View.VISIBLE);

            holder.descriptionView.setText(item.getDescription());

            // A null or empty URL skips image loading and shows the placeholder instead.
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                UIHelper.renderItemImage(getContext(), picasso, item.getImageUrl(), holder.imageView, R.drawable.noimage);
            } else {
                // A recycled row may still have a load pending for its previous item, which could
                // finish later and replace the placeholder.
                picasso.cancelRequest(holder.imageView);
                holder.imageView.setImageResource(R.drawable.noimage);
            }

            // New listeners are built on each bind so a recycled row's buttons act on the current
            // wrapper, not the one it showed before.
            holder.deleteView.setOnClickListener(new RemoveEditItemListener(this, fragment, wrapper));
            holder.bodyView.setOnClickListener(new EditItemClickListener(this, fragment, wrapper));
        }

        return convertView;
    }
}
