package app.amazon.login

/**
 * An internal class with no members, no body and no constructor parameters.
 */
internal class ScraperConstants
