/*
 * Turns a list of Order objects into RecyclerView cards of two kinds. getItemViewType picks the
 * kind for each position. onCreateViewHolder inflates the matching layout into a holder, and
 * onBindViewHolder casts the holder back and fills its data binding, so all three must agree on
 * the two view type constants. A regular card gets up to four item image URLs, a hidden-item
 * count, a price and date line and a pinned flag, all wrapped in an ImageLoader. The other card
 * gets fixed text and a button label in an ItemDisplayInfo, and Picasso is passed into both
 * display objects.
 */
package app.orders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.slice.order.OrderHelper;
import app.ui.binding.CardBinding;
import app.ui.binding.SliceCardBinding;

import com.welsavik.R;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.Order;
import com.welsavik.common.ui.widget.ArrayRecyclerViewAdapter;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.common.utils.Utilities;
import com.welsavik.database.SliceDB;
import com.welsavik.utils.Preferences;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

public class OrdersAdapter extends ArrayRecyclerViewAdapter<RecyclerView.ViewHolder, Order>  {

    private static final int ORDER_LIST_ITEM_VIEW_TYPE = 0;
    private static final int AMAZON_LIST_ITEM_VIEW_TYPE = 1;

    public Picasso picasso;
    /**
     * This field is static, so every adapter shares one pattern, and each constructor call
     * replaces it with an equal compiled regex. The regex matches any URL containing either of its
     * two alternatives, and it is passed to OrderHelper.filterItemImages with each bind.
     */
    public static Pattern placeholderImagePattern;
    public EventBus eventBus;
    /**
     * This is read once in the constructor from the linked account DAO. While it is false, orders
     * whose merchant key is 1 use AMAZON_LIST_ITEM_VIEW_TYPE. An account linked later has no
     * effect until a new adapter is built.
     */
    public boolean showAmazonItems;

    @Inject
    public OrdersAdapter(AppCompatActivity activity, Picasso picasso, SliceDB database,
                   Preferences preferences, EventBus eventBus) {
        super(activity);
        this.picasso = picasso;
        this.eventBus = eventBus;
        placeholderImagePattern = Pattern.compile("logos/280px|noimage.png");
        showAmazonItems = SliceDB.linkedAccountDao.hasValidAmazonAccount(preferences.getUserId());
    }

