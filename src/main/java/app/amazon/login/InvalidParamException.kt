package app.amazon.login

/**
 * A ScraperException raised with a message and path for an invalid parameter.
 */
class InvalidParamException(message: String, errorFilePath: String) :
        ScraperException(message, errorFilePath)
