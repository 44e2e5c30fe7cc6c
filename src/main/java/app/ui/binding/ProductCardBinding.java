/*
 * Base type for a product card binding. It stores the card, the title, subtitle and price texts,
 * an icon and a variable-height product image. It also holds a mutable ImageConfig that
 * ProductCardImplBinding binds through setProduct.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import app.deals.ImageConfig;

import com.etsy.android.grid.util.DynamicHeightImageView;

public abstract class ProductCardBinding extends ViewDataBinding{

    public final CardView card;

    public final TextView titleText;

    public final TextView subtitleText;

    public final ImageView iconImage;

    public final DynamicHeightImageView productImage;

    public final TextView priceText;

    /**
     * Set through setProduct. The subclass reads its url, title, subtitle, price and src fields on
     * each rebind and tolerates null.
     */
    public ImageConfig product;

    public ProductCardBinding(Object _bindingComponent, View _root, int _localFieldCount
            , RelativeLayout bottom
            , CardView card
            , TextView titleText
            , TextView subtitleText
            , ImageView iconImage
            , DynamicHeightImageView productImage
    , TextView priceText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.card = card;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.iconImage = iconImage;
        this.productImage = productImage;
        this.priceText = priceText;
    }

    /**
     * Implementations store the product, mark bit 1 dirty and request a rebind.
     */
    public abstract void setProduct(ImageConfig product);

}
