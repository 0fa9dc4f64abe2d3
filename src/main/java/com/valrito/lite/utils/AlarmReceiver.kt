/*
 * Schedules exact wall-clock reminders and turns them into notifications. setReminderTask
 * registers an AlarmManager broadcast back to this receiver that carries the title, message and
 * task id as extras. onReceive reads those extras and hands them to sendReminderTaskNotification.
 * That method posts a notification on a high-importance channel, and tapping it opens
 * DetailTodoActivity for the task. On Android O and later the channel is created before each post,
 * and the channel id is shared by the channel and the builder.
 */
package com.valrito.lite.utils

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.valrito.lite.R
import com.valrito.lite.todo.DetailTodoActivity
import java.util.Calendar
import java.util.Random

class AlarmReceiver : BroadcastReceiver(){
    /**
     * Created lazily by getSessionManager and then kept for this receiver instance.
     */
    private var sessionManager: SessionManager? = null

    companion object{
        const val EXTRA_TITLE = "title"
        const val EXTRA_MESSAGE = "message"
        const val EXTRA_TASK_ID = "task_id"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent is ignored. The title and message extras must be present, and a missing
        // task id becomes 0.
        if(intent !=null){
            val title = intent.getStringExtra(EXTRA_TITLE)
            val message = intent.getStringExtra(EXTRA_MESSAGE)
            val taskID = intent.getIntExtra(EXTRA_TASK_ID, 0)

            sendReminderTaskNotification(context!!, title!!, message!!, taskID)
        }
    }

    fun getSessionManager(context: Context): SessionManager? {
        if (sessionManager == null) {
            sessionManager = SessionManager(context)
        }
        return sessionManager
    }

    fun setReminderTask(context: Context, timeMilis:Long, id:Int, title:String, msg:String, taskId: Int = id - 1){
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, AlarmReceiver::class.java)
        intent.putExtra(EXTRA_TITLE, title)
        intent.putExtra(EXTRA_MESSAGE, msg)
        // The request code is id; the task id defaults to id - 1 (a start reminder is scheduled
        // with id = task + 1), so for id 5 DetailTodoActivity gets taskId 4.
        intent.putExtra(EXTRA_TASK_ID, taskId)

        // The Calendar only round-trips timeMilis, so the alarm time is exactly the value passed
        // in.
        val calendarAlarmRepeat = Calendar.getInstance()
        calendarAlarmRepeat.timeInMillis = timeMilis
        // Intents that differ only in their extras match each other, so the request code id is
        // what keeps separate reminders apart. FLAG_ONE_SHOT lets the PendingIntent be sent only
        // once.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            id,
            intent,
            PendingIntent.FLAG_ONE_SHOT
        )

        // Fires at timeMilis, read as epoch milliseconds on the wall clock, and wakes the device
        // if it is asleep. setExact does not repeat, so each reminder needs its own call.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendarAlarmRepeat.timeInMillis, pendingIntent)
    }

    /**
     * Must match the id that setupChannels creates; on O and later a notification needs an
     * existing channel to be shown.
     */
    private val notifChannelID  = "notif_channel"
    /**
     * All reminder notifications share this group key, so they can be bundled together.
     */
    private val notifGrupID  = "grup_channel"
    fun sendReminderTaskNotification(context: Context, title: String, msg: String, taskId:Int) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A random id in 0..2999 lets each reminder post as a separate notification instead of
        // replacing the previous one.
        val notificationId = Random().nextInt(3000)
        // Channel creation runs before every post. Creating a channel that already exists does not
        // reset its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupChannels(context, notificationManager)
        }
        val clickIntent = Intent(context, DetailTodoActivity::class.java)
        clickIntent.putExtra("taskId", taskId)
        // The request code taskId gives each task its own click PendingIntent, which can open the
        // activity only once.
        val clickPendingIntent = PendingIntent.getActivity(context, taskId, clickIntent, PendingIntent.FLAG_ONE_SHOT)

        val largeIcon = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_app_space)
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val builder = NotificationCompat.Builder(context, notifChannelID)
            .setSmallIcon(R.mipmap.ic_app_space)
            .setLargeIcon(largeIcon)
            .setContentTitle(title)
            .setContentText(msg)
            .setStyle(NotificationCompat.BigTextStyle().bigText(msg))
            .setAutoCancel(true)
            .setSound(soundUri)
            .setGroup(notifGrupID)
            .setContentIntent(clickPendingIntent)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary))
        }
        notificationManager.notify(notificationId, builder.build())
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun setupChannels(context: Context, notificationManager: NotificationManager?) {
        val notifName: CharSequence = "New notification"
        val notifDesc = "Device notification"

        val notifChannel = NotificationChannel(notifChannelID, notifName, NotificationManager.IMPORTANCE_HIGH)
        notifChannel.description = notifDesc
        notifChannel.enableLights(true)
        notifChannel.lightColor = ContextCompat.getColor(context, R.color.colorPrimary)
        notifChannel.enableVibration(true)
        notificationManager?.createNotificationChannel(notifChannel)
    }
}
