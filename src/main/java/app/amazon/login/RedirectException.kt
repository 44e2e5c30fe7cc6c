package app.amazon.login

import org.jsoup.nodes.Document

/**
 * A ScraperException for a redirect, built from message, path, page and extra data.
 */
class RedirectException(message: String, errorFilePath: String, document: Document,
        extraData: String?) : ScraperException(message, errorFilePath)
