/*
 * Creates Retrofit-wrapped OkHttp clients with 180-second read and 60-second connect timeouts, all
 * sharing one static, in-memory cookie jar that clearCookies empties.
 */
package com.welsavik.network;

import com.jakewharton.retrofit.Ok3Client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class RestHelper {
    private static MyCookieJar mCookieJar = new MyCookieJar();

    public static class MyCookieJar implements CookieJar {
        /**
         * Cookies are keyed by the exact host string, so cookies saved for api.shop.example are
         * not sent to shop.example.
         */
        private HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

        public synchronized void clear() {
            this.cookieStore = new HashMap<>();
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl httpUrl) {
            List<Cookie> list;
            if (httpUrl != null) {
                list = this.cookieStore.get(httpUrl.host());
            } else {
                list = null;
            }
            // Unknown hosts or a null URL get an empty list rather than null.
            return list == null ? new ArrayList<>() : list;
        }

        @Override
        public synchronized void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
            if (httpUrl != null) {
                // Each response replaces the host's whole list, dropping cookies saved earlier for
                // that host.
                this.cookieStore.put(httpUrl.host(), list);
            }
        }
    }

    public static synchronized void clearCookies() {
        mCookieJar.clear();
    }

    public static Ok3Client newOkHttpClient() {

        return new Ok3Client(new OkHttpClient.Builder().cookieJar(mCookieJar).readTimeout(180, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS).build());
    }
}
