/*
 * Builds and posts system notifications whose tap target is chosen by a NotificationListener. The
 * constructor gets the NotificationManager and, on Android 8.0 and later, registers a
 * high-importance channel whose id every built notification uses. showNotification asks the
 * listener for an Intent. Only when one is returned does buildNotification wrap it in a
 * PendingIntent and build the notification, which is then posted. The companion object holds a
 * shared instance slot for callers to fill.
 */
package app.notification

import timber.log.Timber
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.welsavik.R
import org.json.JSONObject

class NotificationController {
    private var notificationManager: NotificationManager? = null
    private val context: Context
    private var tag = "NotificationController"
    private val title: String
    private val smallIcon: Int
    private val listener: NotificationListener?

    val channelId = "com.welsavik.notification"


    constructor(
        context: Context,
        notificationTitle: String,
        smallIcon: Int,
        listener: NotificationListener?
    ) {
        this.context = context
        this.title = notificationTitle
        this.smallIcon = smallIcon
        this.listener = listener
        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android8.0
            val channel: NotificationChannel =
                NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH)
            channel.enableVibration(true)
            // Per NotificationChannel, the array alternates off and on durations in milliseconds,
            // starting with a pause.
            channel.vibrationPattern =
                longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            notificationManager?.createNotificationChannel(channel)
        }
    }

    private fun buildNotification(intent: Intent, messageContent: String?, messageType: Int, messageHrefs: List<JSONObject>?): Notification? {
        var notification: Notification? = null
        // A random request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT does not
        // replace the extras of an earlier notification's intent.
        val pi = PendingIntent.getActivity(context,
            (Math.random() * 100000).toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT)
        Timber.tag(tag).v("resourceHref:$messageHrefs, message $messageContent")
        try {
            Timber.tag(tag).v("build notification")
            var message = messageContent

            // Credit card information missing
            if (messageType == 1024) {
                message = context.getString(R.string.notification_credit_card_information_missing)
            }

            val builder =
                NotificationCompat.Builder(context, channelId);

            builder.setContentIntent(pi)
            builder.setContentTitle(title)
            builder.setDefaults(Notification.DEFAULT_VIBRATE or Notification.DEFAULT_SOUND)
            builder.setAutoCancel(true)
            builder.setTicker(message)
            builder.setContentText(message)
            builder.setSmallIcon(smallIcon)
            builder.setWhen(System.currentTimeMillis())
            val bigTextStyle: NotificationCompat.BigTextStyle?  = NotificationCompat.BigTextStyle()
            // Lets the expanded notification show the whole message instead of one truncated line.
            bigTextStyle?.bigText(message)
            builder.setStyle(bigTextStyle)
            notification = builder.build()
        } catch (e: Exception) {
            e.printStackTrace()

        }
        return notification
    }

    fun showNotification(message: String?, messageType: Int, messageHrefs: List<JSONObject>?) {
        var intent : Intent? = null;
        // With no listener, intent stays null and nothing is shown.
        listener?.let {
            intent  = it.onNotificationReceived(message, messageType, messageHrefs)
        }
        intent?.let {
            val notification = buildNotification(it, message, messageType, messageHrefs)
            notification?.apply {
                // Untyped messages (-1) share one fixed id
                var id = if (messageType != -1) (Math.random() * 10000).toInt() else -1
                // Other types get a random id in 0..9999, so they appear as separate
                // notifications, while a second untyped message replaces the first.
                notificationManager?.notify(id, this)
                Timber.tag(tag).v("after notify")
            }
        }
    }

    companion object {
        @JvmField
        var instance: NotificationController? = null
    }
}
