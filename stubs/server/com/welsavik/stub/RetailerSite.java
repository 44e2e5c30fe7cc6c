// Stands in for the retailer's web site (www.amazon.com), whose pages app.amazon.login signs in to and the scraper reads; ShopServer serves it on the same port.
package com.welsavik.stub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * The sign-in form (form name=signIn: email, password, and a captcha after two wrong passwords), the identity check
 * that asks for a code sent by email (a form with action=code), a two-step code page, and, for a signed-in session,
 * the order history, order details and invoice pages. The session is the session-id cookie; signing in adds at-main.
 * HTTPS on 127.0.0.2:443 (stubs/hosts), with ShopServer's certificate. Its own small HTTP/1.1 server, as the JDK's
 * HttpServer sends header names in its own case ("Set-cookie"), and the app reads "Set-Cookie" from a map that keeps
 * the server's case on this JVM.
 */
public final class RetailerSite {
    public static final String HOST = "www.amazon.com";
    private static final String BASE = "https://" + HOST;
    private static final SecureRandom RANDOM = new SecureRandom();

    static final class Customer {
        String password, codeSent;
        boolean askCode, twoStep;
        int wrongPasswords;
        final Map<String, String[]> orders = new LinkedHashMap<>();    // number -> {item, total}
    }

    static final class Session {
        String signedIn, token, pending, captcha;
    }

    private static final Map<String, Customer> customers = new HashMap<>();
    private static final Map<String, Session> sessions = new HashMap<>();
    private static String lastCaptcha;

    static final class Exchange {
        String method, path, query;
        final List<String> cookies = new ArrayList<>();
        final List<String> responseHeaders = new ArrayList<>();
        byte[] body;
        OutputStream out;
    }

    private RetailerSite() {
    }

    static synchronized void reset() {
        customers.clear();
        sessions.clear();
        lastCaptcha = null;
    }

    /** An account at the retailer; a new password for an account signs it out of every session, as the retailer does. */
    public static synchronized void customer(String email, String password) {
        Customer c = customers.computeIfAbsent(email.toLowerCase(), k -> new Customer());
        if (c.password != null && !c.password.equals(password)) {
            for (Session s : sessions.values()) if (email.equalsIgnoreCase(s.signedIn)) s.signedIn = null;
        }
        c.password = password;
    }

    /** The next sign-ins of this account, from a session that has not signed in, ask for a code sent by email. */
    public static synchronized void askCode(String email) {
        customers.get(email.toLowerCase()).askCode = true;
    }

    /** This account signs in with two-step verification (a code by text message). */
    public static synchronized void twoStep(String email) {
        customers.get(email.toLowerCase()).twoStep = true;
    }

    /** The code last sent to the account's email, as the user would read it. */
    public static synchronized String codeSent(String email) {
        return customers.get(email.toLowerCase()).codeSent;
    }

    /** The characters of the captcha picture shown last, as the user would read them. */
    public static synchronized String captchaText() {
        return lastCaptcha;
    }

    /** An order in the account's order history. */
    public static synchronized void order(String email, String number, String item, String total) {
        customers.get(email.toLowerCase()).orders.put(number, new String[]{item, total});
    }

