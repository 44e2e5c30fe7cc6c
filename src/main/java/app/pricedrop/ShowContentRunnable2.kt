package app.pricedrop

/**
 * Once the content is loaded, mark it as visible
 */
class ShowContentRunnable2(private val presenter: TrackingPresenter) : Runnable {

    override fun run() {
        // Runs from the delayed post in TrackingPresenter.onLoadFinished, 100 ms after the adapter
        // is refilled.
        presenter.safeShowContent()
    }
}
