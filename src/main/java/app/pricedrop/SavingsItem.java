package app.pricedrop;

import com.squareup.picasso.Picasso;

/**
 * What one price-drop card shows (SavingsCardBinding): the status badge and text in the status
 * colour, the product image and name, the amount saved, the old and the current price, and the
 * "date | merchant" line.
 */
public final class SavingsItem {
    public final int badgeIcon;
    public final String priceText;
    public final int priceColor;
    public final String iconUrl;
    public final String name;
    public final String saving;
    public final String priceLabel;
    public final String price;
    public final String savingsLabel;
    public final Picasso picasso;

    public SavingsItem(int badgeIcon, String priceText, int priceColor, String iconUrl, String name,
            String saving, String priceLabel, String price, String savingsLabel, Picasso picasso) {
        this.badgeIcon = badgeIcon;
        this.priceText = priceText;
        this.priceColor = priceColor;
        this.iconUrl = iconUrl;
        this.name = name;
        this.saving = saving;
        this.priceLabel = priceLabel;
        this.price = price;
        this.savingsLabel = savingsLabel;
        this.picasso = picasso;
    }
}
