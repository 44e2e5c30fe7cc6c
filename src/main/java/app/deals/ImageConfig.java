/*
 * Holds the display fields of one image entry as immutable strings; the Picasso given to the
 * constructor goes into a static field shared by every instance.
 */
package app.deals;

import com.squareup.picasso.Picasso;

public final class ImageConfig {
    public final String url;

    public final String title;
    public final String price;
    public final String subtitle;
    public final String src;

    public static Picasso picasso;

    public ImageConfig(String url, String template, String title, String price, String subtitle, String src, Picasso picasso) {
        this.url = url;
        this.title = title;
        this.price = price;
        this.subtitle = subtitle;
        this.src = src;
        this.picasso = picasso;
    }
}
