package app.amazon.login;

import timber.log.Timber;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * CookieStore stores all cookies used for Amazon webpages.
 */
public class CookieStore {

    /**
     * This is the Gson shape of the older store: one JSON string under the "cookieMap" preference.
     */
    public static class CookieMap {
        // JSON key of the map in the stored data
        @SerializedName("a")
        public HashMap<String, String> cookieMap;

        public CookieMap(HashMap<String, String> cookieMap) {
            this.cookieMap = cookieMap;
        }
    }

    /**
     * Must be set before the first getInstance() for stored cookies to load. While it is null,
     * adds and expiry removals change memory only.
     */
    public static SharedPreferences sSharedPreferences;

    public static CookieStore INSTANCE = null;

    /**
     * Creates the instance lazily, so the load from preferences runs once per process.
     */
    public static synchronized CookieStore getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CookieStore();
        }
        return INSTANCE;
    }

    public CookieStore() {
        if (null != sSharedPreferences) {
            Map<String, ?> all = sSharedPreferences.getAll();
            Timber.tag("CookieStore").d("loadAllFromPersistence " + all.size());
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                String name = entry.getKey();
                Timber.tag("CookieStore").d("name " + name);
                // The older map's key holds no single cookie, so it is skipped here.
                if ("cookieMap".equals(name)) {
                    continue;
                }

                HttpCookie httpCookie = null;
                // Entries that fail to parse, or that parse to null, are dropped without error.
                try {
                    httpCookie = gson.fromJson(entry.getValue().toString(), HttpCookie.class);
                } catch (Exception e) {
                    // ignore
                }
                if (null != httpCookie) {
                    cookies.add(httpCookie);
                }
            }
            Timber.tag("CookieStore").d("all cookies from persistence store: " + getCookieNames());
            // The older map is read only when no per-name entries loaded. Cookies taken from it
            // are kept in memory and are not written back here.
            if (cookies.isEmpty()) {
                // Try to load cookie map from old store
                Set<String> excludedKeys = new HashSet<>();
                // These two names are never taken from the older map.
                excludedKeys.add("sess-at-main");
                excludedKeys.add("skin");

                // A missing key yields an empty map. Stored JSON without "a" still gives a null
                // map, hence the check below.
                String defValue = new Gson().toJson(new CookieMap(new HashMap<>()));
                String cookieJsonStr = sSharedPreferences.getString("cookieMap", defValue);
                CookieMap cookieMap = new Gson().fromJson(cookieJsonStr, CookieMap.class);
                HashMap<String, String> map = cookieMap.cookieMap;
                if (null != map) {
                    for (String name : map.keySet()) {
                        if (!excludedKeys.contains(name)) {
                            Timber.tag("CookieStore").d("add cookie from old cookie map " + name);
                            // Only the name and value are set. maxAge stays -1, so hasExpired() is
                            // false and getCookies never drops these.
                            cookies.add(new HttpCookie(name, map.get(name)));
                        }
                    }
                }
            }
        } else {
            Timber.tag("CookieStore").e("sSharedPreferences is null, cannot loadAllFromPersistence");
        }
    }

    /**
     * Field initializers run before the constructor body, so gson and cookies are ready when it
     * loads.
     */
    public Gson gson = new Gson();

    /**
     * A container to temporarily store cookies viewed.
     * newly added cookies will be in the set if not existed.
     * If a cookie has the same fields of a cookie in the set, later one will
     * update the previous one.
     */
    public Set<HttpCookie> cookies = new HashSet<>();

    /**
     * Add cookies to the store set called 'cookies'.
     * The cookies present will be overwritten.
     * The new cookies will be persist to SharedPreferences system.
     *
     * @param newCookies the cookies to be added to the store
     */
    public synchronized void addCookies(List<HttpCookie> newCookies) {
        for (HttpCookie httpCookie : newCookies) {
            // HttpCookie equality covers name, domain and path, not value. Removing first makes
            // the new value replace the old; add alone would keep the old one.
            cookies.remove(httpCookie);
            cookies.add(httpCookie);
            Timber.tag("CookieStore").d("addCookie " + httpCookie.getName());
            if (null != sSharedPreferences) {
                SharedPreferences.Editor editor = sSharedPreferences.edit();
                // Persisted under the name only. Same-name cookies with different domains or paths
                // share one stored entry.
                editor.putString(httpCookie.getName(), gson.toJson(httpCookie));
                editor.apply();
            } else {
                Timber.tag("CookieStore").e("sSharedPreferences is null, cannot saveToPersistence");
            }
        }
    }

    /**
     * Get all cookies from store
     * It will remove all the expired cookies before return.
     *
     * @return The cookie list in the store.
     */
    public synchronized List<HttpCookie> getCookies() {
        // Remove expired cookie
        if (!cookies.isEmpty()) {
            ArrayList<HttpCookie> expiredCookies = new ArrayList<>();
            Timber.tag("CookieStore").d("getCookies allCookies" + getCookieNames());
            for (Iterator<HttpCookie> iter = cookies.iterator(); iter.hasNext(); ) {
                HttpCookie httpCookie = iter.next();
                if (httpCookie.hasExpired()) {
                    Timber.tag("CookieStore").d("expired cookie " + httpCookie.getName());
                    expiredCookies.add(httpCookie);
                    // Removing through the iterator avoids ConcurrentModificationException while
                    // scanning the set.
                    iter.remove();
                }
            }
            if (!expiredCookies.isEmpty()) {
                if (null != sSharedPreferences) {
                    SharedPreferences.Editor editor = sSharedPreferences.edit();
                    for (HttpCookie httpCookie : expiredCookies) {
                        HttpCookie remaining = null;
                        for (HttpCookie cookie : cookies) {
                            if (TextUtils.equals(httpCookie.getName(), cookie.getName())) {
                                remaining = cookie;
                                break;
                            }
                        }
                        if (null != remaining) {
                            editor.putString(remaining.getName(), gson.toJson(remaining));
                        } else {
                            editor.remove(httpCookie.getName());
                        }
                    }
                    editor.apply();
                } else {
                    Timber.tag("CookieStore").e("sSharedPreferences is null, cannot removeFromPersistence");
                }
            }
        }
        // Returns a copy, so callers changing the list leave the store untouched.
        ArrayList<HttpCookie> list = new ArrayList<>();
        list.addAll(cookies);
        Timber.tag("CookieStore").d("getCookies after remove expired cookies: " + getCookieNames());
        return list;
    }

    /**
     * Removes every cookie, from memory and from the persistent store.
     */
    public synchronized void clear() {
        cookies.clear();
        if (null != sSharedPreferences) {
            sSharedPreferences.edit().clear().apply();
        } else {
            Timber.tag("CookieStore").e("sSharedPreferences is null, cannot clear persistence");
        }
    }

    /**
     * Gets the names of all the existing cookies.
     *
     * @return The set of string names
     */
    public Set<String> getCookieNames() {
        // Null and empty names are left out, and duplicate names collapse into one entry.
        HashSet<String> set = new HashSet<>();
        for (HttpCookie cookie : cookies) {
            // Just in case
            if (cookie != null && !TextUtils.isEmpty(cookie.getName())) {
                set.add(cookie.getName());
            }
        }
        return set;
    }
}
