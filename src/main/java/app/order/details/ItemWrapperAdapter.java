/*
 * Feeds the add-order list, where each wrapper becomes either a shipment header row or an item
 * row. getView reuses rows through a holder stored in the view tag. It shows the header or the
 * body depending on whether the wrapper has only a shipment, and for item rows it sets the
 * description, the image and two click listeners. Both listeners get the AddOrderFragment found in
 * the host activity, so removing or editing an item acts on that fragment's lists.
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

import androidx.fragment.app.FragmentManager;

import app.slice.order.ShipmentHelper;

import com.welsavik.R;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.ItemWrapper;
import com.welsavik.common.model.Shipment;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.database.SliceDB;
import com.welsavik.ui.details.AddOrderActivity;
import com.welsavik.ui.details.AddOrderFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ItemWrapperAdapter extends ArrayAdapter<ItemWrapper> {

    public LayoutInflater inflater;
    public Picasso picasso;

    public ItemWrapperAdapter(Context context, int textViewResourceId, ArrayList<ItemWrapper> wrappers,
            Picasso picasso, SliceDB database) {
        super(context, textViewResourceId, wrappers);
        // The inflater comes from the constructor's context, which getView later also casts to
        // AddOrderActivity.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.picasso = picasso;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddOrderViewHolder viewHolder;

        View currentView = convertView;
        // A null convertView means a new row: inflate it and keep its child views in a holder on
        // the tag. A recycled row reuses its holder.
        if (convertView == null) {
            currentView = inflater.inflate(R.layout.add_order_item, parent, false);
            viewHolder = new AddOrderViewHolder<>(
                    (TextView) currentView.findViewById(R.id.shipment_status),
                    (TextView) currentView.findViewById(R.id.description),
                    (ImageView) currentView.findViewById(R.id.image),
                    (ImageView) currentView.findViewById(R.id.delete),
                    currentView.findViewById(R.id.body),
                    currentView.findViewById(R.id.header));
            currentView.setTag(viewHolder);
        } else {
            viewHolder = (AddOrderViewHolder) currentView.getTag();
        }
        ItemWrapper wrapper = getItem(position);

        // The context must be an AddOrderActivity. The fragment found under the host's fragment tag is
        // handed to both row listeners.
        FragmentManager fm = ((AddOrderActivity) this.getContext()).getSupportFragmentManager();
        final String frag_tag = com.welsavik.ui.common.FloatingWindowActivity.FRAGMENT_TAG;
        AddOrderFragment fragment = (AddOrderFragment) fm.findFragmentByTag(frag_tag);

        Item item = wrapper.getItem();
        Shipment shipment = wrapper.getShipment();
        if (shipment != null && item == null) {
            // shipment without an item: show the header row
            viewHolder.header.setVisibility(View.VISIBLE);
            viewHolder.body.setVisibility(View.GONE);
            String status = ShipmentHelper.getStatusText(getContext(), shipment);
            viewHolder.statusText.setText(status);
        } else {
            // Every other wrapper is drawn as an item row, so it must carry an item here.
            viewHolder.header.setVisibility(View.GONE);
            viewHolder.body.setVisibility(View.VISIBLE);
            viewHolder.descriptionText.setText(item.getDescription());
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                UIHelper.renderItemImage(this.getContext(), picasso, item.getImageUrl(), viewHolder.image, R.drawable.noimage);
            } else {
                // Cancels a pending load from the row's earlier item so it cannot replace the
                // placeholder set next.
                picasso.cancelRequest(viewHolder.image);
                viewHolder.image.setImageResource(R.drawable.noimage);
            }

            // Listeners are created anew on each bind so a recycled row acts on its current
            // wrapper, not the one it showed before.
            viewHolder.deleteButton.setOnClickListener(new RemoveItemListener(this, fragment, wrapper));
            viewHolder.body.setOnClickListener(new AddItemClickListener(this, fragment, wrapper));
        }
        return currentView;
    }

    /**
     * Holds the child views of one add-order row; the header and body views are toggled per
     * wrapper.
     */
    public class AddOrderViewHolder<AddPurchaseItem> {

        public TextView statusText;
        public TextView descriptionText;
        public ImageView image;
        public ImageView deleteButton;
        public View body;
        public View header;

        public AddOrderViewHolder(TextView statusText, TextView descriptionText,
                ImageView image, ImageView deleteButton, View body, View header) {
            this.statusText = statusText;
            this.descriptionText = descriptionText;
            this.image = image;
            this.deleteButton = deleteButton;
            this.body = body;
            this.header = header;
        }
    }

}
