/*
 * Runs as a background job that signs in to a linked shopping account and downloads order pages
 * for later upload. onHandleWork reads a result receiver and an order list from the intent extras,
 * loads the latest active web page filter and parses its fetch profile, picks a login URL from the
 * orders, picks a linked account of provider "amazon" and signs in through the injected login
 * helper. Only when sign-in succeeds does it run scrapeOrder for each order. scrapeOrder builds
 * the order URL, fetches the page, follows the profile's links and hands a JSON payload of
 * url-to-html pairs to WebPageUploaderJobService. Login state is shared through the singleton
 * CookieStore, and account errors are saved back through the linked account DAO.
 */
package com.welsavik.amazon.scraper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.app.JobIntentService;

import app.dao.OrderAttributeDao;
import app.dao.OrderDao;
import app.dao.WebPageFilterDao;
import app.injection.ComponentHolder;
import app.amazon.login.AmazonLoginHelper;
import app.amazon.login.CookieStore;
import app.amazon.login.DefaultScraperException;
import app.amazon.login.LoginInfo;
import app.amazon.login.ParseException2;
import app.amazon.login.RedirectException;
import app.amazon.login.ScraperException;

import com.google.gson.Gson;
import com.welsavik.amazon.WebPageUploaderJobService;
import com.welsavik.common.model.LinkedAccount;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.User;
import com.welsavik.common.model.WebPageFilter;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.network.response.ResultCode;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import timber.log.Timber;

public class ScraperService extends JobIntentService {

    public static final int defaultResult = Activity.RESULT_CANCELED;

    /**
     * The receiver gets successCode or errorCode as its result code.
     */
    public final int successCode = ResultCode.SUCCESS.getValue();
    public final int errorCode = ResultCode.ERROR.getValue();

    /**
     * SUCCESS is the starting state, FAILED marks a failed account read or a failed sign-in,
     * INVALID_LOGIN marks an account that exists but is unusable, and MISSING_LOGIN marks a run
     * with no usable account at all.
     */
    public enum LoginStatus {
        SUCCESS,
        FAILED,
        INVALID_LOGIN,
        MISSING_LOGIN;
    }

    /**
     * Filled by injection in onCreate; it supplies the DAOs, the link handler, the analytics
     * helper and the breadcrumb logger used throughout.
     */
    @Inject
    public ComponentHolder.DependencyProvider component;
    @Inject
    public AmazonLoginHelper amazonClient;

