/*
 * Binds a ShipmentItemModel to a shipment card layout. The constructor maps 18 view slots, hands
 * eleven of them to CardItemBinding, keeps seven more itself and schedules the first rebind.
 * setItem, or setVariable with id 18, stores the item and requests a rebind. executeBindings later
 * copies the item's fields into locals and writes them to the views, using TextViewBindingAdapter
 * for text and ShipmentItemModel's static helpers for the count, the remote images and the
 * subtitle view.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;

import app.shipments.ShipmentItemModel;
import com.welsavik.R;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class MerchantCardBinding extends CardItemBinding {

    public final ImageView merchantLogo;

    public final LinearLayout ribbonContainer;

    public final TextView priceText2;

    public final LinearLayout merchantRow;

    public final RelativeLayout rootLayout;

    public final TextView subtitleText;

    public final TextView trackingText;

    /**
     * Bit value 1 means the item changed and bit value 2 means invalidateAll; the constructor's
     * invalidateAll replaces the initial -1 with 2.
     */
    public long dirtyFlags = -1;

    /**
     * Only four ids are listed, at slots 14 to 17. Slots 0 to 13 are filled by mapBindings from
     * the layout's tagged views, which is why 18 slots are requested.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    static
    {
        viewIdMap.put(R.id.container, 14);
        viewIdMap.put(R.id.ribbon, 15);
        viewIdMap.put(R.id.overflow, 16);
        viewIdMap.put(R.id.merchantRow, 17);
    }

    public MerchantCardBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, null, viewIdMap));
    }

    private MerchantCardBinding(DataBindingComponent _bindingComponent, View _root,
            Object[] iViewIds) {
        // Eleven slots go to CardItemBinding in its parameter order. For example, slot 13 becomes
        // nameText, slot 12 becomes dateText and slot 6 becomes priceText.
        super(_bindingComponent, _root, 0
                , (CardView) iViewIds[14]
                , (TextView) iViewIds[13]
                , (TextView) iViewIds[12]
                , (TextView) iViewIds[6]
                , (ImageView) iViewIds[8]
                , (ImageView) iViewIds[1]
                , (ImageView) iViewIds[3]
                , (ImageView) iViewIds[5]
                , (LinearLayout) iViewIds[17]
                , (ImageView) iViewIds[16]
                , (RelativeLayout) iViewIds[15]);

        // Clears the tags on the mapped card views once their slots are assigned; the card itself,
        // which comes from an id-mapped slot, keeps its tag.
        this.nameText.setTag(null);
        this.dateText.setTag(null);
        this.priceText.setTag(null);
        this.iconImage.setTag(null);
        this.statusImage.setTag(null);
        this.ribbonImage.setTag(null);
        this.overflowImage.setTag(null);
        // The remaining seven fields are read from their slots and have their tags cleared too,
        // before setRootTag and the first invalidateAll.
        this.rootLayout = (RelativeLayout) iViewIds[0];
        this.rootLayout.setTag(null);
        this.subtitleText = (TextView) iViewIds[10];
        this.subtitleText.setTag(null);
        this.trackingText = (TextView) iViewIds[11];
        this.trackingText.setTag(null);
        this.ribbonContainer = (LinearLayout) iViewIds[2];
        this.ribbonContainer.setTag(null);
        this.merchantRow = (LinearLayout) iViewIds[4];
        this.merchantRow.setTag(null);
        this.merchantLogo = (ImageView) iViewIds[7];
        this.merchantLogo.setTag(null);
        this.priceText2 = (TextView) iViewIds[9];
        this.priceText2.setTag(null);
        setRootTag(_root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns bit 2 rather than OR-ing it in, which drops any pending item bit. The 0x3
            // mask in executeBindings treats either bit the same, so the full rebind still covers
            // the item.
            dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 18 is accepted, and it is routed to setItem with an unchecked cast. Any
        // other id returns false, so the caller knows this binding ignored it.
        switch(variableId) {
            case 18 :
                setItem((ShipmentItemModel) variable);
                return true;
        }
        return false;
    }

    @Override
    public void setItem(ShipmentItemModel item) {
        // Stores the item first so that the rebind requested below reads the new value.
        this.item = item;
        synchronized(this) {
            // OR-ing in bit 1 keeps a pending invalidate bit; for example, a flag of 2 becomes 3.
            dirtyFlags |= 1;
        }
        // Tells property listeners that variable 18 changed before the rebind is scheduled.
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // Copies and clears the flags under the lock. A setItem call that lands during the view
        // updates below therefore sets a fresh bit and gets its own rebind.
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String textName = null;
        java.lang.Integer numberPackages = null;
        java.lang.String textDate = null;
        java.lang.String textShipmentStatus = null;
        java.lang.String textShipmentRibbon = null;
        int merchantIcon = 0;
        int visibilityRibbon = 0;
        java.lang.String merchantUrl = null;
        java.lang.String textMerchantName = null;
        int visibilityMerchantRow = 0;
        java.lang.String textMerchantRibbonHint = null;
        int carrierIcon = 0;
        int carrierRibbonTextColor = 0;
        // Reads the item once into a local, so every view below is filled from the same object.
        ShipmentItemModel item = this.item;

        // Either bit passes the mask: 1 & 0x3 and 2 & 0x3 are both nonzero, while 0 skips the
        // work. With a null item, the locals keep their defaults: null text, and zero for icons,
        // visibilities and color.
        if ((dirtyFlags & 0x3L) != 0) {


                if (item != null) {
                    // read item.extraCount
                    numberPackages = item.extraCount;
                    // read item.iconResourceB
                    merchantIcon = item.iconResourceB;
                    // read item.imageUrl3Visibility
                    visibilityMerchantRow = item.imageUrl3Visibility;
                    // read item.color
                    carrierRibbonTextColor = item.color;
                    // read item.imageUrl2Visibility
                    visibilityRibbon = item.imageUrl2Visibility;
                    // read item.title
                    textName = item.title;
                    // read item.shipperLine
                    textDate = item.shipperLine;
                    // read item.imageUrl1
                    textShipmentStatus = item.imageUrl1;
                    // read item.imageUrl2
                    textShipmentRibbon = item.imageUrl2;
                    // read item.imageUrl3
                    merchantUrl = item.imageUrl3;
                    // read item.subtitle
                    textMerchantRibbonHint = item.subtitle;
                    // read item.description
                    textMerchantName = item.description;
                    // read item.iconResourceA
                    carrierIcon = item.iconResourceA;
                }
        }
        // Uses the same mask as above, so the views are written whenever the fields were read,
        // including after invalidateAll with a null item.
        if ((dirtyFlags & 0x3L) != 0) {

                // nameText shows the item's description and dateText shows its shipperLine,
                // despite the local names; check each local's source above before rewiring a view.
                TextViewBindingAdapter.setText(this.nameText, textMerchantName);
                TextViewBindingAdapter.setText(this.dateText, textDate);
                // The package count goes through ShipmentItemModel.setExtraCount, which takes a
                // possibly null Integer, rather than a plain setText.
                ShipmentItemModel.setExtraCount(this.priceText, numberPackages);
                this.iconImage.setImageResource(carrierIcon);
                // Each of the item's three image URL fields goes to one image view through
                // ShipmentItemModel.loadImage.
                ShipmentItemModel.loadImage(this.statusImage, textShipmentStatus);
                ShipmentItemModel.loadImage(this.ribbonImage, textShipmentRibbon);
                ShipmentItemModel.loadImage(this.overflowImage, merchantUrl);
                // subtitleText gets two adapters fed with the item's subtitle: first a placeholder
                // background, then an initial. trackingText also shows that same subtitle as plain
                // text.
                ShipmentItemModel.setPlaceholderBackground(this.subtitleText, textMerchantRibbonHint);
                ShipmentItemModel.setMerchantInitial(this.subtitleText, textMerchantRibbonHint);
                TextViewBindingAdapter.setText(this.trackingText, textMerchantRibbonHint);
            // Visibility values from the item are passed unchanged to setVisibility; the default
            // of 0 for a null item is View.VISIBLE.
            this.ribbonContainer.setVisibility(visibilityRibbon);
            this.merchantRow.setVisibility(visibilityMerchantRow);
            this.merchantLogo.setImageResource(merchantIcon);
                // priceText2 shows the item's title in the item's color; a null item gives color
                // 0, which is fully transparent.
                TextViewBindingAdapter.setText(this.priceText2, textName);
            this.priceText2.setTextColor(carrierRibbonTextColor);
        }
    }
}
