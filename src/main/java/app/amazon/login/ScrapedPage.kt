package app.amazon.login

import org.jsoup.nodes.Document

/**
 * Bundles a parsed page, its raw HTML and the error file path.
 */
class ScrapedPage(val document: Document, val html: String, val errorFilePath: String)
