/*
 * Binds items to rows that have an image, a description and a check box, and keeps the keys of
 * checked items in selectedKeys. The constructor takes the database and Picasso from the
 * activity's component and seeds the selection from the keys passed in. Each bind loads the image,
 * looks up the item's order and merchant to build its description, and restores the check state
 * from selectedKeys, so the selection survives view recycling.
 */
package app.order.details;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsavik.R;
import com.welsavik.SliceApplication;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.Merchant;
import com.welsavik.common.model.Order;
import com.welsavik.common.ui.widget.ArrayRecyclerViewAdapter;
import com.welsavik.database.SliceDB;
import com.welsavik.ui.common.base.BaseActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.inject.Inject;

import app.di3.ActivityComponentImpl;
import app.slice.order.OrderHelper;

public class ReturnItemListAdapter extends ArrayRecyclerViewAdapter<RecyclerView.ViewHolder, Item> {
    /**
     * Holds item keys; because it is a HashSet, checking an item that is already selected still
     * leaves a single entry.
     */
    public Set<Long> selectedKeys = new HashSet<>();
    @Inject
    public Picasso picasso;
    @Inject
    public SliceDB db;

    public ReturnItemListAdapter(BaseActivity context, Set<Long> checkedItems) {
        super(context);
        ActivityComponentImpl component = context.activityComponent;
        SliceDB sliceDb = component.appComponent.getDatabase();
        // Throws a NullPointerException at once if the component returns no database, rather than
        // failing later on first use.
        Objects.requireNonNull(sliceDb, "Cannot return null from a non-@Nullable component method");
        db = sliceDb;
        Picasso picassoInstance = component.appComponent.getPicasso();
        Objects.requireNonNull(picassoInstance, "Cannot return null from a non-@Nullable component method");
        picasso = picassoInstance;

        // The passed set is copied, so later changes to either set do not affect the other.
        if (checkedItems != null) {
            selectedKeys.addAll(checkedItems);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Item item = getItem(position);
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        if (item.getImageUrl() != null) {
            // Cancels any load still running for this recycled image view before starting the new
            // one, so an earlier row's image cannot land here.
            picasso.cancelRequest(itemHolder.image);
            RequestCreator request = picasso.load(item.getImageUrl());
            request.resize(80, 80);
            request.centerInside();
            // The image view is shown only after a bitmap arrives; on error, or when there is no
            // URL, it is hidden rather than left blank.
            request.into(itemHolder.image, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            itemHolder.image.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(Exception e) {
                            itemHolder.image.setVisibility(View.GONE);
                        }
                    });
        } else {
            itemHolder.image.setVisibility(View.GONE);
        }

        // The item is read again from itemDao to reach its order. If either lookup finds nothing,
        // order and merchant stay null and the description is built without them.
        Item recent = SliceDB.itemDao.getItem(item.getKey(), SliceDB.categoryDao, SliceDB.applicationDao.createDefaultQuery());
        final Order order = (recent != null && recent.getOrder() != null) ? SliceDB.orderDao.getOrder(recent.getOrder().getKey()) : null;
        Long merchantKey = null;
        if (order != null && order.getMerchant()!=null){
            merchantKey = order.getMerchant().getKey();
        }
        Merchant merchant = merchantKey == null ? null : SliceDB.merchantDao.getMerchant(merchantKey);

        String itemDescription = OrderHelper.getItemDescription(getContext(), item, order, merchant, getContext().getString(R.string.unsupported_merchant));
        // A null description is replaced, so the row never shows empty text.
        if (itemDescription == null) {
            itemDescription = SliceApplication.instance.getString(R.string.item_unknown);
        }
        itemHolder.description.setText(itemDescription);

        // The old listener is removed first, because setChecked on a recycled holder would
        // otherwise fire the previous row's listener and change selectedKeys for the wrong item.
        itemHolder.check.setOnCheckedChangeListener(null);
        itemHolder.check.setChecked(selectedKeys.contains(item.getKey()));
        itemHolder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Item item = getItem(position);
                timber.log.Timber.tag("ReturnItemListAdapter").v("onCheckedChanged position isChecked " + position + " " + isChecked);
                if (isChecked) {
                    selectedKeys.add(item.getKey());
                } else {
                    selectedKeys.remove(item.getKey());
                }
            }
        });
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.return_item_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView description;
        public CheckBox check;

        public ItemViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            description = (TextView) itemView.findViewById(R.id.description);
            check = (CheckBox) itemView.findViewById(R.id.check);
        }
    }
}
