package app.notification

import android.content.Intent
import org.json.JSONObject

/**
 * Turns a received push message into the Intent its notification opens; null means no notification
 * is shown.
 */
interface NotificationListener {
    fun onNotificationReceived(message: String?, type: Int, hrefs: List<JSONObject>?): Intent?
}
