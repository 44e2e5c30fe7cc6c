// Stands in for the app's own server (www.shop.example and api.shop.example: AppConfig.apiUrl, the root services and the GeoIP lookup) and the element storage behind the AWS API Gateway (prod-gateway.example), which can't be had here; it starts RetailerSite, the retailer's site.
package com.welsavik.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS on 127.0.0.1:443 (names from stubs/hosts), certificate from the keystore that scripts/prepare.sh makes.
 * Keeps what the app sends, per user, in memory; starts with no users and only the reference lists.
 */
public final class ShopServer {
    public static final String API = "https://api.shop.example/api/v1";
    public static final String[] HOSTS = {"www.shop.example", "api.shop.example", "prod-gateway.example", RetailerSite.HOST};
    private static final String[] DROP_STATUS = {"USER_REQUESTED", "TRACKING", "ACTIVE", "EXPIRED", "REQUESTED", "RECEIVED", "INVALID"};
    private static final String[] SHIPMENT_STATUS = {"UNGROUPED", "PENDING", "SHIPPED", "OUT_FOR_DELIVERY", "DELIVERED", "ERROR", "UNKNOWN"};
    private static final String[] ID_TYPES = {"UDID", "MAC_ADDRESS", "DISTINCT_ID", "ADVERTISING_ID", "ANDROID_ID", "PUSH_TOKEN"};
    private static final List<String> NUMBERS = Arrays.asList("applicationId", "price", "quantity", "orderTotal", "orderTax", "shippingCost", "amount", "themeId", "offset", "limit");
    private static final List<String> BOOLEANS = Arrays.asList("optedIn", "returned", "pinned", "hasAmazonCredentials", "isResident", "updateOwner",
            "includeTracking", "includeHistory", "includeMerchant", "includeItems");
    private static final List<String> EU = Arrays.asList("AT BE BG HR CY CZ DK EE FI FR DE GR HU IE IT LV LT LU MT NL PL PT RO SK SI ES SE GB IS LI NO".split(" "));

    private static final String RUNNING = "stub.server.running";
    private static HttpsServer server;
    private static volatile boolean maintenance;
    private static final Object DATA = new Object();
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicLong IDS = new AtomicLong(1000);
    private static final Map<String, Account> byEmail = new HashMap<>();
    private static final Map<String, Account> byToken = new HashMap<>();
    private static final Map<String, String> grants = new HashMap<>();    // third-party or mailbox token -> email
    private static final Map<String, JsonObject> byHref = new HashMap<>();
    private static final Map<String, Map<Long, JsonObject>> reference = new HashMap<>();
    private static final Map<String, String> bodies = new HashMap<>();   // email href -> its content
    private static final Map<String, Account> openIds = new HashMap<>();  // Cognito OpenID token -> its user

    static final class Account {
        String email, password;
        JsonObject user, attestation;
        final Map<String, Map<Long, JsonObject>> data = new HashMap<>();
        final Map<String, String> elements = new HashMap<>();     // the element storage's values of this user, by key name

        Map<Long, JsonObject> c(String coll) {
            return data.computeIfAbsent(coll, k -> new LinkedHashMap<>());
        }
    }

    static final class Reply extends RuntimeException {
        final int status;
        final JsonObject body;

        final String location;

        Reply(int status, JsonObject body) {
            this(status, body, null);
        }