    @Override
    public void onHandleWork(Intent workIntent) {
        getApplicationContext();
        int result = successCode;
        ResultReceiver receiver = null;
        WebPageFilter filter = null;
        ScraperCaller caller = null;
        ArrayList<Order> orderList = null;

        // A null intent returns before the receiver is read, so no result is sent.
        if (workIntent == null) {
            return;
        }

        // A failure while reading the extras is only logged; whatever was read before it stays
        // set, and the rest stays null.
        try {
            Bundle data = workIntent.getExtras();
            if (data != null) {
                receiver = data.getParcelable("key_result_receiver");
                caller = (ScraperCaller) data.getSerializable("key_caller");
                orderList = (ArrayList<Order>) data.getSerializable("key_data");
                Timber.tag("ScraperService").v("orderList %s", orderList);
            }
        } catch (Exception e) {
            Timber.tag("ScraperService").w("onHandleWork %s", String.valueOf(e));
        }

        WebPageFilterDao webPageFilterDao = component.getDaoFactory().getWebPageFilterDao();
        // Without an active filter nothing is scraped; the link handler is cleared and the
        // receiver still gets successCode.
        filter = webPageFilterDao.getLatestActiveFilter();
        Gson gson;
        WebPageFilter.FetchProfile profile = null;
        if (filter != null) {
            Timber.tag("ScraperService").d("parse profile from json " + filter.getFetchProfile());
            gson = new Gson();
            // Gson returns null for a null or empty JSON string, so such a filter leaves profile
            // null and is treated like a missing filter.
            profile = gson.fromJson(filter.getFetchProfile(), WebPageFilter.FetchProfile.class);
        } else {
            component.getAmazonLinkHandler().clear();
        }
        String message = "most active filter " + filter + ", profile " + profile + (profile != null ? profile.getBaseURL() : "");
        Timber.tag("ScraperService").d(message);
        // The same text is logged and also recorded as a breadcrumb through logMessage.
        logMessage(message);

        if (filter != null && profile != null) {
            AmazonLoginHelper amazonHelper = amazonClient;
            LoginStatus loginStatus = LoginStatus.SUCCESS;
            result = successCode;

            Timber.tag("ScraperService").v("caller " + caller);

            List<Order> listOfOrders = orderList;
            // Orders passed in the extras win; only a null or empty list falls back to the limited
            // set read from the database.
            if (listOfOrders == null || listOfOrders.size() <= 0) {
                OrderDao orderDao = component.getDaoFactory().getOrderDao();
                OrderAttributeDao orderAttributeDao = component.getDaoFactory().getOrderAttributeDao();
                listOfOrders = orderDao.getLimitedOrders(orderAttributeDao);
                Timber.tag("ScraperService").d("fetch ldo from db, size " + listOfOrders.size());
            }

            if (listOfOrders.size() > 0) {

                String loginUrl = null;
                // The login URL is the order URL of the first order with a number. buildOrderUrl
                // always returns a non-empty string, so the fixed sign-in URL below is used only
                // when no order has a number.
                for (Order order : listOfOrders) {
                    if (TextUtils.isEmpty(order.getOrderNumber()))
                        continue;

                    loginUrl = buildOrderUrl(order, profile);
                    if (!TextUtils.isEmpty(loginUrl))
                        break;
                }
                if (TextUtils.isEmpty(loginUrl)) {
                    loginUrl = "https://www.amazon.com/ap/signin?_encoding=UTF8&openid.assoc_handle=anywhere_v2_us&openid.claimed_id=http%3A%2F%2Fspecs.openid.net%2Fauth%2F2.0%2Fidentifier_select&openid.identity=http%3A%2F%2Fspecs.openid.net%2Fauth%2F2.0%2Fidentifier_select&openid.mode=checkid_setup&openid.ns=http%3A%2F%2Fspecs.openid.net%2Fauth%2F2.0&openid.ns.pape=http%3A%2F%2Fspecs.openid.net%2Fextensions%2Fpape%2F1.0&openid.pape.max_auth_age=0&openid.return_to=https%3A%2F%2Fwww.amazon.com%2F%3F_encoding%3DUTF8%26ref_%3Dgno_mob_top";
                }
                Timber.tag("ScraperService").d("loginUrl " + loginUrl);

                User currentUser = component.getDaoFactory().getUserDao().getUser();
                // The pair holds the chosen account and a flag. The flag is true when an "amazon"
                // account was found that could not be used.
                Pair<LinkedAccount, Boolean> pair = new Pair(null, false);
                if (currentUser != null) {
                    boolean validAccount = false;
                    try {
                        List<LinkedAccount> linkedAccounts = component.getDaoFactory().getLinkedAccountDao().getAccountsByUserId(currentUser.getId());
                        for (LinkedAccount account : linkedAccounts) {
                            if ("amazon".equals(account.getProvider())) {
                                Timber.tag("ScraperService").v("amazon account valid " + account.isValid() + ", error count " + account.getErrorCount());
                                // An account qualifies if it is valid or has at most five errors,
                                // and it has a login and a password. For example, an invalid
                                // account with an error count of 3 is still tried, while one with
                                // a count of 6 is skipped.
                                if ((account.isValid() || account.getErrorCount() <= 5)
                                        && !TextUtils.isEmpty(account.getLogin()) && !TextUtils.isEmpty(account.getPassword())) {
                                    pair = new Pair(account, false);
                                    break;
                                }
                                // This is reached only for an "amazon" account that failed the
                                // test, because a qualifying one breaks out first.
                                validAccount = true;
                            }
                        }
                    } catch (Exception e) {
                        Timber.tag("ScraperService").e(e, "reading linked accounts failed");
                        loginStatus = LoginStatus.FAILED;
                    }
                    // No usable account was found, so the pair carries only the flag. A failed DAO
                    // read is logged and marks the login FAILED, and the flag keeps whatever value
                    // it had reached.
                    if (pair.first == null)
                        pair = new Pair(null, validAccount);

                }
                LinkedAccount account = pair.first;
                // With no current user the pair stays (null, false), which leads to MISSING_LOGIN
                // below unless the status is already FAILED.
                boolean validAccount = (boolean) pair.second;
                boolean loggedIn = false;
                if (account != null) {
                    String username = account.getLogin();
                    String password = account.getPassword();
                    boolean is2Step = account.is2Step();
                    Pair<String, String> twoStepCookie = account.get2StepCookie();

                    boolean validFor2Step = true;
                    // A two-step account can sign in only if it is still valid and has a stored
                    // cookie. Otherwise sign-in is skipped and loggedIn stays false.
                    if (is2Step && (!account.isValid() || twoStepCookie == null)) {
                        Timber.tag("ScraperService").d("not valid two-step account");
                        validFor2Step = false;
                        String message2 = "Auth Error: 2 Factor";
                        if (account.isValid())
                            message2 += " Missing Cookie";
                        // Only a still-valid account is marked invalid and saved, so an account
                        // that is already invalid is not written again.
                        if (account.isValid()) {
                            account.setValid(false);
                            account.setError(message2);
                            component.getDaoFactory().getLinkedAccountDao().saveAccount(component.getDaoFactory().getUserDao().getUser().getId(), account);
                        }
                        AmplitudeHelper.EventProperties eventProperties = new AmplitudeHelper.EventProperties();
                        eventProperties.set("Message", message2);
                        component.getAmplitudeHelper().trackEventWithProperties("Amazon Session Start Failed", eventProperties);
                    }
                    String allCookieNames = "";

                    if (validFor2Step) {
                        AmplitudeHelper.EventProperties eventProperties = new AmplitudeHelper.EventProperties();
                        try {
                            // The cookie names before sign-in are joined with ";" and then with
                            // "---" to the names after it. For example, "a;b" before and "a;b;c"
                            // after gives "a;b---a;b;c".
                            allCookieNames = StringUtils.join(CookieStore.getInstance().getCookieNames(), ";");
                            AmazonLoginHelper.LoginResult loginResult = loginAmazon(amazonHelper, username, password, is2Step, twoStepCookie, loginUrl);

                            String cookieNames = allCookieNames + "---" + StringUtils.join(CookieStore.getInstance().getCookieNames(), ";");
                            // A successful sign-in restores an invalid account by clearing its
                            // error count and message and saving it.
                            if (!account.isValid()) {
                                account.setValid(true);
                                account.setErrorCount(0);
                                account.setError("");
                                component.getDaoFactory().getLinkedAccountDao().saveAccount(component.getDaoFactory().getUserDao().getUser().getId(), account);
                            }
                            eventProperties.set("Cookie", cookieNames);
                            eventProperties.set("File", loginResult.filePath);
                            component.getAmazonLinkHandler().updateSession(true, "Scraper", false);
                            loggedIn = true;
                        } catch (Exception e) {
                            allCookieNames = allCookieNames + "---" + StringUtils.join(CookieStore.getInstance().getCookieNames(), ";");
                            Timber.tag("ScraperService").e("exception in login amazon " + e.getMessage());
                            eventProperties.set("Message", e.getMessage());
                            eventProperties.set("Cookie", allCookieNames);
                            // Only a ScraperException changes the account: it is marked invalid,
                            // its error count goes up by one and it is saved, and the session is
                            // marked failed and ended. Any other exception is only reported in the
                            // event.
                            if (e instanceof ScraperException) {
                                // A RedirectException flags the account as two-step, so the next
                                // run needs a stored cookie.
                                if (e instanceof RedirectException)
                                    account.set2Step(true);
                                eventProperties.set("File", ((ScraperException) e).errorFilePath);
                                account.setValid(false);
                                int errorCount = account.getErrorCount() + 1;
                                Timber.tag("ScraperService").v("update error count " + errorCount + " for amazon account");
                                account.setErrorCount(errorCount);
                                account.setError(e.getMessage());
                                component.getDaoFactory().getLinkedAccountDao().saveAccount(component.getDaoFactory().getUserDao().getUser().getId(), account);
                                component.getAmazonLinkHandler().updateSession(false, "Scraper", false);

                                Timber.tag("ScraperService").e("amazon account login exception " + e.getMessage());
                                component.getAmazonLinkHandler().endSession();
                            }
                        }
                        // The event name depends only on loggedIn, and the properties hold the
                        // cookie names plus the file path or the error message.
                        String eventName = loggedIn ? "Amazon Session Started" : "Amazon Page Scrape Failed";
                        component.getAmplitudeHelper().trackEventWithProperties(eventName, eventProperties);
                    }
                    Timber.tag("ScraperService").d("amazon login result " + loggedIn);
                    // A failed sign-in forces FAILED; a successful one keeps the status reached so
                    // far.
                    LoginStatus loginStatus2 = LoginStatus.FAILED;
                    if (loggedIn)
                        loginStatus2 = loginStatus;
                    loginStatus = loginStatus2;
                } else if (validAccount) {
                    component.getAmazonLinkHandler().endSession();
                    AmplitudeHelper.EventProperties eventProperties = new AmplitudeHelper.EventProperties();
                    eventProperties.set("Message", "Invalid Account");
                    component.getAmplitudeHelper().trackEventWithProperties("Amazon Session Start Failed", eventProperties);
                    loginStatus = LoginStatus.INVALID_LOGIN;
                } else if (loginStatus != LoginStatus.FAILED)
                    loginStatus = LoginStatus.MISSING_LOGIN;
                Timber.tag("ScraperService").d("login status " + loginStatus);

                // Scraping runs only when sign-in succeeded; every other status sends errorCode.
                if (loginStatus == LoginStatus.SUCCESS) {
                    Timber.tag("ScraperService").d("scrapeLDO, order size " + listOfOrders.size() + ", filter " + filter + ", profile " + profile);

                    for (Order order : listOfOrders) {
                        try {
                            scrapeOrder(order, filter, profile, amazonHelper);
                        } catch (Exception e) {
                            // A ParseException2 stops the remaining orders. Any other exception is
                            // dropped and the next order is tried.
                            if (e instanceof ParseException2) {
                                Timber.tag("ScraperService").w("getting cookie exception, skip the rest of the orders");
                                break;
                            }
                        }
                    }

                    // The result stays successCode even when single orders failed to scrape.
                    result = successCode;
                } else
                    result = errorCode;
            }
        } else {
            Timber.tag("ScraperService").i("missing filter");
        }

        // The receiver is optional and gets only the result code, with no extras.
        if (receiver != null)
            receiver.send(result, null);
    }

