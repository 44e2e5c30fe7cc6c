package app.amazon.login

/**
 * A ScraperException whose message is fixed; only the error file path varies.
 */
class LoginFromPresentedException(errorFilePath: String) :
        ScraperException("Auth Error: Login From Presented", errorFilePath)
