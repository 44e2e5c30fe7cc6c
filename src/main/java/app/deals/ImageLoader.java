/*
 * Loads url images into views through a Picasso kept in a static field. Each constructor call
 * replaces that Picasso, and loadImage needs a constructor to have run first.
 */
package app.deals;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loader of url images.
 */
public final class ImageLoader {
    public final String key;
    public final String url;

    public static Picasso picasso;

    public ImageLoader(String key, String url, Picasso picasso) {
        this.key = key;
        this.url = url;
        this.picasso = picasso;
    }

    /**
     * Loads an image into an image view, resized to 32x32.
     */
    public static void loadImage(ImageView imageView, String url) {
        // Cancelling first keeps an older request for a reused view from landing after this one.
        picasso.cancelRequest(imageView);
        RequestCreator creator = picasso.load(url);
        creator.resize(32, 32);
        creator.centerCrop();
        creator.into(imageView, null);
    }
}