    /**
     * When baseUrl is empty, nothing is downloaded and null is returned. The order history URL is
     * sent as the referer. Each failure is reported as an analytics event and then rethrown to the
     * caller.
     */
    public final PageResult fetchOrderPage(Order order, WebPageFilter.FetchProfile profile, AmazonLoginHelper amazonHelper, String baseUrl) throws ParseException2, DefaultScraperException, IOException {
        PageResult pageResult = null;
        AmplitudeHelper.EventProperties eventProperties = new AmplitudeHelper.EventProperties();

        if (!TextUtils.isEmpty(baseUrl)) {
            try {
                pageResult = downloadPage(order, baseUrl, "https://www.amazon.com/gp/your-account/order-history?ie=UTF8", amazonHelper, true);
            } catch (ParseException2 e3) {
                long key = order.getKey();
                AmplitudeHelper.EventProperties eventProperties1 = new AmplitudeHelper.EventProperties();
                eventProperties1.set("Slice Order", "" + key);
                eventProperties1.set("Page Type", "Order");
                eventProperties1.set("Message", "Cookie support is not enabled");
                component.getAmplitudeHelper().trackEventWithProperties("Amazon Page Scrape Failed", eventProperties1);
                throw e3;
            } catch (IOException e4) {
                Timber.tag("ScraperService").e("Can't download page " + e4.getMessage());
                eventProperties.set("Message", e4.getMessage());
                component.getAmplitudeHelper().trackEventWithProperties("Amazon Page Scrape Failed", eventProperties);
                throw e4;
            }
        }

        return pageResult;
    }

