/*
 * Signals a captcha page, carrying the parsed page and the captcha image URL.
 */
package app.amazon.login

import org.jsoup.nodes.Document

class CaptchaException(message: String, errorFilePath: String, @JvmField val document: Document, @JvmField val imageUrl: String) :
        ScraperException(message, errorFilePath)
