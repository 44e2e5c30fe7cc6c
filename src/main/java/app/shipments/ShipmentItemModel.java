/*
 * Immutable view model for one shipment card, plus the static binding helpers its layout calls.
 * The constructor stores display strings, icons and colour, and derives visibility for the second
 * and third images. It also stores the given Picasso in a static field that loadImage later uses.
 * The helpers fill in a merchant placeholder background, its initial and the extra-item badge.
 */
package app.shipments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.BindingAdapter;

import com.welsavik.R;
import com.squareup.picasso.Picasso;

import app.orders.ImageLoader;

public final class ShipmentItemModel {
    /**
     * Shared by every model and overwritten by each construction, so loadImage needs at least one
     * model to have been built first.
     */
    public static Picasso PICASSO;
    public final String description;
    public final int iconResourceA;
    public final int iconResourceB;
    public final String imageUrl1;
    public final String imageUrl2;
    public final int imageUrl2Visibility;
    public final String imageUrl3;
    public final int imageUrl3Visibility;
    public final int color;
    public final Integer extraCount;
    public final String shipperLine;
    public final String subtitle;
    public final String title;

    public ShipmentItemModel(int iconResourceA, int iconResourceB, String title, int color, String imageUrl1, String imageUrl2, String imageUrl3, String imageUrl4, String description, String merchantName, int extraCount, String shipperLine, Picasso picasso) {
        this.iconResourceA = iconResourceA;
        this.iconResourceB = iconResourceB;
        this.title = title;
        this.color = color;
        this.imageUrl1 = imageUrl1;
        this.imageUrl2 = imageUrl2;
        this.imageUrl3 = imageUrl3;
        this.description = description;
        this.subtitle = merchantName;
        this.extraCount = Integer.valueOf(extraCount);
        this.shipperLine = shipperLine;
        // 0 and 8 are View.VISIBLE and View.GONE, so an image slot with no URL is hidden.
        this.imageUrl2Visibility = imageUrl2 != null ? 0 : 8;
        this.imageUrl3Visibility = imageUrl3 != null ? 0 : 8;
        PICASSO = picasso;
    }


    public static void loadImage(ImageView imageView, String imageUrl) {
        // Hiding the view and cancelling any earlier request first keeps a recycled view from
        // showing a previous image. With a null URL the view simply stays hidden.
        imageView.setVisibility(View.GONE);
        ShipmentItemModel.PICASSO.cancelRequest(imageView);
        if (imageUrl != null) {
            ImageLoader.LogoTarget target = new ImageLoader.LogoTarget(imageView, imageUrl);
            // Picasso holds targets only weakly, so storing the target in the view's tag keeps it
            // alive until the load finishes.
            imageView.setTag(target);

            com.squareup.picasso.RequestCreator requestCreator = PICASSO.load(imageUrl);
            requestCreator.resize(200, 200);
            requestCreator.centerInside();

            requestCreator.into(target);
        }
    }

    @BindingAdapter({"imagePlaceHolder"})
    public static void setPlaceholderBackground(TextView textView, String sender) {
        int[] resources = new int[]{R.drawable.merchant_avata_blue, R.drawable.merchant_avata_orange, R.drawable.merchant_avata_yellow, R.drawable.merchant_avata_grey};

        if (sender != null) {
            // hashCode can be negative and Java's % keeps the sign, so a remainder of -3 is
            // shifted by 4 to index 1. A null sender always gets index 0.
            int i = sender.hashCode() % resources.length;
            textView.setBackgroundResource(resources[i < 0 ? i + resources.length : i]);
        } else {
            textView.setBackgroundResource(resources[0]);
        }
    }


    @BindingAdapter({"placeholderText"})
    public static void setMerchantInitial(TextView textView, String text) {
        // Only the first character is shown, uppercased; null or empty text clears the view.
        if (text != null && !text.isEmpty()) {
            textView.setText(text.substring(0, 1).toUpperCase());
        } else {
            textView.setText("");
        }
    }

    @BindingAdapter({"extraCount"})
    public static void setExtraCount(TextView textView, Integer extraCount) {
        // The constructor boxes an int, so a value bound from the model is never null. A count of
        // 2 shows "+2", and zero or less hides the badge.
        if (extraCount > 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText("+" + extraCount);
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
