package app.deals;

import android.widget.ImageView;

import c.h.a.v;

import com.squareup.picasso.Picasso;

/**
 * Loader of url images.
 */
public final class ImageLoader {
    public final String key;
    public final String url;

    public static Picasso picasso;

    /**
     * Sets the shared static picasso, so every loadImage call uses the instance from the most
     * recently built ImageLoader.
     */
    public ImageLoader(String key, String url, Picasso picasso) {
        this.key = key;
        this.url = url;
        this.picasso = picasso;
    }

    /**
     * Loads an image into an image view, resized to 32x32.
     */
    public static void loadImage(ImageView imageView, String url) {
        picasso.b(imageView);
        v creator = picasso.f(url);
        creator.b.a(32, 32);
        creator.a();
        creator.d(imageView, null);
    }
}
