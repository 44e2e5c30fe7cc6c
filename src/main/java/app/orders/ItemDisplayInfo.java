package app.orders;

import com.squareup.picasso.Picasso;

/**
 * Immutable display values for one item: name, link, image URL and count.
 */
public final class ItemDisplayInfo {
    public final String name;
    public final String url;
    public final String imageUrl;
    public final int count;

    public ItemDisplayInfo(String name, String url, String imageUrl, int count, Picasso picasso) {
        this.name = name;
        this.url = url;
        this.imageUrl = imageUrl;
        this.count = count;
    }
}
