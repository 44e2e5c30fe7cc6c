/*
 * Builds order filters from the preferences stored on the current application record. Each create
 * method fetches that record once and reads three hide-free flags and the hidden merchant list
 * from its preference map. It fills the remaining filter slots from its own arguments, or with
 * false and null. The preference readers never throw: a null record, a missing key or a value of
 * the wrong type gives false or an empty list.
 */
package app.db;

import android.database.sqlite.SQLiteOpenHelper;

import app.dao.AbsOrderSelectionDao;
import app.dao.ApplicationDao;

import com.welsavik.common.model.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class ShoppingApplicationDao extends ApplicationDao
{
    public ShoppingApplicationDao(final SQLiteOpenHelper sqLiteOpenHelper) {
        super(sqLiteOpenHelper, null);
    }
    
    /**
     * OrderFilter arguments, in the order the call sites use them: the orders, media and
     * mobile-app hide flags, hidden merchants, pinned, the purchase date range, the active-since
     * date, the sorting date range, and the category.
     */
    public final AbsOrderSelectionDao.OrderFilter createQueryWithOptions(final String purchaseDateFrom, final String purchaseDateTo, final boolean pinned, final String category) {
        final Application currentApplication = this.getCurrentApplication();
        return new AbsOrderSelectionDao.OrderFilter(this.isHideFreeOrders(currentApplication), this.isHideFreeMedia(currentApplication), this.isHideFreeMobileApps(currentApplication), this.getHiddenMerchantList(currentApplication), pinned, purchaseDateFrom, purchaseDateTo, null, null, null, category);
    }
    
    /**
     * Only the preference-driven fields are set. Pinned is false and every date and category slot
     * is null.
     */
    public AbsOrderSelectionDao.OrderFilter createDefaultQuery() {
        final Application currentApplication = this.getCurrentApplication();
        return new AbsOrderSelectionDao.OrderFilter(this.isHideFreeOrders(currentApplication), this.isHideFreeMedia(currentApplication), this.isHideFreeMobileApps(currentApplication), this.getHiddenMerchantList(currentApplication), false, null, null, null, null, null, null);
    }
    
    public AbsOrderSelectionDao.OrderFilter createQuery(final String purchaseDateFrom, final String purchaseDateTo, final String category) {
        // Same as createQueryWithOptions with pinned fixed to false.
        return this.createQueryWithOptions(purchaseDateFrom, purchaseDateTo, false, category);
    }
    
    /**
     * Like createDefaultQuery, but it also fills the active-since slot, which is the eighth
     * argument.
     */
    public AbsOrderSelectionDao.OrderFilter createQueryForMerchant(final String activeSinceDate) {
        final Application currentApplication = this.getCurrentApplication();
        return new AbsOrderSelectionDao.OrderFilter(this.isHideFreeOrders(currentApplication), this.isHideFreeMedia(currentApplication), this.isHideFreeMobileApps(currentApplication), this.getHiddenMerchantList(currentApplication), false, null, null, activeSinceDate, null, null, null);
    }
    
    /**
     * Fills the active-since slot and the sorting date range, while the purchase dates and
     * category stay null.
     */
    public AbsOrderSelectionDao.OrderFilter createQueryWithParams(final String activeSinceDate, final String sortingDateFrom, final String sortingDateTo) {
        final Application currentApplication = this.getCurrentApplication();
        return new AbsOrderSelectionDao.OrderFilter(this.isHideFreeOrders(currentApplication), this.isHideFreeMedia(currentApplication), this.isHideFreeMobileApps(currentApplication), this.getHiddenMerchantList(currentApplication), false, null, null, activeSinceDate, sortingDateFrom, sortingDateTo, null);
    }
    
    // The current application is stored under id 1
    public Application getCurrentApplication() {
        return this.getApplication(1L);
    }
    
    public List<String> getHiddenMerchantList(final Application application) {
        try {
            // The cast to List<String> is unchecked, so any List passes with its elements
            // unchecked. A non-List value throws ClassCastException, which is caught below. No
            // copy of the stored value is made here.
            return application != null && application.getPreferences().get("hiddenMerchants") != null
                    ? (List<String>)application.getPreferences().get("hiddenMerchants") : Collections.<String>emptyList();
        }
        catch (Exception ex) {
            // Also covers a null preferences map, which makes the lookup above throw
            // NullPointerException.
            return Collections.emptyList();
        }
    }
    
    /**
     * Unlike getHiddenMerchantList, this returns a new ArrayList the caller may change. It checks
     * the map for null instead of catching, so a value that is not a List throws
     * ClassCastException from here.
     */
    public List<String> getHiddenMerchants() {
        List<String> list = new ArrayList<String>();
        final Application currentApplication = this.getCurrentApplication();
        if (currentApplication != null) {
            final Map<String, Object> preferences = currentApplication.getPreferences();
            if (preferences != null) {
                final Object value = preferences.get("hiddenMerchants");
                if (value != null) {
                    list = new ArrayList<String>((List<String>)value);
                }
            }
        }
        Timber.tag("ShoppingApplicationDao").v("getHiddenMerchants " + list, new Object[0]);
        return list;
    }
    
    /**
     * Returns false unless the record holds a Boolean under hideFreeMedia. A non-Boolean value or
     * a null map is absorbed by the empty catch.
     */
    public boolean isHideFreeMedia(final Application application) {
        boolean value = false;
        if (application != null) {
            try {
                if (application.getPreferences().get("hideFreeMedia") != null) {
                    value = (Boolean)application.getPreferences().get("hideFreeMedia");
                }
            }
            catch (Exception ex) {
            }
        }
        return value;
    }
    
    /**
     * Follows the same rule as isHideFreeMedia, for the hideFreeMobileApps key.
     */
    public boolean isHideFreeMobileApps(final Application application) {
        boolean value = false;
        if (application != null) {
            try {
                if (application.getPreferences().get("hideFreeMobileApps") != null) {
                    value = (Boolean)application.getPreferences().get("hideFreeMobileApps");
                }
            }
            catch (Exception ex) {
            }
        }
        return value;
    }
    
    /**
     * Follows the same rule as isHideFreeMedia, for the hideFreeOrders key.
     */
    public boolean isHideFreeOrders(final Application application) {
        boolean value = false;
        if (application != null) {
            try {
                if (application.getPreferences().get("hideFreeOrders") != null) {
                    value = (Boolean)application.getPreferences().get("hideFreeOrders");
                }
            }
            catch (Exception ex) {
            }
        }
        return value;
    }
}
