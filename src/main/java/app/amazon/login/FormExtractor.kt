/*
 * Finds the sign-in and code-entry forms in a parsed jsoup page and works out the URL each form
 * submits to. It also compiles case-insensitive patterns for code-entry, text message, email and
 * email-verification prompts, plus id-based captcha patterns, once at construction. The sign-in
 * form is matched by CSS selector. The code form is found by its contents instead. getFormAction
 * falls back from the form's own action to the page base URI, and then to a fixed sign-in URL.
 */
package app.amazon.login

import android.text.TextUtils
import org.jsoup.nodes.Document
import org.jsoup.nodes.FormElement
import timber.log.Timber
import java.util.regex.Pattern

class FormExtractor {
    var enterCodePattern: Pattern? = null
        private set
    var textMessagePattern: Pattern? = null
        private set
    var emailPattern: Pattern? = null
        private set
    var verifyEmailPattern: Pattern? = null
        private set
    /**
     * Regexes meant to match captcha element ids, filled only in init.
     */
    private val captchaPatterns = ArrayList<Pattern>()

    init {
        // Each comma-separated entry must read "id:<regex>". Only entries that split into exactly
        // two parts with key "id" are kept, so "id:.*auth-captcha-image.*" yields the one pattern
        // ".*auth-captcha-image.*". A regex containing a colon splits into more parts and is
        // skipped.
        for (pattern in "id:.*auth-captcha-image.*".split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
            val spl = pattern.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (spl.size == 2 && "id" == spl[0]) {
                captchaPatterns.add(Pattern.compile(spl[1]))
            }
        }
        val pattern = ".*(enter the code.*)</p>.*"
        if (!TextUtils.isEmpty(pattern)) {
            enterCodePattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE)
        }
        val textMessagePattern = ".*(sent a code to.*)</span>.*"
        Pattern.compile(textMessagePattern, Pattern.CASE_INSENSITIVE)
        val textMessagePattern2 = ".*(as a text message - .*)</span>.*"
        this.textMessagePattern = Pattern.compile(textMessagePattern2, Pattern.CASE_INSENSITIVE)
        emailPattern = Pattern.compile(".*(in an email - .*)</span>.*", Pattern.CASE_INSENSITIVE)
        verifyEmailPattern = Pattern.compile(".*email (you a code) to verify.*",
                Pattern.CASE_INSENSITIVE)
    }

    /**
     * Returns the first match, or null when nothing matches. A match that is not a form element
     * makes the cast throw ClassCastException.
     */
    private fun selectForm(document: Document, cssQuery: String): FormElement? {
        val elements = document.select(cssQuery)
        var form: FormElement? = null
        if (elements.size > 0) {
            form = elements[0] as FormElement
        }
        return form
    }

    fun getFormAction(form: FormElement): String {
        val formAction: String
        if (form.hasAttr("action")) {
            formAction = form.absUrl("action")
        } else {
            formAction = form.baseUri()
        }
        Timber.tag("FormExtractor").d("formAction: $formAction, baseUrl ${form.baseUri()}")
        return if (TextUtils.isEmpty(formAction)) "https://www.amazon.com/ap/signin" else formAction
    }

    fun findSignInForm(doc: Document): FormElement? {
        return selectForm(doc, "form[name=signIn]")
    }

    /**
     * Scans forms in document order and returns the first holding an input with name "action" and
     * value "code", or null if none does.
     */
    fun findCodeForm(doc: Document): FormElement? {
        val forms = doc.select("form")
        for (el in forms) {
            val form = el as FormElement
            val inputs = el.getElementsByTag("input")
            for (input in inputs) {
                val inputName = input.attr("name")
                val inputValue = input.attr("value")
                if (inputName == "action" && inputValue == "code") {
                    return form
                }
            }
        }
        return null
    }
}