    @Override
    public int getItemViewType(int position) {
        Order order  = getItem(position);
        // merchant key 1 is shown as the Amazon card
        if (!showAmazonItems && order.getMerchant().getKey() == 1L) {
            return AMAZON_LIST_ITEM_VIEW_TYPE;
        }
        return ORDER_LIST_ITEM_VIEW_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Each cast below relies on onCreateViewHolder having built the holder class that matches
        // the same view type.
        switch (holder.getItemViewType()) {
            case ORDER_LIST_ITEM_VIEW_TYPE:
                OrderViewHolder orderViewHolder = (OrderViewHolder) holder;
                final Order order = getItem(position);

                List<Item> filteredItems = OrderHelper.filterItemImages(order.getItems(), placeholderImagePattern, 3);

                // Each filtered item fills the slot that matches its index, and slots without an
                // item stay null. For example, two filtered items set image1 and image2 and leave
                // image3 and image4 null.
                String image1=null, image2=null, image3=null, image4=null;
                for (int i=0 ; i < filteredItems.size(); i++) {
                    if (i == 0) {
                        image1 = filteredItems.get(i).getImageUrl();
                    }
                    else if (i == 1) {
                        image2 = filteredItems.get(i).getImageUrl();
                    }
                    else if (i == 2) {
                        image3 = filteredItems.get(i).getImageUrl();
                    }
                    else if (i == 3) {
                        image4 = filteredItems.get(i).getImageUrl();
                    }
                }

                // This counts the items that get no image slot, but only when the order has more
                // than three items and more than one image survived filtering. For example, 6
                // items with 3 filtered gives 3, and 6 items with 1 filtered gives 0.
                int extraMoreCount = 0;
                if (order.getItems().size() > 3 && filteredItems.size() > 1) {
                    extraMoreCount = order.getItems().size() - filteredItems.size();
                }

                // A new listener is set on every bind, so a recycled holder stays tied to the
                // order now at this position.
                orderViewHolder.binding.card.setOnClickListener(new OrderClickListener(this, order, orderViewHolder));

                // Create strings
                String merchant_name = OrderHelper.getMerchantName(getContext(), order, order.getMerchant());
                // A missing date or one that throws ParseException leaves orderDate null, and the
                // string below then holds only the price.
                Date orderDate = null;
                if (order.getOrderDate() != null) {
                    try {
                        orderDate = DateUtils.parse(order.getOrderDate());
                    } catch (ParseException e) {
                        // ignore
                    }
                }
                // With a parsed date the result is the formatted total, then " | ", then month,
                // day and year. Without a date it is just the formatted total.
                String orderDateStr = Utilities.formatPrice(order.getOrderTotal())
                        + (orderDate != null ? " | " + DateUtils.getMonthDayYear(getContext(), orderDate, false) : "");

                String description = OrderHelper.getItemsDescription(getContext(), order.getItems(), order);
                // The pinned flag is passed as a View visibility constant: VISIBLE for pinned
                // orders, GONE otherwise.
                ImageLoader imageLoader = new ImageLoader(merchant_name, image1, image2, image3, image4, extraMoreCount, description, orderDateStr,  order.isPinned() ? View.VISIBLE : View.GONE, picasso);

                orderViewHolder.binding.setOffer(imageLoader);
                // This applies the bound values now rather than on the next frame, so the row is
                // measured with this order's data before RecyclerView lays it out.
                orderViewHolder.binding.executePendingBindings();
                break;
            case AMAZON_LIST_ITEM_VIEW_TYPE:
                AmazonOrderViewHolder amazonOrderViewHolder = (AmazonOrderViewHolder) holder;
                Order amazonOrder = getItem(position);

                // Create strings
                String merchantName = OrderHelper.getMerchantName(getContext(), amazonOrder, amazonOrder.getMerchant());

                amazonOrderViewHolder.binding.button.setOnClickListener(new OrderCardClickListener(this));
                // The message and button label are fixed text; only the merchant name and the
                // pinned visibility come from the order.
                ItemDisplayInfo amazonItemDisplayInfo = new ItemDisplayInfo(merchantName, "Add your Amazon account to see what you bought", "FIX IT NOW", amazonOrder.isPinned() ? View.VISIBLE : View.GONE, picasso);
                amazonOrderViewHolder.binding.setOffer(amazonItemDisplayInfo);
                amazonOrderViewHolder.binding.executePendingBindings();
                break;
        }
    }

    public static class OrderViewHolder extends RecyclerView.ViewHolder {

        public SliceCardBinding binding;

        public OrderViewHolder(View view) {
            super(view);
            // The cast assumes orders_list_item inflates to a SliceCardBinding. Any other layout
            // throws ClassCastException here.
            binding = (SliceCardBinding) DataBindingUtil.bind(view);
        }
    }

    public static class AmazonOrderViewHolder extends RecyclerView.ViewHolder {

        public CardBinding binding;

        public AmazonOrderViewHolder(View view) {
            super(view);
            // This uses the same binding approach as OrderViewHolder, so orders_list_amazon_item
            // must bind to a CardBinding or the cast fails.
            binding = (CardBinding) DataBindingUtil.bind(view);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing the parent with attachToRoot false resolves the layout's LayoutParams against
        // the RecyclerView while leaving attachment to RecyclerView itself.
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case AMAZON_LIST_ITEM_VIEW_TYPE:
                final View amazonView = inflater.inflate(R.layout.orders_list_amazon_item, parent, false);
                holder = new AmazonOrderViewHolder(amazonView);
                break;
            case ORDER_LIST_ITEM_VIEW_TYPE:
                final View view = inflater.inflate(R.layout.orders_list_item, parent, false);
                holder = new OrderViewHolder(view);
                break;
        }
        return holder;
    }

}
