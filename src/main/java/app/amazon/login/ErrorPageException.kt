/*
 * Carries an error page's parsed document and optional extra data with the message and path.
 */
package app.amazon.login

import org.jsoup.nodes.Document

class ErrorPageException(message: String, errorFilePath: String, @JvmField val document: Document,
        @JvmField val extraData: String?) : ScraperException(message, errorFilePath)
