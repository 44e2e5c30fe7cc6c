/*
 * Shows dialog_eu_resident in a dialog without a title, which its ok button closes.
 */
package app.gdpr

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView
import com.welsavik.R

class EuResidentDialog(context: Activity): Dialog(context) {

  init {
    requestWindowFeature(Window.FEATURE_NO_TITLE)

    val rect = Rect()
    val window = context.window
    window.decorView.getWindowVisibleDisplayFrame(rect)

    val layoutInflater =
      context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    val view = layoutInflater.inflate(R.layout.dialog_eu_resident, null)

    // The width comes from the activity's visible frame at construction. Example: a 1080 px frame
    // gives 842.4, truncated to a minimum width of 842 px.
    view.minimumWidth = (rect.width() * 0.78f).toInt()
    setContentView(view)

    val yes : TextView = findViewById<View>(R.id.ok) as TextView
    yes.setOnClickListener {
      dismiss()
    }

  }

}
