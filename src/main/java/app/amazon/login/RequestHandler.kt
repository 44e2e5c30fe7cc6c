/*
 * Sends HTTPS GET and form-encoded POST requests with browser-like headers and returns the
 * response body parsed by jsoup. Every request draws its cookies from the shared CookieStore
 * singleton, and every response's Set-Cookie headers are stored back there, so session state
 * carries from one call to the next. createConnection builds the connection for both request
 * methods. postRequest and getRequest read the body as text and parse it. When the parsed page has
 * no base URI they give it the final connection URL, which lets FormExtractor.getFormAction
 * resolve relative form actions.
 */
package app.amazon.login

import android.text.TextUtils
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import timber.log.Timber
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.net.HttpCookie
import java.net.URL
import javax.net.ssl.HttpsURLConnection

class RequestHandler {

    /**
     * Prefixes each raw header value with "Set-Cookie:" so HttpCookie.parse reads it as a full
     * header. A null list does nothing. The store is touched only when at least one cookie was
     * parsed.
     */
    fun addCookies(cookies: List<String>?) {
        cookies?.let {
            val cookies = mutableListOf<HttpCookie>()
            it.forEach {
                cookies.addAll(HttpCookie.parse("Set-Cookie:$it"))
            }
            Timber.tag("RequestHandler").d("addCookiesFromResponse %s", cookies)
            if (!cookies.isEmpty()) {
                CookieStore.getInstance().addCookies(cookies)
            }
        }
    }

    fun createConnection(url: String, referrer: String?, userAgent: String?, method: String): HttpsURLConnection {
        val obj = URL(url)
        val connection = obj.openConnection() as HttpsURLConnection

        connection.instanceFollowRedirects = true
        connection.readTimeout = 10 * 1000
        connection.requestMethod = method
        connection.setRequestProperty("Host", "www.amazon.com")
        connection.setRequestProperty("User-Agent", userAgent)
        if (!TextUtils.isEmpty(referrer)) {
            connection.addRequestProperty("Referer", referrer)
        }
        Timber.tag("RequestHandler").d("createConnection, set referrer header %s ", referrer)
        connection.setRequestProperty("Accept",
                "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8")
        connection.setRequestProperty("Accept-Language", "en-US;q=0.8,en;q=0.6,uk;q=0.4")
        val cookieStore = CookieStore.getInstance()
        val cookies = cookieStore.cookies
        Timber.tag("RequestHandler").d("login request set cookies %s", cookies)
        // Each stored cookie goes out as its own Cookie header carrying only name=value, with no
        // attributes.
        for (cookie in cookies) {
            connection.addRequestProperty("Cookie", cookie.name + "=" + cookie.value)
        }
        connection.setRequestProperty("Connection", "keep-alive")
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        return connection
    }

    /**
     * postParams must already be url-encoded. Content-Length counts chars while writeBytes sends
     * the low byte of each char, so the two agree only for ASCII text.
     */
    fun postRequest(url: String, referrer: String?, userAgent: String?, postParams: String): Document {
        var wr: DataOutputStream? = null
        var `in`: BufferedReader? = null
        var connection: HttpsURLConnection? = null

        try {
            connection = createConnection(url, referrer, userAgent, "POST")
            connection.setRequestProperty("Content-Length", postParams.length.toString())

            connection.doOutput = true
            connection.doInput = true

            wr = DataOutputStream(connection.outputStream)
            wr.writeBytes(postParams)
            wr.flush()
            wr.close()
            // Reading responseCode sends the request and waits for the reply. Cookies are stored
            // before inputStream is read, and inputStream throws IOException on error statuses, so
            // those cookies are kept even then.
            val responseCode = connection.responseCode
            Timber.tag("RequestHandler").d("response code " + responseCode + " for POST " + url)
            addCookies(connection.headerFields["Set-Cookie"])
            `in` = BufferedReader(InputStreamReader(connection.inputStream))
            var inputLine: String?
            val response = StringBuilder()
            // readLine strips line endings, so the HTML is joined with no newlines between lines.
            do {
                inputLine = `in`.readLine()
                if (inputLine != null) {
                    response.append(inputLine)
                }
            } while (inputLine != null)
            `in`.close()
            Timber.tag("RequestHandler")
                    .d("connection url %s", connection.url)
            val document = Jsoup.parse(response.toString())
            val baseUri = document.baseUri()
            // Jsoup.parse on a string sets no base URI, so the final URL after redirects is used
            // instead.
            if (baseUri.isNullOrEmpty()) {
                if (connection.url != null) {
                    Timber.tag("RequestHandler").d("set document base uri to connection url")
                    document.setBaseUri(connection.url.toString())
                }
            }
            return document
        } finally {
            //dumping all the streams
            wr?.close()
            `in`?.close()
            connection?.disconnect()
        }
    }

    /**
     * GET with the stored cookies; Set-Cookie headers of the answer are stored, and the body is
     * parsed with the final URL as base URI, as in postRequest.
     */
    fun getRequest(url: String, referrer: String?, userAgent: String?): Document {
        // Unlike postRequest, this sets no Content-Length and writes no body.
        var `in`: BufferedReader? = null
        var connection: HttpsURLConnection? = null

        try {
            connection = createConnection(url, referrer, userAgent, "GET")
            connection.doInput = true
            val responseCode = connection.responseCode
            Timber.tag("RequestHandler").d("response code " + responseCode + " for GET " + url)
            addCookies(connection.headerFields["Set-Cookie"])
            `in` = BufferedReader(InputStreamReader(connection.inputStream))
            val response = StringBuilder()
            var inputLine: String? = `in`.readLine()
            while (inputLine != null) {
                response.append(inputLine)
                inputLine = `in`.readLine()
            }
            val document = Jsoup.parse(response.toString())
            if (document.baseUri().isNullOrEmpty() && connection.url != null) {
                document.setBaseUri(connection.url.toString())
            }
            return document
        } finally {
            `in`?.close()
            connection?.disconnect()
        }
    }
}
