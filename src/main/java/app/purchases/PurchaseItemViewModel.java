/*
 * Holds the text, image URL and returned-label visibility bound into one purchase row, and loads
 * row images with Picasso into a logo target.
 */
package app.purchases;

import android.view.View;
import android.widget.ImageView;

import app.orders.ImageLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class PurchaseItemViewModel {
    private static final int RETURNED_LABEL_HIDDEN = 8;
    private static final int RETURNED_LABEL_SHOWN = 0;
    public final String title;
    public final String subtitle;
    public final String date;
    public final String imageUrl;
    public final int returnedVisibility;

    public PurchaseItemViewModel(String imageUrl, String title, String subtitle, String date, boolean returned) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.subtitle = subtitle;
        this.date = date;
        // A returned item gets RETURNED_LABEL_SHOWN (0); any other gets RETURNED_LABEL_HIDDEN (8).
        this.returnedVisibility = returned ? RETURNED_LABEL_SHOWN : RETURNED_LABEL_HIDDEN;
    }

    public static void loadImage(final ImageView imageView, final String url) {
        // The view is hidden and its earlier load cancelled first, so a recycled view shows
        // nothing stale; a null URL ends here with the view left invisible.
        imageView.setVisibility(View.INVISIBLE);
        Picasso picasso = Picasso.get();
        picasso.cancelRequest(imageView);
        if (url == null) {
            return;
        }

        ImageLoader.LogoTarget target = new ImageLoader.LogoTarget(imageView, url);
        // Picasso keeps targets only weakly, so the view tag holds the target alive while the load
        // runs.
        imageView.setTag(target);

        RequestCreator request = picasso.load(url);
        request.resize(180, 180);
        request.centerCrop();
        request.into(target);
    }
}
