package app.amazon.login;

import android.content.Context;
import android.text.TextUtils;

import app.injection.ComponentHolder;

import com.welsavik.common.model.LinkedAccount;
import com.welsavik.common.model.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.FormElement;

import timber.log.Timber;

/**
 * Signs in to the retailer's site with the stored or typed credentials and fetches its pages. The
 * session lives in CookieStore; the user agent is the one the session store keeps. Each failure
 * kind is thrown as its own ScraperException, with the page it came from saved to a file.
 */
public class AmazonLoginHelper {

    public static class LoginResult {
        public final boolean success;
        public final String filePath;

        public LoginResult(boolean success, String filePath) {
            this.success = success;
            this.filePath = filePath;
        }
    }

    public final Context context;
    public final ComponentHolder.DependencyProvider dependencyProvider;
    public final RequestHandler requestHandler = new RequestHandler();
    public final FormExtractor formExtractor = new FormExtractor();

    public AmazonLoginHelper(Context context, ComponentHolder.DependencyProvider dependencyProvider) {
        this.context = context;
        this.dependencyProvider = dependencyProvider;
    }

    public String getUserAgent() {
        return dependencyProvider.getAmazonLinkHandler().getUserAgent();
    }

    /**
     * Opens url (or uses document, a page that a previous attempt stopped on), fills the sign-in
     * form with loginInfo and submits it. With retry, a second plain sign-in page (no captcha, no
     * error) is submitted once more. With a two-step code, the two-step page is answered with it.
     */
    public LoginResult loginWithRetry(LoginInfo loginInfo, String url, Document document, String source,
            boolean retry) throws Exception {
        Timber.tag("AmazonLoginHelper").d("loginWithRetry, source " + source + ", url " + url);
        Document page = document != null ? document : requestHandler.getRequest(url, null, getUserAgent());
        int attempts = retry ? 2 : 1;
        String referer = url;
        while (true) {
            FormElement form = formExtractor.findSignInForm(page);
            // the two-step page's form, answered with the code the user typed
            FormElement otpForm = loginInfo.getTwoStepCode() == null ? null
                    : (FormElement) page.selectFirst("form:has(input[name=otpCode])");
            if (form == null) {
                form = otpForm;
            }
            if (form == null) {
                // No sign-in form: the session cookies are still good.
                return checkResult(page, loginInfo, false);
            }
            String action = formExtractor.getFormAction(form);
            StringBuilder params = new StringBuilder();
            for (Element input : form.select("input[name]")) {
                String name = input.attr("name");
                String value = input.attr("value");
                if ("email".equals(name)) {
                    value = loginInfo.getLogin();
                } else if ("password".equals(name)) {
                    value = loginInfo.getPassword();
                } else if ("guess".equals(name)) {
                    value = loginInfo.getCaptcha() != null ? loginInfo.getCaptcha() : "";
                } else if ("otpCode".equals(name)) {
                    value = loginInfo.getTwoStepCode() != null ? loginInfo.getTwoStepCode() : "";
                } else if (("checkbox".equals(input.attr("type")) || "radio".equals(input.attr("type")))
                        && !input.hasAttr("checked")) {
                    continue;
                }
                addParam(params, name, value);
            }
            if (form != otpForm && form.select("input[name=email]").isEmpty()) {
                addParam(params, "email", loginInfo.getLogin());
            }
            if (form != otpForm && form.select("input[name=password]").isEmpty()) {
                addParam(params, "password", loginInfo.getPassword());
            }
            Document response = requestHandler.postRequest(action, referer, getUserAgent(), params.toString());
            attempts--;
            FormElement again = formExtractor.findSignInForm(response);
            if (form != otpForm && loginInfo.getTwoStepCode() != null && !response.select("input[name=otpCode]").isEmpty()) {
                referer = action;
                page = response;
                continue;
            }
            if (again != null && attempts > 0 && findCaptchaImage(response) == null
                    && TextUtils.isEmpty(findErrorMessage(response))) {
                referer = action;
                page = response;
                continue;
            }
            return checkResult(response, loginInfo, true);
        }
    }

    /**
     * Submits the retailer's "enter the code" form with the code the user typed.
     */
    public LoginResult submitVerifyCodeForm(FormElement form, String username, String password, String code,
            String source) throws Exception {
        Timber.tag("AmazonLoginHelper").d("submitVerifyCodeForm, source " + source);
        if (form == null) {
            throw new UnknownAuthException("");
        }
        String action = formExtractor.getFormAction(form);
        StringBuilder params = new StringBuilder();
        boolean codeSet = false;
        for (Element input : form.select("input[name]")) {
            String name = input.attr("name");
            String value = input.attr("value");
            if ("code".equals(name)) {
                value = code;
                codeSet = true;
            }
            addParam(params, name, value);
        }
        if (!codeSet) {
            addParam(params, "code", code);
        }
        Document response = requestHandler.postRequest(action, form.baseUri(), getUserAgent(), params.toString());
        return checkResult(response, new LoginInfo(username, password, null, code), true);
    }

