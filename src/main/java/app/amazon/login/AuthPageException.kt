package app.amazon.login

import org.jsoup.nodes.Document

/**
 * Keeps the parsed page, whose code form takes the next code.
 */
class AuthPageException(message: String, errorFilePath: String, @JvmField val document: Document) :
        ScraperException(message, errorFilePath)
