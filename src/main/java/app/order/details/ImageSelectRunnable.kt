/*
 * Applies a chosen image. If the adapter's itemId is non-zero and the image url is non-empty, it
 * loads that item and passes it with the new imageUrl to the item controller. It then sets an OK
 * result carrying displayUrl. The activity finishes in every case, even for an out-of-range
 * position or a null entry, which finish with no result set here.
 */
package app.order.details

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import app.db.ShoppingApplicationDao
import com.welsavik.common.model.SearchedImage
import timber.log.Timber

class ImageSelectRunnable(private val adapter : ChangeImageAdapter,
                          private val position : Int) : Runnable {
    override fun run() {
            if (position >= 0 && position < adapter.itemCount) {
                Timber.tag("ChangeImageAdapter").v("position " + position)
                val searchedImage : SearchedImage? = adapter.getItem(position) as SearchedImage?;
                if (searchedImage != null) {
                    // The url must be non-null: this !! throws before any update or result is
                    // made.
                    Timber.tag("ChangeImageAdapter").v("image url " + searchedImage.url!!)
                    val itemId = adapter.itemId
                    if (itemId != 0L) {
                        val url = searchedImage.url!!
                        if (!TextUtils.isEmpty(url)) {
                            //update image
                            val db =  adapter.db
                            val itemDao = db.itemDao
                            val categoryDao = db.categoryDao
                            val appDao = db.applicationDao
                            val selection = (appDao as ShoppingApplicationDao)
                                    .createDefaultQuery()
                            // The item is looked up with the application DAO's default query. A
                            // null item skips the update but still returns the image.
                            val item = itemDao.getItem(itemId, categoryDao, selection);
                            if (item != null) {
                                item.imageUrl = url
                                adapter.itemController.updateItemImage(item)
                            }
                        }
                    }

                    // Hand the selected image back to the caller
                    val intent = Intent()
                    // The caller receives displayUrl, while the stored item gets url. These two
                    // values may differ.
                    intent.putExtra("key_image_url", searchedImage.displayUrl)
                    adapter.activity.setResult(Activity.RESULT_OK, intent)
                }
            }
        adapter.activity.finish()
        }

}
