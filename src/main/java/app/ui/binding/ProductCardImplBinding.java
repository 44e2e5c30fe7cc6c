/*
 * Binds an ImageConfig to a product card. The constructor maps seven slots and passes them to
 * ProductCardBinding. setProduct, or setVariable with id 18, stores the product and requests a
 * rebind. executeBindings copies the product's text fields into the text views, loads the icon
 * through ImageLoader, and loads the main image with the Picasso instance held in
 * ImageConfig.picasso.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;

import app.deals.ImageConfig;
import app.deals.ImageLoader;
import com.etsy.android.grid.util.DynamicHeightImageView;
import com.welsavik.R;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.squareup.picasso.RequestCreator;

public class ProductCardImplBinding extends ProductCardBinding {

    public long dirtyFlags = -1;

    /**
     * Only the bottom container is id-mapped, to slot 6; slots 0 to 5 come from tagged views, with
     * slot 0 being the card.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    static
    {
        viewIdMap.put(R.id.bottom, 6);
    }

    public ProductCardImplBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, viewIdMap));
    }

    private ProductCardImplBinding(DataBindingComponent _bindingComponent, View _root,
            Object[] iViewIds) {
        // Slot order differs from parameter order; for example, slot 1 is the product image and
        // slot 2 is the icon.
        super(_bindingComponent, _root, 0
                , (RelativeLayout) iViewIds[6]
                , (CardView) iViewIds[0]
                , (TextView) iViewIds[4]
                , (TextView) iViewIds[3]
                , (ImageView) iViewIds[2]
                , (DynamicHeightImageView) iViewIds[1]
                , (TextView) iViewIds[5]
        );

        this.card.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.iconImage.setTag(null);
        this.productImage.setTag(null);
        this.priceText.setTag(null);
        setRootTag(_root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit value 2 marks a full invalidate and bit value 1 a new product; both pass the 0x3
            // mask in executeBindings.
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
        switch(variableId) {
            case 18 :
                // Casts without a check, so a non-ImageConfig value for id 18 throws
                // ClassCastException; other ids return false.
                setProduct((ImageConfig) variable);
                return true;
        }
        return false;
    }

    @Override
    public void setProduct(ImageConfig product) {
        this.product = product;
        synchronized(this) {
            // OR-ing keeps a pending invalidate bit, so 2 becomes 3.
            dirtyFlags |= 1;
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
        long dirtyFlags;
        synchronized(this) {
            // Snapshots and resets the flags under the lock, so a change arriving during the
            // updates below sets a new bit and triggers another rebind.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String textTitle = null;
        java.lang.String imageUrlProduct = null;
        java.lang.String textSubtitle = null;
        java.lang.String imageUrlIcon = null;
        java.lang.String textPrice = null;
        ImageConfig product = this.product;

        if ((dirtyFlags & 0x3L) != 0) {


                // A null product leaves every local null, so the text views are emptied and both
                // image loads get a null URL.
                if (product != null) {
                    // read ImageConfig.url
                    imageUrlProduct = product.url;
                    // read ImageConfig.title
                    textTitle = product.title;
                    // read ImageConfig.subtitle
                    textSubtitle = product.subtitle;
                    // read ImageConfig.price
                    textPrice = product.price;
                    // read ImageConfig.src
                    imageUrlIcon = product.src;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

                TextViewBindingAdapter.setText(this.titleText, textTitle);
                TextViewBindingAdapter.setText(this.subtitleText, textSubtitle);
            ImageLoader.loadImage(this.iconImage, imageUrlIcon);

                DynamicHeightImageView productImage = this.productImage;
                // Cancels any load still aimed at this view before starting a new one, so an
                // earlier request for a reused card cannot land after this one.
                ImageConfig.picasso.cancelRequest(productImage);
                RequestCreator request = ImageConfig.picasso.load(imageUrlProduct);
                // centerCrop needs a target size, so resize comes first. For example, a 2000x2000
                // source is scaled to 1000x1000 and then cropped to its central 1000x500.
                request.resize(1000, 500);
                request.centerCrop();
                // Picasso delivers the bitmap to the view asynchronously, and no completion
                // callback is given.
                request.into(productImage, null);
                TextViewBindingAdapter.setText(this.priceText, textPrice);
        }
    }
}
