/*
 * Binds an ImageLoader offer from the orders package to a slice card. The constructor locates
 * views in fourteen slots, clears tags on the bound ones and schedules a full rebind. setOffer or
 * setVariable stores the offer and raises a dirty bit. executeBindings takes and clears the flags
 * under the object's lock and copies eight fields from the offer. It pushes them into three logos,
 * four text views, the title's extra count and the panel's visibility. The dirty flags are the
 * only state that setters and the binding pass share.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.orders.ImageLoader;

import com.welsavik.R;

public class SliceCardBindingImpl extends SliceCardBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // Slots 10 to 13 are fixed for the unbound container, header, header icon and footer
        // views. Slots 0 to 9 come from binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container, 10);
        sViewsWithIds.put(R.id.header, 11);
        sViewsWithIds.put(R.id.header_icon_fg, 12);
        sViewsWithIds.put(R.id.footer, 13);
    }

    // views
    @NonNull
    public final RelativeLayout rootLayout;

    // 0x1: bound variable changed, 0x2: full rebind requested
    public long mDirtyFlags = -1;

    public SliceCardBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Fourteen slots, indexes 0 to 13.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    private SliceCardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order: 10 card, 8 title, 13 container, 11 header, 12 header icon, 5 to 7 icon1 to
        // icon3, 9 text1, 3 text2, 2 text3, 4 text4, 1 panel. Slot 0 is the root layout.
        super(bindingComponent, root, 0, (androidx.cardview.widget.CardView) bindings[10],
            (android.widget.TextView) bindings[8], (android.widget.RelativeLayout) bindings[13],
            (android.widget.RelativeLayout) bindings[11], (android.widget.ImageView) bindings[12],
            (android.widget.ImageView) bindings[5], (android.widget.ImageView) bindings[6],
            (android.widget.ImageView) bindings[7], (android.widget.TextView) bindings[9],
            (android.widget.TextView) bindings[3], (android.widget.TextView) bindings[2],
            (android.widget.TextView) bindings[4], (android.widget.RelativeLayout) bindings[1]);
        this.title.setTag(null);
        this.icon1.setTag(null);
        this.icon2.setTag(null);
        this.icon3.setTag(null);
        this.text1.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.text2.setTag(null);
        this.text3.setTag(null);
        this.text4.setTag(null);
        this.panel.setTag(null);
        setRootTag(root);
        // Makes the first pass write all nine bound views even before setOffer is called.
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
        // Only id 18 maps to setOffer; other ids return false and leave mOffer untouched.
        if (18 == variableId) {
            setOffer((ImageLoader) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setOffer(@Nullable ImageLoader Offer) {
        this.mOffer = Offer;
        synchronized (this) {
            // The bit is OR-ed in, so a pending full rebind from invalidateAll is kept.
            // notifyPropertyChanged then signals id 18 before a rebind is scheduled.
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
        int offerPinVisibility = 0;
        // The extra count is a boxed Integer, so a null offer passes null to setExtraCount. The
        // int fields pass 0 in that case.
        java.lang.Integer offerExtraItemCount = null;
        String offerPriceAndDate = null;
        String offerMerchantName = null;
        String offerImageUrl3 = null;
        String offerItemsDescription = null;
        String offerImageUrl2 = null;
        String offerImageUrl1 = null;
        synchronized (this) {
            // Taking and zeroing the flags together means a setOffer during this pass sets a new
            // bit and triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        app.orders.ImageLoader offer = mOffer;

        if ((dirtyFlags & 0x3L) != 0) {

                    // imageUrl1 to imageUrl3 feed icon1 to icon3, merchantName feeds text2 and
                    // text3, and priceAndDate feeds text1.
                    if (offer != null) {
                        offerItemsDescription = offer.itemsDescription;
                        offerPinVisibility = offer.pinVisibility;
                        offerPriceAndDate = offer.priceAndDate;
                        offerImageUrl1 = offer.imageUrl1;
                        offerImageUrl2 = offer.imageUrl2;
                        offerExtraItemCount = offer.extraItemCount;
                        offerImageUrl3 = offer.imageUrl3;
                        offerMerchantName = offer.merchantName;
                    }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The title view shows the extra item count through setExtraCount.
            app.shipments.ShipmentItemModel.setExtraCount(this.title, offerExtraItemCount);
            // With a null offer, each logo call receives a null url.
            app.orders.ImageLoader.loadLogo(this.icon1, offerImageUrl1);
            app.orders.ImageLoader.loadLogo(this.icon2, offerImageUrl2);
            app.orders.ImageLoader.loadLogo(this.icon3, offerImageUrl3);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.text1, offerPriceAndDate);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.text2, offerMerchantName);
            // text3 gets a background and then an initial from the same merchant name, in this
            // order on every pass.
            app.shipments.ShipmentItemModel.setPlaceholderBackground(this.text3, offerMerchantName);
            app.shipments.ShipmentItemModel.setMerchantInitial(this.text3, offerMerchantName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.text4, offerItemsDescription);
            // A null offer leaves the pin visibility at 0, which is View.VISIBLE.
            this.panel.setVisibility(offerPinVisibility);
        }
    }
}
