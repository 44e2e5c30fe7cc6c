package app.pricedrop;

/**
 * Marker entry that PriceDropListLoader inserts into the price drop list.
 */
public class PriceDropPlaceholderItem {
}