        Reply(int status, JsonObject body, String location) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
            this.location = location;
        }
    }

    static final class Req {
        String method, token, path, body;
        String[] seg;
        boolean root;
        final Map<String, String> q = new HashMap<>(), f = new HashMap<>();
        HttpExchange ex;

        String p(String name) {
            return f.containsKey(name) ? f.get(name) : q.get(name);
        }
    }

    private ShopServer() {
    }

    /** Once a JVM: a copy of this class in another class loader (a second Robolectric sandbox) finds the port taken and leaves it. */
    public static synchronized void start() {
        if (server != null || System.getProperty(RUNNING) != null) return;
        try {
            String store = System.getProperty("stub.keystore", System.getProperty("javax.net.ssl.trustStore", "target/stub-keystore.p12"));
            char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            if (!new File(store).exists()) makeKeystore(store, new String(pass));
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.port", 443)), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "shop-server");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/", ShopServer::handle);
            reset();
            // the dispatcher thread takes its daemon flag from the thread that starts it
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            RetailerSite.start(ssl);
            server = s;
            System.setProperty(RUNNING, "127.0.0.1:" + s.getAddress().getPort());
        } catch (Exception e) {
            throw new IllegalStateException("shop server stand-in could not start", e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            System.clearProperty(RUNNING);
        }
        server = null;
    }

    /** While on, the API answers every request as under maintenance (in the body that ResponseConverter reads). */
    public static void setMaintenance(boolean on) {
        maintenance = on;
    }

    /** Forgets every user and what they sent; the reference lists stay. */
    public static void reset() {
        if (server == null && System.getProperty(RUNNING) != null) throw new IllegalStateException("the server was started by another class loader");
        synchronized (DATA) {
            byEmail.clear();
            maintenance = false;
            byToken.clear();
            grants.clear();
            byHref.clear();
            bodies.clear();
            openIds.clear();
            reference.clear();
            RetailerSite.reset();
            seed();
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("shop server stand-in on https://127.0.0.1:" + server.getAddress().getPort());
        Thread.currentThread().join();
    }

    private static void makeKeystore(String store, String pass) throws Exception {
        new File(store).getAbsoluteFile().getParentFile().mkdirs();
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "shop-stub", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=shop.example", "-ext", "SAN=dns:" + String.join(",dns:", HOSTS),
                "-storetype", "PKCS12", "-keystore", store, "-storepass", pass).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
    }

    // Reference data: ids as the app's own DAOs and constants know them.
    private static void seed() {
        Object[] shippers = {1, "USPS", 2, "UPS", 3, "FedEx", 4, "DHL", 5, "OnTrac", 6, "UPS MI", 7, "DHL Global Mail", 8, "Ensenda",
                9, "Lasership", 10, "Prestige", 12, "A1 International", 13, "Canada Post", 14, "Home Direct", 15, "Dynamex", 16, "Norco"};
        for (int i = 0; i < shippers.length; i += 2) {
            JsonObject o = ref("shippers", (Integer) shippers[i], "name", shippers[i + 1]);
            o.addProperty("trackingEnabled", true);
            o.addProperty("logoUrl", "https://www.shop.example/images/shipper/280px/logo" + shippers[i] + ".png");
        }
        Object[] types = {100, "Other", 2, "Shippable Purchase", 3, "Payment", 4, "Digital Download", 5, "In-Store Purchase",
                6, "Subscription or Rental", 8, "Ticket or Reservation", 10, "Shipment", 15, "In-Store Pickup", 16, "Seller Transaction"};
        for (int i = 0; i < types.length; i += 2) ref("purchasetypes", (Integer) types[i], "name", types[i + 1]);
        Object[] categories = {1, "Other", 2, "Books", 3, "Electronics", 4, "Clothing", 5, "Home and Garden", 6, "Toys",
                7, "Health and Beauty", 8, "Groceries", 18, "Music", 19, "Movies", 20, "Mobile Apps"};
        for (int i = 0; i < categories.length; i += 2) ref("categories", (Integer) categories[i], "name", categories[i + 1]);
        // the ids and domains of the app's own provider list (assets/provider.json)
        String[] providers = {"gmail", "Gmail", "gmail.com googlemail.com", "yahoo", "Yahoo", "yahoo.com ymail.com rocketmail.com",
                "aol", "AOL", "aol.com", "icloud", "iCloud", "icloud.com me.com mac.com", "outlook", "Outlook", "outlook.com hotmail.com live.com msn.com",
                "comcast", "Comcast", "comcast.net", "cox", "Cox", "cox.net", "verizon", "Verizon", "verizon.net"};
        for (int i = 0; i < providers.length; i += 3) {
            JsonObject o = ref("providers", i / 3 + 1, "name", providers[i + 1]);
            o.addProperty("key", providers[i]);
            o.add("domains", GSON.toJsonTree(providers[i + 2].split(" ")));
            o.addProperty("preferred", !Arrays.asList("icloud", "comcast", "cox", "verizon").contains(providers[i]));
        }
        // the merchants of the app's own merchant database (assets/merchant_db_2012-08-01, matched by name when an order is
        // added), and those whose ids the code names (FetchGlobalPriceDropProductJob's favicons)
        Object[] merchants = {1, "Amazon", "https://www.amazon.com", 2, "Northwind Outfitters", "https://www.northwind.example",
                3, "Harbor Books", "https://www.harborbooks.example", 4, "Cedar Home Goods", "https://www.cedarhome.example",
                5, "Pixel Electronics", "https://www.pixel.example", 6, "Maple_s Market", "https://www.maplesmarket.example",
                7, "Archive Store", "https://www.archivestore.example", 8, "Best Buy", "https://www.bestbuy.com",
                10, "Walgreens", "https://www.walgreens.com", 13, "Quick Coupons", "https://www.quickcoupons.example"};
        for (int i = 0; i < merchants.length; i += 3) {
            JsonObject o = ref("merchants", (Integer) merchants[i], "name", merchants[i + 1]);
            o.addProperty("normalizedName", ((String) merchants[i + 1]).toLowerCase());
            o.addProperty("websiteUrl", (String) merchants[i + 2]);
            o.addProperty("servicePhoneNumber", "1-800-555-01" + String.format("%02d", (Integer) merchants[i]));
            o.addProperty("returnPolicyUrl", merchants[i + 2] + "/help/returns");
            String host = ((String) merchants[i + 2]).replaceAll("https://www\\.(\\w+)\\..*", "$1.example");
            o.addProperty("serviceEmail", "service@" + host);
            o.addProperty("serviceFormUrl", "https://www." + host + "/help/price-adjustment");
            o.addProperty("supportsPriceDrop", true);
            o.addProperty("priceDropExpiration", 30);
            o.addProperty("editable", false);
        }
        // the retailer's order pages that the app's scraper reads and uploads: the order's details page and its invoice
        JsonObject filter = ref("webPageFilters", 1, "fetchProfile", "{\"baseURL\":\"https://" + RetailerSite.HOST
                + "/gp/your-account/order-details?ie=UTF8&orderID={{orderNumber}}\",\"links\":[{\"pattern\":\"/gp/css/summary/print\\\\.html\","
                + "\"contentType\":\"text/html\",\"cardinality\":\"one\",\"description\":\"Invoice\"}]}");
        filter.addProperty("active", true);
    }

    private static JsonObject ref(String coll, long id, String field, Object value) {
        JsonObject o = new JsonObject();
        o.addProperty("href", API + "/" + coll + "/" + id);
        o.addProperty(field, value.toString());
        o.addProperty("createTime", 0L);
        o.addProperty("updateTime", 0L);
        reference.computeIfAbsent(coll, k -> new LinkedHashMap<>()).put(id, o);
        byHref.put(o.get("href").getAsString(), o);
        return o;
    }

    // ---- HTTP

    private static void handle(HttpExchange ex) {
        int status = 200;
        JsonObject body;
        try {
            Req r = parse(ex);
            if (maintenance && !r.root) {
                JsonObject down = new JsonObject();
                down.addProperty("isUnderMaintenance", true);
                throw new Reply(200, down);
            }
            synchronized (DATA) {
                body = route(r);
            }
        } catch (Reply reply) {
            status = reply.status;
            body = reply.body;
            if (reply.location != null) {
                ex.getResponseHeaders().set("Location", reply.location);
            }
        } catch (Exception e) {
            status = 500;
            body = error(e.toString(), -1);
        }
        boolean raw = body.has("rawContent");
        if (!raw && !body.has("currentTime")) body.addProperty("currentTime", System.currentTimeMillis());
        try {
            byte[] bytes = (raw ? body.get("rawContent").getAsString() : GSON.toJson(body)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", raw ? body.get("rawType").getAsString() : "application/json; charset=UTF-8");
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }

    private static Req parse(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.ex = ex;
        r.method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        r.root = !path.startsWith("/api/v1/");
        r.path = r.root ? path : path.substring("/api/v1".length());
        r.seg = r.path.replaceAll("^/+|/+$", "").split("/");
        form(ex.getRequestURI().getRawQuery(), r.q);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] in = ex.getRequestBody().readAllBytes();
        r.body = new String(in, StandardCharsets.UTF_8);
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) form(new String(in, StandardCharsets.UTF_8), r.f);
        for (Map.Entry<String, String> e : r.f.entrySet()) {     // values are checked before anything changes
            if (NUMBERS.contains(e.getKey())) num(e.getValue(), e.getKey());
            if (BOOLEANS.contains(e.getKey())) bool(e.getValue());
            if (e.getKey().endsWith("Date")) day(e.getValue(), e.getKey());
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        r.token = auth != null && auth.startsWith("RT ") ? auth.substring(3).trim() : r.q.get("rt");
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static JsonObject route(Req r) {
        String first = r.seg[0], m = r.method;
        int n = r.seg.length;
        if (r.root) {
            if (r.path.equals("/geoip/lookup") && m.equals("GET")) return geoIp(r);
            if (r.path.equals("/logout") && m.equals("POST")) {
                account(r);
                byToken.remove(r.token);
                return success();
            }
            if (r.path.equals("/srv/user") && m.equals("POST") && "changePassword".equals(r.q.get("action"))) return changePassword(r);
            if (r.path.equals("/prod/element") && m.equals("POST")) return element(r);
            throw notFound();
        }
        if (first.equals("actions") && n == 2 && m.equals("POST")) {
            if (r.seg[1].equals("login")) return login(r);
            if (r.seg[1].equals("thirdPartyAuthenticate")) return thirdPartyAuthenticate(r);
        }
        if (first.equals("actions") && n == 2 && m.equals("GET")) {
            if (r.seg[1].equals("thirdPartyAuthenticate")) return openIdPage(r, false);
            if (r.seg[1].equals("authorizeMailbox")) return openIdPage(r, true);
        }
        if (first.equals("users") && n == 1 && m.equals("POST")) return signUp(r);
        if (reference.containsKey(first) && m.equals("GET") && !(first.equals("merchants"))) {
            if (n == 1) return result(list(r, reference.get(first).values(), o -> true));
            if (n == 2) return result(get(reference.get(first), r.seg[1]));
        }
        Account a = account(r);
        switch (first) {
            case "user": return user(r, a);
            case "applications": return applications(r, a);
            case "mailboxes": return mailboxes(r, a);
            case "merchants": return merchants(r, a);
            case "orders": return orders(r, a);
            case "items": return items(r, a);
            case "shipments": return shipments(r, a);
            case "products":
                if (n == 2 && r.seg[1].equals("global") && m.equals("GET")) return result(products(r));
                break;
            case "deviceIdentifiers":
                if (n == 1 && m.equals("POST")) return deviceIdentifier(r, a);
                if (n == 1 && m.equals("GET")) return result(list(r, a.c("deviceIdentifiers").values(), o -> true));
                break;
            case "webPages":
                if (n == 1 && m.equals("POST")) return webPage(r, a);
                if (n == 1 && m.equals("GET")) return result(list(r, a.c("webPages").values(), o -> true));
                break;
            case "userAttestation":
                if (m.equals("GET")) return result(a.attestation);
                if (m.equals("POST")) {
                    a.attestation = new JsonObject();
                    a.attestation.addProperty("createdTime", System.currentTimeMillis());
                    a.attestation.addProperty("isResident", bool(need(r, "isResident")));
                    return a.attestation.deepCopy();
                }
                break;
            case "emails":      // this stand-in reads no inbox: emails arrive through deliverEmail
                if (m.equals("GET") && n == 3 && r.seg[2].equals("content")) {
                    JsonObject e = get(a.c("emails"), r.seg[1]), raw = new JsonObject();
                    raw.addProperty("rawContent", bodies.get(e.get("href").getAsString()));
                    raw.add("rawType", e.get("mimeType"));
                    return raw;
                }
                if (m.equals("GET") && n >= 2) return result(get(a.c("emails"), r.seg[1]));
                break;
            case "actions":
                if (n == 2 && m.equals("POST")) {
                    if (r.seg[1].equals("authorizeMailbox")) return authorizeMailbox(r);
                    if (r.seg[1].equals("imageSearch")) return imageSearch(r, a);
                    if (r.seg[1].equals("createCognitoCredentials")) return cognitoCredentials(a);
                    if (r.seg[1].equals("update")) return success();
                }
                break;
            default:
        }
        throw notFound();
    }

    // ---- accounts

    private static JsonObject login(Req r) {
        String grant = r.p("thirdPartyAuthenticationToken");
        Account a;
        if (grant != null) {
            a = grants.containsKey(grant) ? byEmail.get(grants.get(grant)) : null;
            if (a == null) return error("No user for this account, please sign up", -1);
        } else {
            String email = r.p("userEmail");
            a = email == null ? null : byEmail.get(email.trim().toLowerCase());
            if (a == null || a.password == null || !a.password.equals(r.p("password"))) return error("Invalid email or password", -1);
        }
        application(a, appId(r));
        JsonObject res = new JsonObject();
        res.addProperty("requestToken", newToken(a));
        res.addProperty("success", true);
        return result(res);
    }

    private static JsonObject thirdPartyAuthenticate(Req r) {
        // The code of the sign-in stand-in names the account: it must be the account's email.
        String code = r.p("code");
        if (!"GOOGLE".equals(r.p("provider")) || code == null || !code.matches("[^@\\s]+@[^@\\s]+")) return error("Invalid authorization code", -1);
        String grant = token();
        grants.put(grant, code.toLowerCase());
        JsonObject res = new JsonObject();
        res.addProperty("thirdPartyAuthenticationToken", grant);
        res.addProperty("isNewUser", !byEmail.containsKey(code.toLowerCase()));
        return result(res);
    }

    /**
     * The web pages of the Yahoo and Microsoft flows (the app's WebView): the provider's sign-in, stood in by the
     * login hint, which names the account; then the redirect to the app's callback URL with the result.
     */
    private static JsonObject openIdPage(Req r, boolean mailbox) {
        String callback = need(r, "callbackUrl"), email = r.q.get("loginHint");
        JsonObject res = new JsonObject();
        if (mailbox) refTo(null, "providers", need(r, "provider"));
        else if (!"YAHOO".equals(r.q.get("provider")) && !"MICROSOFT".equals(r.q.get("provider"))) throw new Reply(400, error("Unknown provider", -1));
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+")) {
            res = error("The sign-in was not completed", -1);
        } else {
            String grant = token();
            grants.put(grant, email.trim().toLowerCase());
            JsonObject result = new JsonObject();
            result.addProperty(mailbox ? "mailboxAuthorizationToken" : "thirdPartyAuthenticationToken", grant);
            if (!mailbox) result.addProperty("isNewUser", !byEmail.containsKey(email.trim().toLowerCase()));
            res.add("result", result);
        }
        String location = callback + (callback.contains("?") ? "&" : "?") + "result="
                + java.net.URLEncoder.encode(GSON.toJson(res), StandardCharsets.UTF_8);
        throw new Reply(302, new JsonObject(), location);
    }

    private static JsonObject signUp(Req r) {
        String grant = r.p("thirdPartyAuthenticationToken");
        String email = grant != null ? grants.get(grant) : r.p("userEmail");
        if (grant != null && email == null) throw new Reply(400, error("Invalid third party token", -1));
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Reply(400, error("Please enter a valid email address", -1));
        email = email.trim().toLowerCase();
        if (grant == null && (r.p("password") == null || r.p("password").isEmpty())) throw new Reply(400, error("Please enter a password", -1));
        if (byEmail.containsKey(email)) throw new Reply(409, error("An account with this email already exists", -1));
        Account a = new Account();
        a.email = email;
        a.password = grant == null ? r.p("password") : null;
        long id = IDS.incrementAndGet(), now = System.currentTimeMillis();
        a.user = new JsonObject();
        a.user.addProperty("href", API + "/users/" + id);
        a.user.addProperty("id", String.valueOf(id));
        a.user.addProperty("userEmail", email);
        a.user.addProperty("userName", email);
        a.user.addProperty("createTime", now);
        a.user.addProperty("updateTime", now);
        a.user.addProperty("dataSharingOptOut", false);
        a.user.addProperty("emailVerificationStatus", grant != null ? "VERIFIED" : "UNVERIFIED");
        a.user.add("mailboxes", new JsonArray());
        byEmail.put(email, a);
        application(a, appId(r));
        JsonObject user = a.user.deepCopy();
        user.addProperty("requestToken", newToken(a));
        return result(user);
    }

    private static JsonObject user(Req r, Account a) {
        if (r.seg.length != 1) throw notFound();
        switch (r.method) {
            case "GET": return result(a.user.deepCopy());
            case "PUT":
                a.user.addProperty("dataSharingOptOut", !bool(need(r, "optedIn")));
                touch(a.user);
                return result(a.user.deepCopy());
            case "DELETE":
                byEmail.remove(a.email);
                byToken.values().removeIf(x -> x == a);
                grants.values().removeIf(e -> e.equals(a.email));
                return success();
            default: throw notFound();
        }
    }

    private static JsonObject changePassword(Req r) {
        Account a = account(r);
        JsonObject res = new JsonObject();
        String next = r.p("newPassword");
        if (a.password == null || !a.password.equals(r.p("password")) || next == null || next.isEmpty()) {
            res.addProperty("status", -1);
            return res;
        }
        a.password = next;
        byToken.values().removeIf(x -> x == a);
        res.addProperty("requestToken", newToken(a));
        res.addProperty("status", 0);
        return res;
    }

    /** Cognito credentials of the user's identity; their OpenID token is what the element storage takes. */
    private static JsonObject cognitoCredentials(Account a) {
        String token = token();
        openIds.put(token, a);
        JsonObject c = new JsonObject(), res = new JsonObject();
        c.addProperty("identityId", "us-east-1:" + a.user.get("id").getAsString());
        c.addProperty("identityPoolId", "us-east-1:shop-elements");
        c.addProperty("identityProvider", "cognito-identity.retailer.example");
        c.addProperty("openIdToken", token);
        res.addProperty("success", true);
        res.add("cognitoCredentials", c);
        return result(res);
    }

    /**
     * The element storage behind the AWS API Gateway (prod-gateway.example, CredentialUploader): keeps a value under its
     * key name for the user whose OpenID token comes with it; a token of another user, or none, is forbidden.
     */
    private static JsonObject element(Req r) {
        JsonObject in = new JsonParser().parse(r.body).getAsJsonObject();
        Account a = in.has("openIdToken") ? openIds.get(in.get("openIdToken").getAsString()) : null;
        if (a == null || !in.has("userId") || !a.user.get("id").getAsString().equals(in.get("userId").getAsString())) {
            JsonObject denied = new JsonObject();
            denied.addProperty("message", "Forbidden");
            throw new Reply(403, denied);
        }
        a.elements.put(in.get("keyName").getAsString(), in.has("keyValue") ? in.get("keyValue").getAsString() : null);
        return new JsonObject();
    }

    /** The value the element storage keeps for the user under the key name, null if none. */
    public static String element(String userId, String keyName) {
        synchronized (DATA) {
            for (Account a : byEmail.values()) {
                if (a.user.get("id").getAsString().equals(userId)) return a.elements.get(keyName);
            }
            return null;
        }
    }

    private static JsonObject geoIp(Req r) {
        String key = r.ex.getRequestHeaders().getFirst("X-API-KEY");
        if (key == null || key.isEmpty()) throw new Reply(401, error("API key missing", -1));
        // every client of this stand-in is on this machine; the country it reports is a setting
        String country = System.getProperty("stub.geoip.country", "US");
        JsonObject res = new JsonObject();
        res.addProperty("iso_code", country);
        res.addProperty("isEuropeanIPAddress", EU.contains(country));
        return res;
    }

    private static Account account(Req r) {
        Account a = r.token == null ? null : byToken.get(r.token);
        if (a == null) {
            JsonObject body = error("unauthenticated", -2);
            body.addProperty("unauthenticated", true);
            throw new Reply(200, body);
        }
        return a;
    }

    private static String newToken(Account a) {
        String t = token();
        byToken.put(t, a);
        return t;
    }

    private static String token() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static long appId(Req r) {
        String id = r.p("applicationId");
        return id == null ? 1 : num(id, "applicationId");
    }

    private static JsonObject application(Account a, long id) {
        return a.c("applications").computeIfAbsent(id, k -> {
            JsonObject o = new JsonObject();
            o.addProperty("href", API + "/applications/" + k);
            o.add("preferences", new JsonObject());
            o.getAsJsonObject("preferences").addProperty("autoRequestRefunds", false);    // off until the user turns it on
            byHref.put(o.get("href").getAsString(), o);
            return o;
        });
    }

    private static JsonObject applications(Req r, Account a) {
        if (r.seg.length == 1 && r.method.equals("GET")) return result(list(r, a.c("applications").values(), o -> true));
        // the client apps have byte ids (applicationId); a user's record for one is made when first asked for
        if (r.seg.length != 2 || !r.seg[1].matches("\\d{1,3}") || Long.parseLong(r.seg[1]) < 1 || Long.parseLong(r.seg[1]) > 127) throw notFound();
        JsonObject app = application(a, Long.parseLong(r.seg[1]));
        switch (r.method) {
            case "GET": return result(app.deepCopy());
            case "PUT":
                try {
                    app.add("preferences", new JsonParser().parse(need(r, "preferences")).getAsJsonObject());
                } catch (RuntimeException e) {
                    if (e instanceof Reply) throw e;
                    throw new Reply(400, error("preferences must be a JSON object", -1));
                }
                return result(app.deepCopy());
            case "DELETE":
                a.c("applications").values().remove(app);
                return success();
            default: throw notFound();
        }
    }

    /**
     * An email about an order arrives in the user's inbox and is read, as the server does for a linked
     * mailbox: kept with its content and linked to the order. Returns the email's href.
     */
    public static String deliverEmail(String user, String orderHref, String subject, String from, String html) {
        synchronized (DATA) {
            Account a = byEmail.get(user.toLowerCase());
            JsonObject order = refTo(a, "orders", orderHref);
            JsonObject e = keep(a, make("emails"));
            e.addProperty("subject", subject);
            e.addProperty("from", from);
            e.addProperty("to", a.email);
            e.addProperty("sentDate", System.currentTimeMillis());
            e.addProperty("mimeType", "text/html");
            JsonObject type = new JsonObject(), content = new JsonObject();
            type.addProperty("code", 1);      // an order email
            e.add("emailType", type);
            content.addProperty("href", e.get("href").getAsString() + "/content");
            e.add("content", content);
            bodies.put(e.get("href").getAsString(), html);
            order.getAsJsonArray("orderEmails").add(link(e));
            touch(order);
            return e.get("href").getAsString();
        }
    }

    // ---- mailboxes and merchants

    private static JsonObject authorizeMailbox(Req r) {
        JsonObject provider = refTo(null, "providers", need(r, "provider"));
        String code = need(r, "code");
        if (!code.matches("[^@\\s]+@[^@\\s]+")) throw new Reply(400, error("Invalid authorization code", -1));
        String grant = token();
        grants.put(grant, code.toLowerCase());
        JsonObject res = new JsonObject();
        res.addProperty("mailboxAuthorizationToken", grant);
        res.addProperty("provider", provider.get("href").getAsString());
        return result(res);
    }

    private static JsonObject mailboxes(Req r, Account a) {
        Map<Long, JsonObject> all = a.c("mailboxes");
        if (r.seg.length == 1 && r.method.equals("GET")) return result(list(r, all.values(), o -> true));
        if (r.seg.length == 1 && r.method.equals("POST")) {
            JsonObject provider = refTo(a, "providers", need(r, "provider"));
            String email = mailboxEmail(r);
            for (JsonObject o : all.values()) {
                if (email.equalsIgnoreCase(o.get("email").getAsString())) throw new Reply(400, error("This mailbox is already linked", -1));
            }
            JsonObject o = keep(a, make("mailboxes"));
            o.addProperty("email", email);
            o.add("provider", link(provider));
            o.addProperty("amazonCredentials", false);
            mailboxOk(o);
            a.user.getAsJsonArray("mailboxes").add(link(o));
            touch(a.user);
            return result(o.deepCopy());
        }
        JsonObject o = get(all, r.seg.length == 2 ? r.seg[1] : "");
        switch (r.method) {
            case "GET": return result(o.deepCopy());
            case "PUT":
                if (r.f.containsKey("password") || r.f.containsKey("mailboxAuthorizationToken")) {
                    String email = mailboxEmail(r);
                    if (!email.equalsIgnoreCase(o.get("email").getAsString())) throw new Reply(400, error("These credentials are for another mailbox", -1));
                    mailboxOk(o);
                }
                if (r.f.containsKey("hasAmazonCredentials")) o.addProperty("amazonCredentials", bool(r.f.get("hasAmazonCredentials")));
                touch(o);
                return result(o.deepCopy());
            case "DELETE":
                all.values().remove(o);
                byHref.remove(o.get("href").getAsString());
                a.user.getAsJsonArray("mailboxes").remove(link(o));
                touch(a.user);
                return success();
            default: throw notFound();
        }
    }

    private static String mailboxEmail(Req r) {
        String grant = r.p("mailboxAuthorizationToken");
        if (grant != null) {
            if (!grants.containsKey(grant)) throw new Reply(400, error("Invalid mailbox authorization token", -1));
            return grants.get(grant);
        }
        String email = need(r, "email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+") || need(r, "password").isEmpty()) throw new Reply(400, error("Please enter a valid email and password", -1));
        return email;
    }

    private static void mailboxOk(JsonObject o) {
        JsonObject status = new JsonObject();
        status.addProperty("code", 200);
        o.add("status", status);
        o.addProperty("lastUpdated", date("yyyy-MM-dd HH:mm:ss"));
        touch(o);
    }

    private static JsonObject merchants(Req r, Account a) {
        Map<Long, JsonObject> global = reference.get("merchants"), all = new LinkedHashMap<>(global);
        all.putAll(a.c("merchants"));
        if (r.seg.length == 1 && r.method.equals("GET")) return result(list(r, all.values(), o -> true));
        if (r.seg.length == 1 && r.method.equals("POST")) {
            String name = need(r, "name").trim();
            if (name.isEmpty()) throw new Reply(400, error("Merchant name missing", -1));
            for (JsonObject o : all.values()) {
                if (o.get("normalizedName").getAsString().equals(name.toLowerCase())) return result(o.deepCopy());
            }
            JsonObject o = keep(a, make("merchants"));
            o.addProperty("name", name);
            o.addProperty("normalizedName", name.toLowerCase());
            o.addProperty("editable", true);
            o.addProperty("supportsPriceDrop", false);
            o.addProperty("createTime", System.currentTimeMillis());
            return result(o.deepCopy());
        }
        if (r.seg.length == 2 && r.seg[1].equals("global") && r.method.equals("GET")) {
            boolean dropsOnly = flag(r.q.get("priceDropOnly"));
            return result(list(r, global.values(), o -> !dropsOnly || o.get("supportsPriceDrop").getAsBoolean()));
        }
        if (r.seg.length == 2 && r.method.equals("GET")) return result(get(all, r.seg[1]).deepCopy());
        throw notFound();
    }

    // ---- orders, items, shipments

    private static JsonObject orders(Req r, Account a) {
        Map<Long, JsonObject> all = a.c("orders");
        if (r.seg.length == 1 && r.method.equals("GET")) return result(list(r, all.values(), filter(r.q.get("filter"))));
        if (r.seg.length == 1 && r.method.equals("POST")) {
            JsonObject o = make("orders");
            o.add("items", new JsonArray());
            o.add("shipments", new JsonArray());
            o.add("orderEmails", new JsonArray());
            o.add("shipmentEmails", new JsonArray());
            o.addProperty("pinned", false);
            orderFields(r, a, o, true);
            // the details of a retailer order come from its pages, which the app reads and sends (webPages)
            if (o.getAsJsonObject("merchant").get("href").getAsString().equals(API + "/merchants/1")) o.add("attributes", attributes("needsUpdate", "true"));
            return result(keep(a, o).deepCopy());
        }
        JsonObject o = get(all, r.seg.length == 2 ? r.seg[1] : "", r);
        switch (r.method) {
            case "GET": return result(view(o, tree(r.q.get("expand"))));
            case "PUT":
                orderFields(r, a, o, false);
                if (r.f.containsKey("pinned")) o.addProperty("pinned", bool(r.f.get("pinned")));
                touch(o);
                return result(o.deepCopy());
            case "DELETE":
                o.addProperty("deleted", true);
                touch(o);
                for (JsonElement item : o.getAsJsonArray("items")) touch(delete(lookup(item)));
                return success();
            default: throw notFound();
        }
    }

    private static void orderFields(Req r, Account a, JsonObject o, boolean create) {
        JsonObject merchant = create || r.f.containsKey("merchant") ? refTo(a, "merchants", need(r, "merchant")) : null;
        JsonObject type = create || r.f.containsKey("purchaseType") ? refTo(a, "purchasetypes", need(r, "purchaseType")) : null;
        if (merchant != null) o.add("merchant", link(merchant));
        if (type != null) o.add("purchaseType", type.deepCopy());
        text(r, o, "orderNumber");
        text(r, o, "orderDate");
        for (String k : new String[]{"orderTotal", "orderTax", "shippingCost"}) integer(r, o, k);
        touch(o);
    }

    private static JsonObject items(Req r, Account a) {
        Map<Long, JsonObject> all = a.c("items");
        if (r.seg.length == 1 && r.method.equals("GET")) return result(list(r, all.values(), filter(r.q.get("filter"))));
        if (r.seg.length == 1 && r.method.equals("POST")) {
            JsonObject order = live(refTo(a, "orders", need(r, "order")));
            JsonObject o = make("items");
            o.add("order", link(order));
            if (order.has("orderDate")) o.add("purchaseDate", order.get("orderDate"));
            o.add("shipments", new JsonArray());
            o.addProperty("returned", false);
            itemFields(r, a, o);
            order.getAsJsonArray("items").add(link(o));
            touch(order);
            return result(keep(a, o).deepCopy());
        }
        if (r.seg.length < 2) throw notFound();
        JsonObject o = get(all, r.seg[1], r);
        if (r.seg.length == 3 && r.seg[2].equals("priceDrop")) return priceDrop(r, a, o);
        if (r.seg.length != 2) throw notFound();
        switch (r.method) {
            case "GET": return result(view(o, tree(r.q.get("expand"))));
            case "PUT":
                itemFields(r, a, o);
                text(r, o, "imageUrl");
                if (r.f.containsKey("returned")) o.addProperty("returned", bool(r.f.get("returned")));
                return result(o.deepCopy());
            case "DELETE":
                touch(delete(o));
                touch(lookup(o.get("order")));
                return success();
            default: throw notFound();
        }
    }

    private static void itemFields(Req r, Account a, JsonObject o) {
        if (r.f.containsKey("category")) o.add("category", refTo(a, "categories", r.f.get("category")).deepCopy());
        text(r, o, "description");
        text(r, o, "productUrl");
        integer(r, o, "price");
        integer(r, o, "quantity");
        touch(o);
    }

    private static JsonObject priceDrop(Req r, Account a, JsonObject item) {
        if (r.method.equals("DELETE")) {
            if (item.remove("priceDrop") == null) throw notFound();
            touch(item);
            return success();
        }
        if (!r.method.equals("PUT")) throw notFound();
        String status = need(r, "status");
        if (!Arrays.asList(DROP_STATUS).contains(status)) throw new Reply(400, error("Unknown price drop status " + status, -1));
        JsonObject pd = item.has("priceDrop") ? item.getAsJsonObject("priceDrop") : new JsonObject();
        pd.addProperty("href", item.get("href").getAsString() + "/priceDrop");
        pd.addProperty("status", status);
        integer(r, pd, "amount");
        for (String k : new String[]{"effectiveDate", "expiryDate", "receivedDate", "requestedDate"}) text(r, pd, k);
        text(r, pd, "invalidReason");
        text(r, pd, "requester");
        JsonObject order = lookup(item.get("order"));
        pd.add("order", link(order));
        pd.add("merchant", order.get("merchant"));
        for (String[] k : new String[][]{{"price", "price"}, {"description", "productDescription"}, {"imageUrl", "productImageUrl"}, {"productUrl", "productUrl"}}) {
            if (item.has(k[0])) pd.add(k[1], item.get(k[0]));
        }
        item.add("priceDrop", pd);
        touch(item);
        return result(item.deepCopy());
    }

    private static JsonObject shipments(Req r, Account a) {
        Map<Long, JsonObject> all = a.c("shipments");
        if (r.seg.length == 1 && r.method.equals("GET")) {
            boolean recent = flag(r.q.get("recent"));
            long since = System.currentTimeMillis() - 14L * 24 * 3600 * 1000;
            return result(list(r, all.values(), o -> !recent || o.getAsJsonObject("status").get("code").getAsInt() != 3
                    || o.get("updateTime").getAsLong() >= since));
        }
        if (r.seg.length == 1 && r.method.equals("POST")) {
            JsonObject o = make("shipments");
            o.add("items", new JsonArray());
            o.add("history", new JsonArray());
            o.add("shares", new JsonArray());
            o.addProperty("returned", r.f.containsKey("returned") && bool(r.f.get("returned")));
            JsonObject shipper = refTo(a, "shippers", need(r, "shipper"));
            shipmentFields(r, a, o, r.f.containsKey("status") ? (int) num(r.f.get("status"), "status") : 0);
            o.add("shipper", shipper.deepCopy());
            return result(keep(a, o).deepCopy());
        }
        if (r.seg.length < 2) throw notFound();
        JsonObject o = get(all, r.seg[1], r);
        if (r.seg.length == 3 && r.method.equals("POST") && r.seg[2].equals("items")) {
            need(r, "item");
            shipmentFields(r, a, o, -2);
            return result(o.deepCopy());
        }
        if (r.seg.length == 3 && r.method.equals("POST") && r.seg[2].equals("shares")) return share(r, a, o);
        if (r.seg.length != 2) throw notFound();
        switch (r.method) {
            case "GET": return result(view(o, tree(r.q.get("expand"))));
            case "PUT":
                JsonObject shipper = r.f.containsKey("shipper") ? refTo(a, "shippers", r.f.get("shipper")) : null;
                shipmentFields(r, a, o, r.f.containsKey("status") ? (int) num(r.f.get("status"), "status") : -2);
                if (shipper != null) o.add("shipper", shipper.deepCopy());
                return result(o.deepCopy());
            case "DELETE":
                touch(delete(o));
                return success();
            default: throw notFound();
        }
    }

    /** status -2: unchanged. Links the order and item sent, both ways. A status change's event takes the location sent (the carrier's feed). */
    private static void shipmentFields(Req r, Account a, JsonObject o, int status) {
        if (status < -2 || status >= SHIPMENT_STATUS.length - 1) throw new Reply(400, error("Unknown shipment status " + status, -1));
        JsonObject item = r.f.containsKey("item") ? live(refTo(a, "items", r.f.get("item"))) : null;
        JsonObject order = r.f.containsKey("order") ? live(refTo(a, "orders", r.f.get("order")))
                : item != null && !o.has("order") ? lookup(item.get("order")) : null;
        text(r, o, "trackingNumber");
        text(r, o, "description");
        text(r, o, "receivedDate");
        if (r.f.containsKey("destinationAddress")) {
            JsonObject d = new JsonObject();
            d.addProperty("locationString", r.f.get("destinationAddress"));
            o.add("destinationAddress", d);
        }
        if (status != -2) {
            JsonObject s = new JsonObject();
            s.addProperty("code", status);
            s.addProperty("description", SHIPMENT_STATUS[status + 1]);
            if (!s.equals(o.get("status"))) {
                JsonObject h = new JsonObject();
                h.addProperty("timestamp", date("yyyy-MM-dd HH:mm:ss"));
                h.addProperty("activity", SHIPMENT_STATUS[status + 1].replace('_', ' '));
                h.addProperty("locationString", r.f.containsKey("location") ? r.f.get("location") : "");
                o.getAsJsonArray("history").add(h);
            }
            o.add("status", s);
        }
        if (order != null) {
            o.add("order", link(order));
            addLink(order.getAsJsonArray("shipments"), o);
            touch(order);
        }
        if (item != null) {
            addLink(o.getAsJsonArray("items"), item);
            addLink(item.getAsJsonArray("shipments"), o);
            touch(item);
        }
        touch(o);
    }

    private static JsonObject share(Req r, Account a, JsonObject shipment) {
        long theme = num(need(r, "themeId"), "themeId");
        List<String> emails = new ArrayList<>();
        for (String email : need(r, "recipientEmails").split(",")) {
            emails.add(email.trim().toLowerCase());
            if (!email.trim().matches("[^@\\s]+@[^@\\s]+")) throw new Reply(400, error("Invalid recipient email " + email, -1));
        }
        for (String email : emails) {
            JsonObject s = new JsonObject();
            s.addProperty("href", shipment.get("href").getAsString() + "/shares/" + IDS.incrementAndGet());
            s.addProperty("createTime", System.currentTimeMillis());
            s.addProperty("message", r.p("message"));
            s.addProperty("recipientEmail", email);
            s.addProperty("senderEmail", a.email);
            s.addProperty("senderName", a.user.get("userName").getAsString());
            s.addProperty("themeId", theme);
            for (String k : new String[]{"includeTracking", "includeHistory", "includeMerchant", "includeItems"}) s.addProperty(k, flag(r.p(k)));
            s.addProperty("received", false);
            shipment.getAsJsonArray("shares").add(s);
            Account to = byEmail.get(email);
            if (to != null) {       // the recipient's account gets the shipment, marked as received
                JsonObject copy = keep(to, make("shipments"));
                for (String k : new String[]{"trackingNumber", "shipper", "status", "description", "receivedDate", "returned"}) {
                    if (shipment.has(k)) copy.add(k, shipment.get(k).deepCopy());
                }
                copy.add("history", s.get("includeHistory").getAsBoolean() ? shipment.get("history").deepCopy() : new JsonArray());
                copy.add("items", new JsonArray());
                copy.add("shares", new JsonArray());
                JsonObject received = s.deepCopy();
                received.addProperty("received", true);
                copy.add("receivedShare", received);
            }
        }
        touch(shipment);
        return result(shipment.deepCopy());
    }

    // ---- the rest

    private static List<JsonObject> products(Req r) {
        long minDelta = r.q.containsKey("minPriceDelta") ? num(r.q.get("minPriceDelta"), "minPriceDelta") : 0;
        long perMerchant = r.q.containsKey("limitPerMerchant") ? num(r.q.get("limitPerMerchant"), "limitPerMerchant") : 100;
        Map<String, Integer> counts = new HashMap<>();
        List<JsonObject> out = new ArrayList<>();
        // the server's price drop catalogue: items with a live price drop, without whose they are
        for (Account a : byEmail.values()) {
            for (JsonObject item : a.c("items").values()) {
                JsonObject pd = item.getAsJsonObject("priceDrop");
                if (item.get("deleted").getAsBoolean() || pd == null || !pd.has("amount") || !item.has("price")
                        || pd.get("amount").getAsLong() < minDelta || !Arrays.asList("ACTIVE", "TRACKING").contains(pd.get("status").getAsString())) continue;
                String merchant = pd.getAsJsonObject("merchant").get("href").getAsString();
                if (counts.merge(merchant, 1, Integer::sum) > perMerchant) continue;
                JsonObject p = new JsonObject();
                p.addProperty("href", API + "/products/" + item.get("href").getAsString().replaceAll(".*/", ""));
                p.add("merchant", byHref.get(merchant).deepCopy());
                p.add("productDescription", item.get("description"));
                p.add("productImageUrl", item.get("imageUrl"));
                p.add("productUrl", item.get("productUrl"));
                JsonArray history = new JsonArray();
                long price = item.get("price").getAsLong();
                // newest first: the app shows entry 0 as the price now and the last as the price it was
                history.add(price(price - pd.get("amount").getAsLong(), item.get("updateTime").getAsLong()));
                history.add(price(price, item.get("createTime").getAsLong()));
                p.add("priceHistory", history);
                out.add(p);
            }
        }
        return out;
    }

    private static JsonObject price(long price, long time) {
        JsonObject o = new JsonObject();
        o.addProperty("price", price);
        o.addProperty("timestamp", time);
        return o;
    }

    private static JsonObject deviceIdentifier(Req r, Account a) {
        String type = need(r, "idType"), id = need(r, "identifier");
        if (!Arrays.asList(ID_TYPES).contains(type) || id.isEmpty()) throw new Reply(400, error("Invalid device identifier", -1));
        JsonObject app = r.f.containsKey("application") ? refTo(a, "applications", r.f.get("application")) : null;
        a.c("deviceIdentifiers").values().removeIf(o -> o.get("idType").getAsString().equals(type) && o.get("identifier").getAsString().equals(id));
        JsonObject o = keep(a, make("deviceIdentifiers"));
        o.addProperty("idType", type);
        o.addProperty("identifier", id);
        if (app != null) o.add("application", link(app));
        return success();
    }

    private static JsonObject webPage(Req r, Account a) {
        JsonObject order = refTo(a, "orders", need(r, "order"));
        String url = need(r, "url");
        JsonObject o = keep(a, make("webPages"));
        o.add("order", link(order));
        order.add("attributes", attributes("detailStatus", "IN_PROCESS", "needsUpdate", "false"));
        touch(order);
        o.addProperty("url", url);
        for (String k : new String[]{"headers", "body", "filter"}) text(r, o, k);
        JsonObject res = new JsonObject();
        res.add("href", o.get("href"));
        return result(res);
    }

    private static JsonArray attributes(String... pairs) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < pairs.length; i += 2) {
            JsonObject one = new JsonObject();
            one.addProperty(pairs[i], pairs[i + 1]);
            list.add(one);
        }
        return list;
    }

    private static JsonObject imageSearch(Req r, Account a) {
        String[] words = need(r, "query").toLowerCase().split("\\s+");
        String domain = r.p("domain");
        long offset = r.f.containsKey("offset") ? num(r.f.get("offset"), "offset") : 0, limit = r.f.containsKey("limit") ? num(r.f.get("limit"), "limit") : 10;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : a.c("items").values()) {
            if (!item.has("imageUrl") || !item.has("description")) continue;
            String url = item.get("imageUrl").getAsString(), text = item.get("description").getAsString().toLowerCase();
            if (domain != null && !url.contains(domain)) continue;
            if (Arrays.stream(words).anyMatch(text::contains) && found.stream().noneMatch(x -> x.get("url").getAsString().equals(url))) {
                JsonObject img = new JsonObject();
                img.addProperty("url", url);
                img.addProperty("displayUrl", url);
                found.add(img);
            }
        }
        return result(found.subList((int) Math.min(offset, found.size()), (int) Math.min(offset + limit, found.size())));
    }

    // ---- store helpers

    /** A new object of coll; keep stores it once it is complete, so a refused request leaves nothing. */
    private static JsonObject make(String coll) {
        JsonObject o = new JsonObject();
        o.addProperty("href", API + "/" + coll + "/" + IDS.incrementAndGet());
        o.addProperty("deleted", false);
        o.addProperty("createTime", System.currentTimeMillis());
        return touch(o);
    }

    private static JsonObject keep(Account a, JsonObject o) {
        String[] p = o.get("href").getAsString().split("/");
        a.c(p[p.length - 2]).put(Long.parseLong(p[p.length - 1]), o);
        byHref.put(o.get("href").getAsString(), o);
        return o;
    }

    private static JsonObject touch(JsonObject o) {
        if (o != null) o.addProperty("updateTime", System.currentTimeMillis());
        return o;
    }

    private static JsonObject delete(JsonObject o) {
        if (o != null) o.addProperty("deleted", true);
        return o;
    }

    private static JsonObject live(JsonObject o) {
        if (o.has("deleted") && o.get("deleted").getAsBoolean()) throw new Reply(400, error(o.get("href").getAsString() + " is deleted", -1));
        return o;
    }

    private static JsonObject link(JsonObject o) {
        JsonObject l = new JsonObject();
        l.add("href", o.get("href"));
        return l;
    }

    private static void addLink(JsonArray links, JsonObject o) {
        if (!links.contains(link(o))) links.add(link(o));
    }

    private static JsonObject lookup(JsonElement linkElement) {
        return linkElement == null || !linkElement.isJsonObject() ? null : byHref.get(linkElement.getAsJsonObject().get("href").getAsString());
    }

    private static JsonObject get(Map<Long, JsonObject> coll, String id) {
        JsonObject o = id.matches("-?\\d+") ? coll.get(Long.parseLong(id)) : null;
        if (o == null) throw notFound();
        return o;
    }

    private static JsonObject get(Map<Long, JsonObject> coll, String id, Req r) {
        JsonObject o = get(coll, id);
        if (o.get("deleted").getAsBoolean() && r.method.equals("GET") && !showDeleted(r)) throw notFound();
        return o;
    }

    /** An href the app sent: it must name an object of coll that this account (or the reference data) has. */
    private static JsonObject refTo(Account a, String coll, String href) {
        String[] parts = href.replaceAll("/+$", "").split("/");
        Map<Long, JsonObject> global = reference.getOrDefault(coll, new HashMap<>());
        Map<Long, JsonObject> own = a == null ? new HashMap<>() : a.c(coll);
        if (parts.length >= 2 && parts[parts.length - 2].equals(coll) && parts[parts.length - 1].matches("-?\\d+")) {
            long id = Long.parseLong(parts[parts.length - 1]);
            if (own.containsKey(id)) return own.get(id);
            if (global.containsKey(id)) return global.get(id);
        }
        throw new Reply(400, error("Unknown " + coll + " " + href, -1));
    }

    private static List<JsonObject> list(Req r, Collection<JsonObject> src, Predicate<JsonObject> keep) {
        long since = r.q.containsKey("since") ? num(r.q.get("since"), "since") : 0;
        long offset = r.q.containsKey("offset") ? num(r.q.get("offset"), "offset") : 0;
        long limit = r.q.containsKey("limit") ? num(r.q.get("limit"), "limit") : 0;
        boolean deleted = showDeleted(r);
        Map<String, Object> tree = tree(r.q.get("expand"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : src) {
            if (o.has("updateTime") && o.get("updateTime").getAsLong() < since) continue;
            if (!deleted && o.has("deleted") && o.get("deleted").getAsBoolean()) continue;
            if (keep.test(o)) out.add(view(o, tree));
        }
        out = out.subList((int) Math.min(offset, out.size()), limit > 0 ? (int) Math.min(offset + limit, out.size()) : out.size());
        return out;
    }

    private static boolean showDeleted(Req r) {
        String s = r.q.get("showDeleted");
        return s != null && !s.equals("false");
    }

    /** Filters of the form "field ne null", "field eq null", "field eq value", "field ne value". */
    private static Predicate<JsonObject> filter(String f) {
        if (f == null || f.trim().isEmpty()) return o -> true;
        String[] p = f.trim().split("\\s+", 3);
        if (p.length != 3 || !(p[1].equals("eq") || p[1].equals("ne"))) throw new Reply(400, error("Bad filter " + f, -1));
        boolean eq = p[1].equals("eq");
        String value = p[2].replaceAll("^'|'$", "");
        return o -> {
            JsonElement v = o.get(p[0]);
            boolean same = value.equals("null") ? v == null || v.isJsonNull()
                    : v != null && v.isJsonPrimitive() && v.getAsString().equals(value);
            return same == eq;
        };
    }

    /** "items,item/order" -> {item: {order: {}}}; names match without their plural ending. */
    private static Map<String, Object> tree(String expand) {
        Map<String, Object> root = new HashMap<>();
        if (expand == null) return root;
        for (String path : expand.split(",")) {
            Map<String, Object> at = root;
            for (String s : path.trim().split("/")) {
                if (s.isEmpty()) continue;
                @SuppressWarnings("unchecked")
                Map<String, Object> next = (Map<String, Object>) at.computeIfAbsent(singular(s), k -> new HashMap<String, Object>());
                at = next;
            }
        }
        return root;
    }

    private static String singular(String s) {
        return s.endsWith("xes") ? s.substring(0, s.length() - 2) : s.endsWith("s") ? s.substring(0, s.length() - 1) : s;
    }

    @SuppressWarnings("unchecked")
    private static JsonObject view(JsonObject o, Map<String, Object> tree) {
        JsonObject copy = o.deepCopy();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            Map<String, Object> sub = (Map<String, Object>) tree.get(singular(e.getKey()));
            if (sub == null) continue;
            if (e.getValue().isJsonArray()) {
                JsonArray expanded = new JsonArray();
                for (JsonElement x : e.getValue().getAsJsonArray()) {
                    JsonObject full = lookup(x);
                    expanded.add(full == null ? x.deepCopy() : view(full, sub));
                }
                copy.add(e.getKey(), expanded);
            } else {
                JsonObject full = lookup(e.getValue());
                if (full != null) copy.add(e.getKey(), view(full, sub));
            }
        }
        return copy;
    }

    // ---- values and bodies

    private static String need(Req r, String name) {
        String v = r.p(name);
        if (v == null) throw new Reply(400, error(name + " missing", -1));
        return v;
    }

    private static void text(Req r, JsonObject o, String name) {
        if (r.f.containsKey(name)) o.addProperty(name, r.f.get(name));
    }

    private static void integer(Req r, JsonObject o, String name) {
        if (r.f.containsKey(name)) o.addProperty(name, num(r.f.get(name), name));
    }

    private static long num(String v, String name) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new Reply(400, error(name + " must be a number", -1));
        }
    }

    private static boolean bool(String v) {
        if (!v.equals("true") && !v.equals("false")) throw new Reply(400, error("expected true or false: " + v, -1));
        return v.equals("true");
    }

    private static boolean flag(String v) {
        return "true".equals(v);
    }

    private static String day(String v, String name) {
        if (!v.matches("\\d{4}-\\d{2}-\\d{2}.*")) throw new Reply(400, error(name + " must be yyyy-MM-dd", -1));
        return v;
    }

    private static String date(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static JsonObject result(Object value) {
        JsonObject o = new JsonObject();
        o.add("result", value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        return o;
    }

    private static JsonObject success() {
        JsonObject s = new JsonObject();
        s.addProperty("success", true);
        return result(s);
    }

    private static JsonObject error(String message, int code) {
        JsonObject e = new JsonObject();
        e.addProperty("error", message);
        e.addProperty("code", code);
        JsonObject o = new JsonObject();
        o.add("error", e);
        return o;
    }

    private static Reply notFound() {
        return new Reply(404, error("Not found", -1));
    }
}
