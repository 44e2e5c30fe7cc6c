/*
 * Records the tapped row as the adapter's selection, then posts an ImageSelectRunnable for that
 * row to the activity's UI thread.
 */
package app.order.details

import android.view.View

class ImageItemClickListener(private val adapter : ChangeImageAdapter,
                             private val position : Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.selectedPosition = position
        adapter.activity.runOnUiThread(ImageSelectRunnable(adapter, position))
    }
}
