package app.amazon.login

import org.jsoup.nodes.Document

/**
 * A ScraperException for a maintenance page, built from message, path and page.
 */
class MaintenanceException(message: String, errorFilePath: String, document: Document) :
        ScraperException(message, errorFilePath)