    /** Once a JVM, from ShopServer.start. */
    static void start(SSLContext ssl) throws Exception {
        SSLServerSocket server = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket(
                Integer.getInteger("stub.port", 443), 50, InetAddress.getByName("127.0.0.2"));
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    Thread t = new Thread(() -> serve(socket), "retailer-site");
                    t.setDaemon(true);
                    t.start();
                } catch (Exception e) {
                    return;
                }
            }
        }, "retailer-site");
        accept.setDaemon(true);
        accept.start();
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            Exchange ex = new Exchange();
            String[] request = line(in).split(" ");
            ex.method = request[0];
            String target = request[1];
            ex.path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
            ex.query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : null;
            int length = 0;
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                String name = header.substring(0, header.indexOf(':')).trim(), value = header.substring(header.indexOf(':') + 1).trim();
                if (name.equalsIgnoreCase("Content-Length")) length = Integer.parseInt(value);
                if (name.equalsIgnoreCase("Cookie")) ex.cookies.add(value);
            }
            ex.body = in.readNBytes(length);
            ex.out = s.getOutputStream();
            handle(ex);
        } catch (Exception ignored) {
        }
    }

    private static String line(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new java.io.EOFException();
            if (c != '\r') b.write(c);
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    static synchronized void handle(Exchange ex) throws Exception {
        Map<String, String> q = new HashMap<>(), f = new HashMap<>();
        form(ex.query, q);
        form(new String(ex.body, StandardCharsets.UTF_8), f);
        String sid = cookie(ex, "session-id");
        Session s = sid == null ? null : sessions.get(sid);
        if (s == null) {
            sid = Long.toString(Math.abs(RANDOM.nextLong()), 36);
            s = new Session();
            sessions.put(sid, s);
            ex.responseHeaders.add("Set-Cookie: " + "session-id=" + sid + "; Path=/");
        }
        if (s.signedIn != null && !s.token.equals(cookie(ex, "at-main"))) s.signedIn = null;
        String path = ex.path, post = ex.method;
        String html;
        if (path.equals("/ap/signin") && post.equals("POST")) {
            html = signIn(ex, s, f);
        } else if (path.equals("/ap/cvf/verify") && post.equals("POST")) {
            Customer c = s.pending == null ? null : customers.get(s.pending);
            if (c == null || !"code".equals(f.get("action"))) html = signInPage(s, "Your session has timed out. Sign in again.", false);
            else if (!f.getOrDefault("code", "").equals(c.codeSent)) html = codePage(s.pending, "Invalid code. Please check your code and try again.");
            else html = signedIn(ex, s, s.pending);
        } else if (path.equals("/ap/signin")) {
            html = signInPage(s, null, false);
        } else if (s.signedIn == null) {
            // the account's pages ask a session that has not signed in to sign in first
            ex.responseHeaders.add("Location: " + BASE + "/ap/signin?openid.return_to=" + java.net.URLEncoder.encode(BASE + path, "UTF-8"));
            send(ex, 302, "");
            return;
        } else {
            Customer c = customers.get(s.signedIn);
            String number = q.containsKey("orderID") ? q.get("orderID") : q.get("orderId");
            String[] order = number == null ? null : c.orders.get(number);
            if (path.equals("/gp/your-account/order-history")) {
                StringBuilder list = new StringBuilder();
                for (String n : c.orders.keySet()) {
                    list.append("<div class=\"order\"><span class=\"value\">Order # ").append(n).append("</span><a href=\"/gp/your-account/order-details?ie=UTF8&amp;orderID=")
                            .append(n).append("\">Order Details</a></div>\n");
                }
                html = page("Your Orders", "<h1>Your Orders</h1>\n" + list);
            } else if (path.equals("/gp/your-account/order-details") && order != null) {
                html = page("Order Details", "<div id=\"orderDetails\"><h1>Order Details</h1>\n<span class=\"order-date-invoice-item\">Order# " + number + "</span>\n"
                        + "<a class=\"a-link-normal\" href=\"/gp/css/summary/print.html/ref=oh_aui_pi_o00_?ie=UTF8&amp;orderID=" + number + "\">Invoice</a>\n"
                        + "<a class=\"a-button-text\" href=\"/progress-tracker/package/ref=oh_aui_hz_st_btn?_encoding=UTF8&amp;orderId=" + number + "\">Track package</a>\n"
                        + "<div class=\"shipment\"><a class=\"a-link-normal\" href=\"/gp/product/" + number + "\">" + order[0] + "</a>\n"
                        + "<span class=\"a-color-price\">$" + order[1] + "</span></div>\n<div id=\"od-subtotals\">Grand Total: $" + order[1] + "</div></div>");
            } else if (path.startsWith("/gp/css/summary/print.html") && order != null) {
                html = page("Invoice", "<h1>Final Details for Order #" + number + "</h1>\n<table><tr><td>" + order[0] + "</td><td>$" + order[1]
                        + "</td></tr></table>\n<b>Grand Total: $" + order[1] + "</b>");
            } else if (path.startsWith("/progress-tracker/package") && order != null) {
                html = page("Track Package", "<h1>Arriving soon</h1>\n<div>" + order[0] + "</div>");
            } else if (path.equals("/")) {
                html = page("Your Account", "<div id=\"nav-link-accountList\">Hello, " + s.signedIn + "</div>\n<a href=\"/gp/your-account/order-history\">Your Orders</a>");
            } else {
                send(ex, 404, page("Page Not Found", "<h1>Looking for something?</h1>\nWe're sorry. The Web address you entered is not a functioning page on our site."));
                return;
            }
        }
        send(ex, 200, html);
    }

    private static String signIn(Exchange ex, Session s, Map<String, String> f) {
        if (s.signedIn == null && f.containsKey("otpCode") && s.pending != null) {
            Customer c = customers.get(s.pending);
            if (f.get("otpCode").equals(c.codeSent)) return signedIn(ex, s, s.pending);
            return twoStepPage("The code you entered is not valid. Please check the code and try again.");
        }
        String email = f.getOrDefault("email", "").trim().toLowerCase();
        Customer c = customers.get(email);
        if (s.captcha != null) {
            boolean solved = s.captcha.equalsIgnoreCase(f.getOrDefault("guess", "").trim());
            s.captcha = null;
            if (!solved) return signInPage(s, "Enter the characters as they are given in the challenge.", true);
        }
        if (c == null) return signInPage(s, "We cannot find an account with that email address", false);
        if (!c.password.equals(f.get("password"))) {
            c.wrongPasswords++;
            return signInPage(s, "Your password is incorrect", c.wrongPasswords >= 2);
        }
        c.wrongPasswords = 0;
        if (c.twoStep) {
            // the code of the account's authenticator stays good until it signs in
            s.pending = email;
            if (c.codeSent == null) c.codeSent = code();
            return twoStepPage(null);
        }
        if (c.askCode) {
            s.pending = email;
            c.codeSent = code();
            return codePage(email, null);
        }
        return signedIn(ex, s, email);
    }

    private static String signedIn(Exchange ex, Session s, String email) {
        s.token = Long.toString(Math.abs(RANDOM.nextLong()), 36);
        s.signedIn = email;
        s.pending = null;
        customers.get(email).codeSent = null;
        ex.responseHeaders.add("Set-Cookie: " + "at-main=" + s.token + "; Path=/; Secure");
        return page("Your Account", "<div id=\"nav-link-accountList\">Hello, " + email + "</div>\n<a href=\"/gp/your-account/order-history\">Your Orders</a>");
    }

    private static String signInPage(Session s, String error, boolean captcha) {
        StringBuilder b = new StringBuilder("<h1>Sign-In</h1>\n");
        if (error != null) {
            b.append("<div id=\"auth-error-message-box\" class=\"a-box a-alert a-alert-error\"><h4>There was a problem</h4><div class=\"a-alert-content\">")
                    .append(error).append("</div></div>\n");
        }
        b.append("<form name=\"signIn\" method=\"post\" novalidate action=\"/ap/signin\">\n")
                .append("<input type=\"hidden\" name=\"appActionToken\" value=\"").append(Long.toString(Math.abs(RANDOM.nextLong()), 36)).append("\">\n")
                .append("<input type=\"hidden\" name=\"appAction\" value=\"SIGNIN\">\n")
                .append("<input type=\"email\" name=\"email\" id=\"ap_email\">\n<input type=\"password\" name=\"password\" id=\"ap_password\">\n");
        if (captcha) {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < 6; i++) text.append("ABCDEFGHJKLMNPRTUXY".charAt(RANDOM.nextInt(19)));
            s.captcha = text.toString();
            lastCaptcha = s.captcha;
            b.append("<img alt=\"Visual CAPTCHA image\" src=\"/ap/captcha?c=").append(Math.abs(RANDOM.nextInt())).append("\" id=\"auth-captcha-image\">\n")
                    .append("<input type=\"text\" name=\"guess\" id=\"auth-captcha-guess\">\n");
        }
        b.append("<input type=\"checkbox\" name=\"rememberMe\" value=\"true\">\n<input id=\"signInSubmit\" type=\"submit\" value=\"Sign-In\">\n</form>");
        return page("Amazon Sign-In", b.toString());
    }

    private static String codePage(String email, String error) {
        return page("Authentication required", (error == null ? "" : "<div class=\"a-alert-content\">" + error + "</div>\n")
                + "<h1>Verification needed</h1>\n<p>For your security, we need to verify your identity. We've sent a code in an email - "
                + email.replaceAll("^(.).*@", "$1***@") + ". Please enter the code below.</p>\n"
                + "<form name=\"cvf\" method=\"post\" action=\"/ap/cvf/verify\">\n<input type=\"hidden\" name=\"action\" value=\"code\">\n"
                + "<input type=\"text\" name=\"code\" autocomplete=\"off\">\n<input type=\"submit\" value=\"Continue\">\n</form>");
    }

    private static String twoStepPage(String error) {
        return page("Two-Step Verification", (error == null ? "" : "<div class=\"a-alert-content\">" + error + "</div>\n")
                + "<h1>Two-Step Verification</h1>\n<p>We sent a code as a text message - ***-***-0142</p>\n"
                + "<form id=\"auth-mfa-form\" method=\"post\" action=\"/ap/signin\">\n<input type=\"tel\" name=\"otpCode\" id=\"auth-mfa-otpcode\">\n"
                + "<input type=\"submit\" id=\"auth-signin-button\" value=\"Sign-In\">\n</form>");
    }

    private static String page(String title, String body) {
        return "<!doctype html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n" + body + "\n</body></html>\n";
    }

    private static String code() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    private static String cookie(Exchange ex, String name) {
        for (String header : ex.cookies) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).trim().equals(name)) return pair.substring(eq + 1).trim();
            }
        }
        return null;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(Exchange ex, int status, String html) throws Exception {
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        StringBuilder head = new StringBuilder("HTTP/1.1 " + status + (status == 200 ? " OK" : status == 302 ? " Found" : " Not Found") + "\r\n");
        for (String header : ex.responseHeaders) head.append(header).append("\r\n");
        head.append("Content-Type: text/html; charset=UTF-8\r\nContent-Length: ").append(bytes.length).append("\r\nConnection: close\r\n\r\n");
        ex.out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        ex.out.write(bytes);
        ex.out.flush();
    }
}
