package app.amazon.login

/**
 * A ScraperException whose message is fixed; only the error file path varies.
 */
class UnknownAuthException(errorFilePath: String) :
        ScraperException("Auth Error: Unknown", errorFilePath)