    /**
     * Reports one scraped order page, keyed by the order key.
     */
    public final void reportPageScraped(long order) {
        AmplitudeHelper.EventProperties eventProperties = new AmplitudeHelper.EventProperties();
        eventProperties.set("Slice Order", "" + order);
        eventProperties.set("Page Type", "Order");
        eventProperties.set("Message", "None");
        component.getAmplitudeHelper().trackEventWithProperties("Amazon Page Scraped", eventProperties);
    }

    /**
     * An inner, non-static class, so logDownloadTime can reach the outer service's component.
     * attributes maps each downloaded URL to its HTML in the order the pages were added.
     */
    public class PageResult {
        public String html;
        public long downloadMillis = 0L;
        public LinkedHashMap<String, String> attributes = new LinkedHashMap<>();

        public void logDownloadTime() {
            if (component.getAmazonLinkHandler().isDebug()) {
                // The time is printed in seconds; for example, 1500 ms prints as 1.5.
                Timber.tag("ScraperService").d(String.format("time to download %1$s bytes: %2$s", html.length(), downloadMillis * 1.0 / 1000.0));
            }
        }
    }

    /**
     * The "all" flag is passed as true from fetchOrderPage, for the order page itself, and false for
     * the pages it links to. The page is saved to a file only in debug sessions.
     */
    public final PageResult downloadPage(Order order, String url, String referer, AmazonLoginHelper client, boolean all) throws ParseException2, DefaultScraperException, IOException {
        PageResult result = new PageResult();
        boolean done = false;
        while (!done) {
            // The elapsed time covers both the fetch and the call to page.html().
            long start = System.currentTimeMillis();
            String names = StringUtils.join(CookieStore.getInstance().getCookieNames(), ";");
            Element page = client.fetchPage(url, referer, true);
            String namesAfter = StringUtils.join(CookieStore.getInstance().getCookieNames(), ";");

            String html = page.html();
            result.downloadMillis = System.currentTimeMillis() - start;
            if (html != null) {
                if (component.getAmazonLinkHandler().isDebug()) {
                    String downloadedPageFile = client.saveHtmlToFile("downloaded_order", html);
                    Timber.tag("ScraperService").d("downloadedPageFile " + downloadedPageFile);
                }
                Timber.tag("ScraperService").d("page assigned, html body length " + html.length());
                result.html = html;
                // The page is stored under its own URL. followLinks then skips that URL, so the
                // order page is never fetched twice.
                result.attributes.put(url, html);
                if (all)
                    reportPageScraped(order.getKey());
            }
            done = true;
        }

        return result;
    }

