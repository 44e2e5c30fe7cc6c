/*
 * Binds an ItemDisplayInfo to an offer-card layout. The constructor maps the inflated views into
 * slots, clears their tags and marks everything dirty. setOffer or setVariable stores the offer
 * and raises a dirty bit. executeBindings then takes the flags, reads the offer's fields and
 * writes text, a placeholder background, an initial and panel visibility. Setters and the binding
 * pass change mDirtyFlags only under the object's lock.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.orders.ItemDisplayInfo;

import com.welsavik.R;

public class CardBindingImpl extends CardBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // Views that carry an id but no binding expression get fixed slots 6 to 11 here.
        // mapBindings locates slots 0 to 5 through the binding tags on the bound views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container, 6);
        sViewsWithIds.put(R.id.header, 7);
        sViewsWithIds.put(R.id.header_icon_fg, 8);
        sViewsWithIds.put(R.id.slicebox, 9);
        sViewsWithIds.put(R.id.footer, 10);
        sViewsWithIds.put(R.id.item_description, 11);
    }

    // views
    @NonNull
    public final RelativeLayout rootLayout;

    // 0x1: bound variable changed, 0x2: full rebind requested
    public long mDirtyFlags = -1;

    public CardBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills a 12-entry array, one entry for each slot index read by the private
        // constructor below.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private CardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order: 6 card, 5 button, 4 title, 10 footer, 7 header, 8 header icon, 11 item
        // description, 3 subtitle, 2 description, 1 panel, 9 slice box. Slot 0 is the root
        // RelativeLayout, assigned below.
        super(bindingComponent, root, 0, (androidx.cardview.widget.CardView) bindings[6],
            (android.widget.Button) bindings[5], (android.widget.TextView) bindings[4],
            (android.widget.RelativeLayout) bindings[10], (android.widget.RelativeLayout) bindings[7],
            (android.widget.ImageView) bindings[8], (android.widget.TextView) bindings[11],
            (android.widget.TextView) bindings[3], (android.widget.TextView) bindings[2],
            (android.widget.RelativeLayout) bindings[1], (android.widget.ImageView) bindings[9]);
        this.button.setTag(null);
        this.title.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.subtitle.setTag(null);
        this.description.setTag(null);
        this.panel.setTag(null);
        setRootTag(root);
        // Forces the first pass to write every bound view even if setOffer is never called, in
        // which case the null-offer defaults are written.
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
        // Only variable id 18 is accepted; any other id returns false and leaves the offer
        // unchanged. A value for id 18 that is not an ItemDisplayInfo fails the cast.
        if (18 == variableId) {
            setOffer((ItemDisplayInfo) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setOffer(@Nullable ItemDisplayInfo Offer) {
        this.mOffer = Offer;
        synchronized (this) {
            // OR-ing keeps a pending full-rebind bit, so a setOffer arriving after invalidateAll
            // does not erase it.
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
        int offerVisibility = 0;
        String offerButtonText = null;
        String offerName = null;
        String offerMessage = null;
        synchronized (this) {
            // The flags are read and zeroed in one locked step. A setOffer that arrives during the
            // pass therefore sets a fresh bit and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        app.orders.ItemDisplayInfo offer = mOffer;

        // Either bit passes the 0x3 mask. For example, setOffer alone leaves 0x1, and 0x1 & 0x3 =
        // 1, so all five bound views are rewritten.
        if ((dirtyFlags & 0x3L) != 0) {

                    // With a null offer every string stays null and offerVisibility stays 0.
                    if (offer != null) {
                        offerVisibility = offer.visibility;
                        offerButtonText = offer.buttonText;
                        offerName = offer.name;
                        offerMessage = offer.message;
                    }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.button, offerButtonText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, offerMessage);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitle, offerName);
            // The description view gets both a placeholder background and an initial, each derived
            // from the offer name, applied in this order.
            app.shipments.ShipmentItemModel.setPlaceholderBackground(this.description, offerName);
            app.shipments.ShipmentItemModel.setMerchantInitial(this.description, offerName);
            // A null offer gives 0, which is View.VISIBLE.
            this.panel.setVisibility(offerVisibility);
        }
    }
}
