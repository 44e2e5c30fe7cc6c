package app.amazon.login

/**
 * A ScraperException raised with a message and error file path for parse failures.
 */
class ParseException2(message: String, errorFilePath: String) :
        ScraperException(message, errorFilePath)
