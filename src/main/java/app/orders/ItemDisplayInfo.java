package app.orders;

import com.squareup.picasso.Picasso;

/**
 * Immutable display values for one item: name, message, button text and panel visibility.
 */
public final class ItemDisplayInfo {
    public final String name;
    public final String message;
    public final String buttonText;
    public final int visibility;

    public ItemDisplayInfo(String name, String message, String buttonText, int visibility, Picasso picasso) {
        this.name = name;
        this.message = message;
        this.buttonText = buttonText;
        this.visibility = visibility;
    }
}
