/*
 * Passes null for both the message and the error file path to ScraperException.
 */
package app.amazon.login

class DefaultScraperException protected constructor() : ScraperException(null, null)
