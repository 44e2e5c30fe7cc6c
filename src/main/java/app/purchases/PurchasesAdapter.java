/*
 * Feeds a RecyclerView list of purchases that mixes two row kinds: PurchaseHeaderRow entries,
 * shown as section headers, and Item entries, shown as purchase rows. getItemViewType maps each
 * row to view type 1 or 0, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder builds a view model for the data-bound layout. Item rows whose merchant key is
 * 1 get a fixed title and logo and open account linking, unless the constructor found a valid
 * linked account; all other item rows open item details.
 */
package app.purchases;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.welsavik.R;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.Merchant;
import com.welsavik.common.ui.widget.ArrayRecyclerViewAdapter;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.common.utils.Utilities;
import com.welsavik.database.SliceDB;
import com.welsavik.utils.Preferences;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.Date;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import app.slice.order.OrderHelper;
import app.ui.binding.ActionBinding;
import app.ui.binding.TextBinding;

public class PurchasesAdapter extends ArrayRecyclerViewAdapter<RecyclerView.ViewHolder, Object> {
    public boolean amazonHidden = false;
    public EventBus eventBus;

    @Inject
    public PurchasesAdapter(final AppCompatActivity activity, final Picasso picasso, SliceDB database, Preferences mSharedPrefs, EventBus eventBus) {
        super(activity);
        this.eventBus = eventBus;
        Pattern.compile("logos/280px|noimage.png");
        String itemReturnMode = mSharedPrefs.getUserId();
        this.amazonHidden = SliceDB.linkedAccountDao.hasValidAmazonAccount(itemReturnMode);
    }

    @Override
    public int getItemViewType(final int position) {
        Object row = getItem(position);
        if (row instanceof PurchaseHeaderRow) {
            return 1;
        }

        // Purchase item row.
        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case 0: {
                final ItemViewHolder h = (ItemViewHolder) holder;
                final Item item = (Item) getItem(position);
                String imageUrl;
                String title;
                String subtitle = "";
                String date = "";
                // Placeholder branch: subtitle and date stay empty, and tapping opens account
                // linking instead of item details.
                if (!amazonHidden && item.getOrder().getMerchant().getKey() == 1L) {
                    h.binding.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    h.binding.container.setOnClickListener(new ItemCellClickListener(this));

                    title = "Amazon Purchase";
                    imageUrl = "https://djcgg0wrlysb3.cloudfront.net/images/logos/280px/logoAmazon.png";
                } else {
                    // Holders are recycled, so the default scale type captured at creation is
                    // restored here after the placeholder branch may have changed it.
                    h.binding.icon.setScaleType(h.defaultScaleType);
                    title = OrderHelper.getItemDescription(getContext(), item, item.getOrder(),
                            item.getOrder().getMerchant(), getContext().getString(R.string.unsupported_merchant));
                    String price = "";
                    Date purchaseDate = null;
                    // An absent or unparseable purchase date leaves date empty rather than failing
                    // the bind.
                    if (item.getPurchaseDate() != null) {
                        try {
                            purchaseDate = com.welsavik.common.utils.DateUtils.parse(item.getPurchaseDate());
                        } catch (ParseException e1) {
                            purchaseDate = null;
                        }
                    }
                    if (item.getPrice() != null) {
                        price = Utilities.formatPrice(item.getPrice());
                    }
                    if (purchaseDate != null) {
                        date = com.welsavik.common.utils.DateUtils.getMonthDayYear(getContext(), purchaseDate, false);
                    }
                    imageUrl = item.getImageUrl();
                    String merchant = "";

                    // The merchant name is shown only for supported merchants; with price P and
                    // merchant M the subtitle reads P | M, and with no price just M.
                    if (item.getOrder().getMerchant().getKey() != Merchant.UNSUPPORTED_MERCHANT_ID) {
                        merchant = item.getOrder().getMerchant().getName();
                    }
                    subtitle = (!TextUtils.isEmpty(price) ? price + " | " : "") + merchant;
                    // Set on every bind, since a recycled holder would otherwise keep the previous
                    // row's listener.
                    h.binding.container.setOnClickListener(new ItemClickListener(this, item, h));
                }
                h.binding.button.setVisibility(View.GONE);
                PurchaseItemViewModel viewModel = new PurchaseItemViewModel(imageUrl, title,
                        subtitle, date, item.isReturned());
                h.binding.setItem(viewModel);
                // Applies the new view model at once, so a recycled row does not briefly show the
                // old row's values.
                h.binding.executePendingBindings();
                break;
            }
            case 1: {
                final HeaderViewHolder h = (HeaderViewHolder) holder;
                final PurchaseHeaderRow row = (PurchaseHeaderRow) getItem(position);

                final PurchaseHeaderViewModel viewModel = new PurchaseHeaderViewModel(row.title);
                h.binding.setItem(viewModel);
                h.binding.executePendingBindings();
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Only types 0 and 1 come from getItemViewType; any other type returns null.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0: {
                final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchases_list_item, parent, false);
                holder = new ItemViewHolder(v);
                break;
            }

            case 1: {
                final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchases_list_header, parent, false);
                holder = new HeaderViewHolder(v);
                break;
            }
        }
        return holder;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ActionBinding binding;
        /**
         * Read from the inflated layout before any bind changes it.
         */
        private final ImageView.ScaleType defaultScaleType;

        public ItemViewHolder(View v) {
            super(v);
            binding = (ActionBinding) DataBindingUtil.bind(v);
            defaultScaleType = binding.icon.getScaleType();
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextBinding binding;

        public HeaderViewHolder(final View v) {
            super(v);
            binding = (TextBinding) DataBindingUtil.bind(v);
        }
    }
}
