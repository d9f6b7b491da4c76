package notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.dalvaria.nature.photo.frame.Activity.ImagePickerActivity

/**
 * Posts push messages as notifications on the channel the start screen creates.
 */
object NotificationHelper {
    private const val CHANNEL_ID = "my_channel_01"
    private var nextId = 0

    fun showNotification(context: Context, title: String?, body: String?) {
        val intent = Intent(context, ImagePickerActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        NotificationManagerCompat.from(context).notify(nextId++, notification)
    }
}