    /**
     * Adds the message as a breadcrumb through the injected logger.
     */
    public final void logMessage(String message) {
        component.getSentryLogger().recordBreadcrumb(message);
    }

    /**
     * For a two-step account the stored cookie is added to the shared CookieStore before the login
     * request, so the request carries it. The lock on the store covers the add.
     */
    public final AmazonLoginHelper.LoginResult loginAmazon(AmazonLoginHelper client, String username, String password, boolean is2Step, Pair<String, String> twoStepCookie, String loginUrl) throws Exception {

        try {
            if (is2Step && twoStepCookie != null) {
                Timber.tag("ScraperService").d("add two-step cookie to cookie store -- " + twoStepCookie.first);
                CookieStore cookieStore = CookieStore.getInstance();
                HttpCookie cookie = new HttpCookie(twoStepCookie.first,
                        twoStepCookie.second);
                synchronized (cookieStore) {
                    ArrayList<HttpCookie> cookies = new ArrayList<HttpCookie>();
                    cookies.add(cookie);
                    cookieStore.addCookies(cookies);
                }
            } else
                Timber.tag("ScraperService").d("no two-step cookie found");

            // loginWithRetry receives the login URL chosen in onHandleWork and the source tag
            // "Scraper".
            return client.loginWithRetry(new LoginInfo(username, password, null, null), loginUrl, null, "Scraper", false);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * A non-empty profile base URL wins, with "{{orderNumber}}" replaced by the order number; for
     * example, ".../details?id={{orderNumber}}" with order 123 gives ".../details?id=123".
     * Otherwise the order's receipt URL is used, and if that is empty a default details URL is
     * built from the number.
     */
    public final String buildOrderUrl(Order order, WebPageFilter.FetchProfile profile) {
        if (profile != null && !TextUtils.isEmpty(profile.getBaseURL())) {
            return profile.getBaseURL().replace("{{orderNumber}}", order.getOrderNumber());
        }
        String url = order.getMerchantReceiptUrl();
        if (TextUtils.isEmpty(url)) {
            Timber.tag("ScraperService").v("format base url from AMAZON_ORDER_URL ");
            url = String.format("https://www.amazon.com/gp/your-account/order-details?ie=UTF8&orderID=%1$s",
                    order.getOrderNumber());
        }
        return url;
    }

    /**
     * Runs for one order: orders without a number are skipped, and the order page is fetched.
     * Links are followed and pages uploaded only when the page has HTML. orderStart is taken
     * before the fetch and passed on to the upload job.
     */
    public final void scrapeOrder(Order order, WebPageFilter filter, WebPageFilter.FetchProfile profile, AmazonLoginHelper client) throws ParseException2, DefaultScraperException, IOException {
        AmplitudeHelper.EventProperties orderChangedProperties = new AmplitudeHelper.EventProperties();
        orderChangedProperties.set("Page Type", "Order");

        long orderStart = System.currentTimeMillis();

        if (TextUtils.isEmpty(order.getOrderNumber())) {
            Timber.tag("ScraperService").w("order number is empty, skip scraping " + order.getKey());
            return;
        }

        String url = buildOrderUrl(order, profile);
        Timber.tag("ScraperService").d("download order, baseUrl: " + url);
        PageResult pageResult = fetchOrderPage(order, profile, client, url);
        if (pageResult != null) {
            pageResult.logDownloadTime();
            if (pageResult.html != null) {
                followLinks(order, profile, url, pageResult, client);
                uploadPages(order, filter, url, pageResult, orderStart);
            }
        }
    }

    /**
     * Downloads the pages that the order page links to and that a link of the profile matches by
     * its pattern; a link of cardinality "one" takes only the first match.
     */
    public final void followLinks(Order order, WebPageFilter.FetchProfile profile, String url, PageResult pageResult, AmazonLoginHelper client) throws ParseException2, DefaultScraperException, IOException {
        if (profile.getLinks() == null)
            return;
        // The order URL is the base URI, so absUrl can resolve relative hrefs.
        Document page = Jsoup.parse(pageResult.html, url);
        for (WebPageFilter.Link link : profile.getLinks()) {
            if (TextUtils.isEmpty(link.getPattern()))
                continue;
            Pattern pattern = Pattern.compile(link.getPattern());
            for (Element anchor : page.select("a[href]")) {
                String href = anchor.absUrl("href");
                // find() accepts a match anywhere in the URL. URLs already in attributes are
                // skipped, which also stops two profile links from downloading the same page.
                if (TextUtils.isEmpty(href) || pageResult.attributes.containsKey(href) || !pattern.matcher(href).find())
                    continue;
                // A linked page is downloaded with the order URL as its referer and is not
                // reported as a scraped order page.
                PageResult linked = downloadPage(order, href, url, client, false);
                if (linked.html != null)
                    pageResult.attributes.put(href, linked.html);
                // The break follows the first matching href even when its download brought back no
                // HTML.
                if ("one".equalsIgnoreCase(link.getCardinality()))
                    break;
            }
        }
    }

    /**
     * Writes the downloaded pages (url to html) as JSON to a file and hands it to
     * WebPageUploaderJobService, which uploads it and deletes the file.
     */
    public final void uploadPages(Order order, WebPageFilter filter, String url, PageResult pageResult, long orderStart) {
        Gson gson = new Gson();
        // A null file path means the payload was not saved, so no upload job is queued.
        String payloadFile = amazonClient.saveHtmlToFile("payload_" + order.getKey(), gson.toJson(pageResult.attributes));
        if (payloadFile == null)
            return;
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        headers.put("User-Agent", amazonClient.getUserAgent());
        Intent intent = new Intent();
        intent.putExtra("key_order", order);
        intent.putExtra("key_payload", payloadFile);
        intent.putExtra("key_http_headers", gson.toJson(headers));
        intent.putExtra("key_url", url);
        intent.putExtra("key_filter", filter.getHref());
        intent.putExtra("key_ldo_start", orderStart);
        // The count includes the order page itself; for example, the order page plus two linked
        // pages gives 3.
        intent.putExtra("key_page_count", pageResult.attributes.size());
        // Each upload is queued under the same job id, 1001, for WebPageUploaderJobService.
        JobIntentService.enqueueWork(this, WebPageUploaderJobService.class, 1001, intent);
    }

    @Override
    public void onCreate() {
        // The injected fields stay null until this runs, and onHandleWork depends on them.
        super.onCreate();
        // Inject the dependencies of this service.
        ComponentHolder.getComponent().inject(this);
    }

    @Override
    public void onDestroy() {
        // Has no cleanup of its own beyond the base class.
        super.onDestroy();
    }
}
