package app.amazon.login

/**
 * Holds sign-in credentials plus the optional captcha answer and two-step code.
 */
data class LoginInfo(val login: String, val password: String, val captcha: String?,
                     val twoStepCode: String?)
