/*
 * Shows the holder's image view when Picasso finishes loading into it, and makes it invisible
 * while keeping its layout space when loading fails.
 */
package app.order.details

import android.view.View
import com.squareup.picasso.Callback

class PicassoImageCallback(private val holder: ChangeImageAdapter.ImageViewHolder) : Callback {
    override fun onError(e: Exception?) {
        holder.imageView.visibility = View.INVISIBLE
    }

    override fun onSuccess() {
        holder.imageView.visibility = View.VISIBLE
    }

}
