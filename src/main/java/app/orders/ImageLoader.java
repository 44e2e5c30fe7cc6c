/*
 * Holds the display strings, image URLs and pin visibility for an order card, and loads merchant
 * logos into image views. loadLogo uses the static Picasso set by the constructor, so an
 * ImageLoader must have been built before loadLogo is called. A logo view stays hidden until a
 * bitmap arrives.
 */
package app.orders;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.welsavik.R;
import com.welsavik.common.utils.Utilities;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

public final class ImageLoader {
    public final String imageUrl1;
    public final String imageUrl2;
    public final String imageUrl3;
    public final Integer extraItemCount;
    public final String itemsDescription;
    public final String merchantName;
    public final String priceAndDate;
    public final int pinVisibility;
    /**
     * Shared by all instances; each new ImageLoader replaces it.
     */
    public static Picasso picasso;

    public ImageLoader(String merchantName, String imageUrl1, String imageUrl2, String imageUrl3, String imageUrl4, Integer extraItemCount, String itemsDescription, String priceAndDate, int pinVisibility, Picasso picasso) {
        this.imageUrl1 = imageUrl1;
        this.imageUrl2 = imageUrl2;
        this.imageUrl3 = imageUrl3;
        this.extraItemCount = extraItemCount;
        this.itemsDescription = itemsDescription;
        this.merchantName = merchantName;
        this.priceAndDate = priceAndDate;
        this.pinVisibility = pinVisibility;
        ImageLoader.picasso = picasso;
    }

    public static void loadLogo(ImageView imageView, String url) {
        // The view is hidden and any earlier request cancelled first, so a recycled view shows no
        // stale logo; a null URL leaves the view hidden.
        imageView.setVisibility(View.GONE);
        picasso.cancelRequest(imageView);
        if (url == null) {
            return;
        }
        final LogoTarget target = new LogoTarget(imageView, url);
        // Picasso keeps only a weak reference to a Target, so storing it in the tag keeps it alive
        // until the load finishes.
        imageView.setTag(target);
        RequestCreator request = picasso.load(url);
        request.resize(200, 200);
        request.centerInside();
        request.into(target);
    }

    public static class LogoTarget implements Target {
        public final ImageView target;
        public final String url;

        public LogoTarget(ImageView target, String url) {
            this.target = target;
            this.url = url;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            boolean iLogo = url.indexOf("logos/280px") > 0;
            // Both sizes pass through convertPixelToDp before the check below. The noimage
            // drawable is shown only when both results are 3 or less, for example 3 and 2.
            float minWidth = Utilities.convertPixelToDp(bitmap.getWidth(), target.getContext());
            float minHeight = Utilities.convertPixelToDp(bitmap.getHeight(), target.getContext());

            // Tiny images are placeholders, show the default image instead
            if (minWidth <= 3 && minHeight <= 3) {
                target.setImageResource(R.drawable.noimage);
            } else {
                target.setImageBitmap(bitmap);
            }
            target.setVisibility(View.VISIBLE);
        }

        /**
         * On failure nothing happens, so the view stays hidden as loadLogo left it.
         */
        @Override public void onBitmapFailed(Exception e, Drawable errorDrawable) {}
        @Override public void onPrepareLoad(Drawable placeHolderDrawable) {}
    }
}
