package app.slice.order;

import timber.log.Timber;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.dao.PurchaseTypeDao;

import com.welsavik.R;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.Merchant;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.PurchaseType;
import com.welsavik.common.utils.SortHelper;
import com.welsavik.common.utils.Utilities;
import com.welsavik.database.SliceDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderHelper {

    /**
     * Group 1 is the subject and group 2 the sender that getMerchantName reads. The greedy subject
     * group splits at the last "' from: '".
     */
    public static final Pattern messagePattern =
        Pattern.compile("^Message with subject: '(.*)' from: '(.*)'$");

    /**
     * Generate a description for a list of items, using the longest item description.
     * @param items - list of items
     * @param scrapedOrder - order that contains the items
     * @return short, one-line description of items
     */
    public static String getItemsDescription(Context context,
        List<Item> items, Order scrapedOrder) {

        // Only a strictly longer description replaces the current one, so ties keep the earlier
        // item. An empty list falls through to item_unknown.
        String itemsDescription = null;
        for (int i = 0; i < items.size(); i++) {
            String description = getItemDescription(context, items.get(i), scrapedOrder,
                scrapedOrder.getMerchant(), context.getString(R.string.unsupported_merchant));
            if (description != null && (itemsDescription == null
                || description.length() > itemsDescription.length())) {
                itemsDescription = description;
            }
        }

        // Fallback to the unknown-item text
        if (itemsDescription == null) {
            itemsDescription = context.getString(R.string.item_unknown);
        }

        return itemsDescription;
    }

    /**
     * Generate a description for a single item. If the item has no usable description, the merchant
     * name is used instead.
     * @param item - a single item, may or may not have a description
     * @param scrapedOrder - order that the item belongs to, may be used to get the merchant
     * @param merchant - merchant of the order, may be null
     * @param unknownMerchant - used to check if item has an 'unknown' merchant
     * @return short, one-line description of the item
     */
    public static String getItemDescription(Context context, Item item, Order scrapedOrder,
        Merchant merchant, String unknownMerchant) {
        String description = item.getDescription();

        // Check if description is 'Message with subject: ...' or empty
        if ((description != null && messagePattern.matcher(description).matches()) ||
            TextUtils.isEmpty(description)) {
            String merchantName = getMerchantName(context, scrapedOrder, merchant);
            description = unknownMerchant.equals(merchantName) ? "Package" : merchantName + " package";
        }

        return description;
    }

    /**
     * Tries sources in order: the cleaned name of a supported merchant, then the order's scraped
     * merchant name, then the first item whose subject-line sender gives a display name or
     * subdomain. Otherwise it returns unsupported_merchant. A null order skips every lookup,
     * including the merchant.
     */
    public static String getMerchantName(Context context, Order emailOrder,
        Merchant merchant) {

        String defaultMerchantName = context.getString(R.string.unsupported_merchant);
        String merchantName = defaultMerchantName;

        if (emailOrder != null) {
            if (merchant != null) {
                long mid = merchant.getKey();
                Timber.tag("OrderHelper").v("getMerchantName, mid  " + mid);
                // A merchant carrying the unsupported id falls through to the scraped sources.
                if (mid != Merchant.UNSUPPORTED_MERCHANT_ID) {
                    return cleanMerchantName(merchant);
                }
            }
            String scrapedMerchant = emailOrder.getUnSupportedMerchantName();
            if (!TextUtils.isEmpty(scrapedMerchant)) {
                return scrapedMerchant;
            }
            List<Item> items = emailOrder.getItems();
            // Description is the email subject, can help in determining the app-scraped merchant name
            if(items != null) {
                for (Item item : items) {
                    String email = null;
                    String description = item.getDescription();
                    if (description != null) {
                        Matcher matcher = messagePattern.matcher(description);
                        if (matcher.matches()) {
                            email = matcher.group(2);
                        }
                    }
                    if (email != null) {
                        String name = Utilities.getDisplayNameOfEmail(email);
                        if (TextUtils.isEmpty(name)) {
                            name = Utilities.getSubDomainOfEmail(email);
                        }
                        if (!TextUtils.isEmpty(name)) {
                            merchantName = name;
                            break;
                        }
                    }
                }

            }
        }

        return merchantName;
    }

    /**
     * Unescapes only these two entities, "&#39;" first. For example, "A &amp; B&#39;s" becomes "A
     * & B's", and "&amp;#39;" becomes "&#39;". A null merchant gives null.
     */
    public static String cleanMerchantName(Merchant m) {
        String name = null;
        if (m != null) {
            name = m.getName();
            name = name.replaceAll("&#39;", "'");
            name = name.replaceAll("&amp;", "&");
        }
        return name;
    }

    /**
     * Returns "Other" when the order has no purchase type, no PurchaseTypes row has a matching
     * href, or the query throws. The href is compared with the key as text.
     */
    public static String getPurchaseTypeName(Order emailOrder, SliceDB db) {
        String purchaseTypeName = "Other";
        Order.PurchaseType purchaseType = emailOrder.getPurchaseType();
        if (purchaseType != null) {
            PurchaseTypeDao purchaseTypeDao = SliceDB.purchaseTypeDao;
            long key = purchaseType.getKey();
            PurchaseType pt = null;
            // Look up the purchase type name by its href
            try {
                Cursor cursor = purchaseTypeDao.helper.getWritableDatabase()
                        .query("PurchaseTypes", new String[]{"href", "name"}, "href= ?",
                                new String[]{String.valueOf(key)}, null, null, null);
                if (cursor != null) {
                    // Only the first matching row is used.
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                        pt = new PurchaseType(String.valueOf(key), name);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pt != null) {
                purchaseTypeName = pt.getName();
            }
        }
        return purchaseTypeName;
    }

    /**
     * Finds and removes merchant logo images.
     * If there are both logo images and item images, only return item images
     * If there are just logo images, return one logo image, preferring one that is not an unknown-name image
     * If there are just item images, return all of them
     * The result holds at most maxNumImages items.
     * @param items - Items that may have image urls
     * @param regex - pattern used to determine image urls that are merchant logos, or null if there is none
     * @param maxNumImages - max number of images to return
     * @return sublist of items that have image urls
     */
    public static List<Item> filterItemImages(List<Item> items, Pattern regex, int maxNumImages) {
        // URLs are keyed in lower case, so items with case-insensitively equal URLs collapse into
        // one and the later item wins. A null regex marks nothing as a logo, so every item with a
        // distinct URL is kept.
        Map<String, Item> supportedImages = new HashMap<String, Item>();

        Set<String> logoImageUrls = new HashSet<String>();
        boolean hasProductItemImage = false, hasLogoImage = false;
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            if (item != null) {
                String imageUrl = item.getImageUrl();
                Timber.tag("OrderHelper").v("image url " + imageUrl);
                if(imageUrl != null) {
                    imageUrl = imageUrl.toLowerCase();
                    supportedImages.put(imageUrl, items.get(i));
                    if (regex != null) {
                        Matcher matcher = regex.matcher(imageUrl);
                        if (matcher.find()) {
                            hasLogoImage = true;
                            logoImageUrls.add(imageUrl);
                        } else {
                            hasProductItemImage = true;
                        }
                    }
                }
            }
        }

        Timber.tag("OrderHelper").v("hasProductImage " + hasProductItemImage + ", hasMerchantLogo " + hasLogoImage );
        // If there are logo images and also product item images,
        // don't return logo images.
        if (hasLogoImage && hasProductItemImage) {
            Timber.tag("OrderHelper").v("before removal, logoImageUrls size " + logoImageUrls.size());
            for (String s : logoImageUrls) {
                supportedImages.remove(s);
            }
            Timber.tag("OrderHelper").v("after removal, logoImageUrls size " + logoImageUrls.size());
        } else if (hasLogoImage) {
            // Try to find a non-unknown-item logo image to display
            String nonUnknownUrl = null;
            // Only logo URLs are in the map here. HashMap order is unspecified, so which URL
            // counts as "first" is arbitrary. The map is non-empty because a logo was found, so
            // next() below cannot run out.
            for (String k : supportedImages.keySet()) {
                if (k != null && !k.contains("noimage")) {
                    nonUnknownUrl = k;
                    break;
                }
            }

            if (nonUnknownUrl == null) {
                // Just use first logo if all are unknown
                nonUnknownUrl = supportedImages.keySet().iterator().next();
            }

            Item item = supportedImages.get(nonUnknownUrl);
            supportedImages.clear();
            supportedImages.put(nonUnknownUrl, item);
        }

        // Sorting happens before the cap, so truncation keeps the leading items in SortHelper
        // order. For example, 5 images with maxNumImages 3 keep the first 3. A negative max makes
        // subList throw.
        List<Item> images = new ArrayList<Item>(supportedImages.values());
        Collections.sort(images, SortHelper.comparatorItems);
        return images.subList(0, Math.min(images.size(), maxNumImages));
    }

}
