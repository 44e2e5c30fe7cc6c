/*
 * Lists searched images for an item. Each non-empty entry is loaded with Picasso into a 200x200
 * box, centred inside, and the row at selectedPosition gets the selected background. Each
 * clickable row gets an ImageItemClickListener for its position. ImageSelectRunnable later reads
 * the activity, db, item controller and itemId held here when a row is chosen.
 */
package app.order.details

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.welsavik.R
import com.welsavik.common.model.SearchedImage
import com.welsavik.common.ui.widget.ArrayRecyclerViewAdapter
import com.welsavik.database.SliceDB
import com.welsavik.network.controller.ItemController
import com.squareup.picasso.Picasso

class ChangeImageAdapter(context: AppCompatActivity,
                         val picasso: Picasso,
                         val db: SliceDB,
                         val itemController: ItemController) : ArrayRecyclerViewAdapter<RecyclerView.ViewHolder, SearchedImage>(context) {
    val activity: AppCompatActivity = context
    /**
     * 0 means there is no item to update. ImageSelectRunnable then skips the database write but
     * still returns the image.
     */
    var itemId: Long = 0L
    /**
     * -1 means no row is selected. ImageItemClickListener sets this field, and each bind compares
     * against it.
     */
    var selectedPosition = -1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ImageViewHolder
        val searchedImage = getItem(position) as SearchedImage;
        // Rows with an empty displayUrl are cleared: no image, plain background and no click listener.
        if (!TextUtils.isEmpty(searchedImage.displayUrl)) {
            picasso
                    .load(searchedImage.displayUrl)
                    .resize(200, 200)
                    .centerInside()
                    .into(holder.imageView, PicassoImageCallback(holder));
            if (selectedPosition == position) {
                holder.itemView.setBackgroundResource(R.drawable.bg_change_item_image_selected_item)
            } else {
                holder.itemView.setBackgroundResource(R.drawable.bg_change_item_image_item)
            }
            holder.itemView.setOnClickListener(ImageItemClickListener(this, position));
        } else {
            // Cancelling stops a pending load started for an earlier row of this recycled holder
            // from filling the view after it has been cleared.
            picasso.cancelRequest(holder.imageView)
            holder.imageView.setImageDrawable(null)
            holder.itemView.setBackgroundResource(R.drawable.bg_change_item_image_item)
            holder.itemView.setOnClickListener(null)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.change_item_image_list_item, parent, false)
        return ImageViewHolder(view)
    }

    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView = view.findViewById<View>(R.id.imageItem) as ImageView
    }
}
