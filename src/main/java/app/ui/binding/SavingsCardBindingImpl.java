/*
 * Binds a SavingsItem to a savings card. The constructor maps the inflated views into fifteen
 * slots, clears the tags of the bound ones and schedules a full rebind. setItem stores the item
 * and sets a dirty bit. executeBindings snapshots and clears the flags under the lock and copies
 * nine fields from the item. It writes them as text, a text color, an image resource and an icon
 * URL that PurchaseItemViewModel.loadImage loads.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.pricedrop.SavingsItem;

import com.welsavik.R;

public class SavingsCardBindingImpl extends SavingsCardBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // Views without binding expressions get fixed slots 9 to 14. Slots 0 to 8 are located
        // through binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container, 9);
        sViewsWithIds.put(R.id.divider, 10);
        sViewsWithIds.put(R.id.overflow, 11);
        sViewsWithIds.put(R.id.savingsRow, 12);
        sViewsWithIds.put(R.id.savings, 13);
        sViewsWithIds.put(R.id.priceRow, 14);
    }

    // views
    @NonNull
    public final RelativeLayout rootLayout;

    @NonNull
    public final android.widget.TextView priceText;

    // 0x1: bound variable changed, 0x2: full rebind requested
    public long mDirtyFlags = -1;

    public SavingsCardBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Fifteen slots, matching the highest index, 14, used below.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }

    private SavingsCardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order: 9 card, 8 name, 4 price, 10 share, 1 icon, 7 price label, 11 badge, 14 price
        // row, 2 badge icon, 13 savings, 5 saving, 12 savings row, 6 savings label. Slot 0 is the
        // root layout and slot 3 is the price text view.
        super(bindingComponent, root, 0, (androidx.cardview.widget.CardView) bindings[9],
            (android.widget.TextView) bindings[8], (android.widget.TextView) bindings[4],
            (android.view.View) bindings[10], (android.widget.ImageView) bindings[1],
            (android.widget.TextView) bindings[7], (android.widget.ImageView) bindings[11],
            (android.widget.LinearLayout) bindings[14], (android.widget.ImageView) bindings[2],
            (android.widget.TextView) bindings[13], (android.widget.TextView) bindings[5],
            (android.widget.LinearLayout) bindings[12], (android.widget.TextView) bindings[6]);
        this.name.setTag(null);
        this.price.setTag(null);
        this.icon.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // priceText is held only by this subclass, and it is the one view whose text color is
        // bound.
        this.priceText = (android.widget.TextView) bindings[3];
        this.priceText.setTag(null);
        this.priceLabel.setTag(null);
        this.badgeIcon.setTag(null);
        this.saving.setTag(null);
        this.savingsLabel.setTag(null);
        setRootTag(root);
        // Without this pass the views would keep their layout defaults until setItem is first
        // called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Variable id 18 is the only one accepted; other ids return false.
        if (18 == variableId) {
            setItem((SavingsItem) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setItem(@Nullable SavingsItem Item) {
        this.mItem = Item;
        synchronized (this) {
            // OR-ed onto any pending 0x2, so neither request is dropped before the next pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        String itemSaving = null;
        String itemName = null;
        String itemPriceText = null;
        // The ints default to 0 and the strings to null, and those defaults are what a null item
        // writes to the views.
        int itemBadgeIcon = 0;
        String itemPrice = null;
        String itemSavingsLabel = null;
        int itemPriceColor = 0;
        String itemPriceLabel = null;
        String itemIconUrl = null;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        app.pricedrop.SavingsItem item = mItem;

        if ((dirtyFlags & 0x3L) != 0) {

                    if (item != null) {
                        itemSaving = item.saving;
                        itemPriceText = item.priceText;
                        itemBadgeIcon = item.badgeIcon;
                        itemPrice = item.price;
                        itemSavingsLabel = item.savingsLabel;
                        itemPriceColor = item.priceColor;
                        itemPriceLabel = item.priceLabel;
                        itemIconUrl = item.iconUrl;
                        itemName = item.name;
                    }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.name, itemName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.price, itemPrice);
            app.purchases.PurchaseItemViewModel.loadImage(this.icon, itemIconUrl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.priceText, itemPriceText);
            // With a null item the color is 0, which as an ARGB int is fully transparent.
            this.priceText.setTextColor(itemPriceColor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.priceLabel, itemPriceLabel);
            // The item supplies a drawable resource id; a null item passes 0.
            this.badgeIcon.setImageResource(itemBadgeIcon);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.saving, itemSaving);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.savingsLabel, itemSavingsLabel);
        }
    }
}
