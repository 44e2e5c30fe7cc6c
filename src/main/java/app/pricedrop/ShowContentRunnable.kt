/*
 * Wraps a call to the fragment's safeShowContent in a Runnable so it can run later.
 */
package app.pricedrop

internal class ShowContentRunnable(private val fragment: ContentFragment) : Runnable {

    override fun run() {
        fragment.safeShowContent()
    }
}