    /**
     * Fetches a page of the signed-in session. With checkSession, a sign-in page in its place means
     * the session cookies were not kept, and ParseException2 is thrown.
     */
    public Element fetchPage(String url, String referer, boolean checkSession) throws ParseException2, IOException {
        Document page = requestHandler.getRequest(url, referer, getUserAgent());
        if (checkSession && formExtractor.findSignInForm(page) != null) {
            String file = saveHtmlToFile("signin_instead_of_page", page.html());
            throw new ParseException2("Auth Error: Cookie support is not enabled", file != null ? file : "");
        }
        return page;
    }

    /**
     * Writes html to a new file under the app's files directory and returns its path, or null if it
     * cannot be written.
     */
    public String saveHtmlToFile(String name, String html) {
        File dir = new File(context.getFilesDir(), "scraper");
        File file = new File(dir, name + "_" + System.currentTimeMillis() + ".html");
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(html.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Timber.tag("AmazonLoginHelper").w("cannot save page " + e.getMessage());
            return null;
        }
    }

    /**
     * Maps the page after a submit to a result or to the exception of its kind.
     */
    public final LoginResult checkResult(Document page, LoginInfo loginInfo, boolean submitted) throws ScraperException {
        String file = saveHtmlToFile("login_result", page.html());
        String filePath = file != null ? file : "";
        String text = page.text();
        if (text.toLowerCase().contains("maintenance")) {
            throw new MaintenanceException("Auth Error: Maintenance", filePath, page);
        }
        // a typed code that comes back to the code form was refused
        if (submitted && loginInfo.getTwoStepCode() != null
                && (formExtractor.findCodeForm(page) != null || !page.select("input[name=otpCode]").isEmpty())) {
            throw new AuthPageException("Auth Error: Verify Identity Code", filePath, page);
        }
        if (formExtractor.findCodeForm(page) != null) {
            throw new ErrorPageException("Auth Error: Verify Identity", filePath, page, page.baseUri());
        }
        if (!page.select("input[name=otpCode]").isEmpty()) {
            throw new RedirectException("Auth Error: 2 Factor", filePath, page, null);
        }
        if (formExtractor.findSignInForm(page) != null) {
            String captchaUrl = findCaptchaImage(page);
            if (captchaUrl != null) {
                throw new CaptchaException("Auth Error: Captcha", filePath, page, captchaUrl);
            }
            String error = findErrorMessage(page);
            if (!TextUtils.isEmpty(error) && error.toLowerCase().contains("email")) {
                throw new CaptchaPageException("Auth Error: " + error, filePath, page);
            }
            if (!TextUtils.isEmpty(error) && error.toLowerCase().contains("locked")) {
                throw new TwoStepPageException("Auth Error: " + error, filePath, page);
            }
            if (submitted) {
                throw new InvalidParamException("Auth Error: " + (TextUtils.isEmpty(error) ? "Invalid Password" : error),
                        filePath);
            }
            throw new LoginFromPresentedException(filePath);
        }
        Timber.tag("AmazonLoginHelper").d("signed in");
        if (submitted) {
            saveLinkedAccount(loginInfo);
        }
        return new LoginResult(true, file);
    }

    /**
     * Keeps the credentials that just signed in as the user's "amazon" linked account, valid and
     * without errors.
     */
    public final void saveLinkedAccount(LoginInfo loginInfo) {
        User user = dependencyProvider.getDaoFactory().getUserDao().getUser();
        if (user == null) {
            return;
        }
        LinkedAccount account = new LinkedAccount();
        account.setProvider("amazon");
        account.setLogin(loginInfo.getLogin());
        account.setPassword(loginInfo.getPassword());
        account.setValid(true);
        account.setErrorCount(0);
        account.setError("");
        dependencyProvider.getDaoFactory().getLinkedAccountDao().saveAccount(user.getId(), account);
    }

    /**
     * The captcha picture is the image whose id matches the captcha pattern.
     */
    public final String findCaptchaImage(Document page) {
        Pattern pattern = Pattern.compile(".*auth-captcha-image.*");
        for (Element image : page.select("img[id]")) {
            if (pattern.matcher(image.id()).matches()) {
                String src = image.absUrl("src");
                return TextUtils.isEmpty(src) ? image.attr("src") : src;
            }
        }
        return null;
    }

    public final String findErrorMessage(Document page) {
        Element alert = page.selectFirst(".a-alert-content, #auth-error-message-box, .auth-error-message");
        return alert != null ? alert.text().trim() : null;
    }

    public static void addParam(StringBuilder params, String name, String value) throws UnsupportedEncodingException {
        if (params.length() > 0) {
            params.append('&');
        }
        params.append(URLEncoder.encode(name, "UTF-8")).append('=')
                .append(URLEncoder.encode(value != null ? value : "", "UTF-8"));
    }
}
