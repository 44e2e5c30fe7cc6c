package app.amazon.login

/**
 * The base of the login exceptions; adds a nullable error file path to the message.
 */
abstract class ScraperException(message: String?, @JvmField val errorFilePath: String?) :
        Exception(message)
