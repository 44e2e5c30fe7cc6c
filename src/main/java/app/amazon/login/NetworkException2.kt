package app.amazon.login

/**
 * A ScraperException raised with a message and error file path for network failures.
 */
class NetworkException2(message: String, errorFilePath: String) :
        ScraperException(message, errorFilePath)
