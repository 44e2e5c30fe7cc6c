/*
 * Binds order items to recycler rows that show an image and a description built from the item's
 * order and merchant. The constructor pulls the database and Picasso from the activity's
 * component. Each bind loads the image asynchronously, looks the item up again by key, follows it
 * to its order and merchant, and sets the description text. The row's checkbox is always hidden.
 */
package app.order.details;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.ShoppingApplicationDao;
import app.di3.ActivityComponentImpl;
import app.slice.order.OrderHelper;

import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;

import com.welsavik.R;
import com.welsavik.SliceApplication;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.Merchant;
import com.welsavik.common.model.Order;
import com.welsavik.common.ui.widget.ArrayRecyclerViewAdapter;
import com.welsavik.database.SliceDB;
import com.welsavik.ui.common.base.BaseActivity;
import com.squareup.picasso.Picasso;

import java.util.Objects;

import javax.inject.Inject;

public class ItemAdapter extends ArrayRecyclerViewAdapter<RecyclerView.ViewHolder, Item> {
    @Inject
    public SliceDB db;
    @Inject
    public Picasso picasso;

    /**
     * Caches the row's image, description and checkbox views so binding does no view lookups.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView description;
        public CheckBox checkBox;

        public ItemViewHolder(View root) {
            super(root);

            image = (ImageView) root.findViewById(R.id.image);
            description = (TextView) root.findViewById(R.id.description);
            checkBox = (CheckBox) root.findViewById(R.id.check);
        }
    }

    public ItemAdapter(BaseActivity activity) {
        super(activity);
        ActivityComponentImpl activityComponentImpl = activity.activityComponent;
        // requireNonNull makes the constructor fail at once if the component returns no database
        // or Picasso, rather than failing on the first bind.
        db = Objects.requireNonNull(activityComponentImpl.appComponent.getDatabase(), "Cannot return null from a non-@Nullable component method");
        picasso = Objects.requireNonNull(activityComponentImpl.appComponent.getPicasso(), "Cannot return null from a non-@Nullable component method");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.return_item_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Item item = getItem(position);

        final ItemViewHolder viewHolder = (ItemViewHolder) holder;

        if (item.getImageUrl() != null) {
            // Cancelling first stops a load started for this recycled holder's previous item from
            // replacing the new image.
            picasso.cancelRequest(viewHolder.image);
            RequestCreator creator = picasso.load(item.getImageUrl());
            // The image is scaled to fit inside 80 by 80, hidden if loading fails and shown once
            // it succeeds.
            creator.resize(80, 80);
            creator.centerInside();
            creator.into(viewHolder.image, new Callback() {
                @Override
                public void onError(Exception e) {
                    viewHolder.image.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess() {
                    viewHolder.image.setVisibility(View.VISIBLE);
                }
            });
        } else {
            viewHolder.image.setVisibility(View.GONE);
        }

        // The item is reread from the database by key so its order link is current. A missing
        // item, order or merchant leaves the later values null, and the chain stops there.
        Item i = db.itemDao.getItem(item.getKey(), db.categoryDao, db.applicationDao.createDefaultQuery());
        Order o = null;
        if (i != null && i.getOrder() != null) {
            o = db.orderDao.getOrder(i.getOrder().getKey());
        }
        Long merchantKey = null;
        if (o != null && o.getMerchant() != null) {
            merchantKey = o.getMerchant().getKey();
        }
        Merchant m = null;
        if (merchantKey != null) {
            m = db.merchantDao.getMerchant(merchantKey);
        }
        String desc = OrderHelper.getItemDescription(getContext(), item, o, m, getContext().getString(R.string.unsupported_merchant));
        viewHolder.description.setText(desc != null ? desc : SliceApplication.instance.getString(R.string.item_unknown));

        // Hidden on every bind, so this adapter never shows the checkbox in this layout.
        viewHolder.checkBox.setVisibility(View.GONE);

    }
}
