package com.welsavik.amazon.scraper

/**
 * enum for caller
 */
enum class ScraperCaller {
    /**
     * Identifies who started a scrape: a notification or the UI.
     */
    NOTIFICATION,
    UI
}
