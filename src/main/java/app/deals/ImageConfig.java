package app.deals;

import com.squareup.picasso.Picasso;

public final class ImageConfig {
    public final String key;

    public final String url;
    public final String title;
    public final String width;
    public final String height;

    public static Picasso picasso;

    /**
     * The template argument is not stored. The picasso argument replaces the static field shared
     * by all instances.
     */
    public ImageConfig(String key, String template, String url, String title, String width, String height, Picasso picasso) {
        this.key = key;
        this.url = url;
        this.title = title;
        this.width = width;
        this.height = height;
        this.picasso = picasso;
    }
}
