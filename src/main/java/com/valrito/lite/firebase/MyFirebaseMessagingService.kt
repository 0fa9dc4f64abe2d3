package com.valrito.lite.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.valrito.lite.MainActivity
import com.valrito.lite.R
import com.valrito.lite.content.ContentDetailActivity
import com.valrito.lite.cuti.DetailCutiActivity
import com.valrito.lite.lembur.DetailLemburActivity
import com.valrito.lite.notifikasi.DetailDefaultActivity
import com.valrito.lite.persetujuan.detail.DetailPersetujuanIzinCutiActivity
import com.valrito.lite.persetujuan.detail.DetailPersetujuanLemburActivity
import com.valrito.lite.persetujuan.detail.DetailPersetujuanTukarShiftActivity
import com.valrito.lite.todo.DetailTodoActivity
import com.valrito.lite.tukarshift.DetailTukarShiftActivity
import com.valrito.lite.utils.AlarmReceiver
import com.valrito.lite.utils.DateFormatUtil
import com.valrito.lite.utils.SessionManager
import com.prineria.chato.sdk.module.service.Firebase.ChatoFirebaseService
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.Locale
import java.util.Random

class MyFirebaseMessagingService : FirebaseMessagingService() {


    /**
     * Built on first access and kept for the life of the service.
     */
    private var sessionManagerValue: SessionManager? = null
    val sessionManager: SessionManager?
        get() {
            if (sessionManagerValue == null) {
                sessionManagerValue = SessionManager(this)
            }
            return sessionManagerValue
        }
    var chatoService: ChatoFirebaseService? = ChatoFirebaseService(this, R.drawable.ic_logo_space)
    private val notifChannelID = "notif_channel"
    private val notifGrupID = "grup_channel"

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.e("Notif", "data notif " + remoteMessage.data)
        Log.e("Notif", "data notif " + remoteMessage.notification)
        // Nothing is handled while logged out, chat included; sessionManager is never null because
        // the getter creates it.
        if (sessionManager!!.isLogin()){
            // Redirects that don't replace this keep a broadcast intent as the tap target of the
            // notification.
            var intent = Intent("INTENT_FILTER")


            // Matches "room" anywhere in the map's text, keys or values; such pushes go to the
            // chat service and build no notification here.
            if (remoteMessage.data.toString().contains("room")){
                chatoService!!.onMessageReceived(remoteMessage.data.toString())
                sessionManager!!.setNewNotifChat(true)
                this.sendBroadcast(intent)
            }else{
                // These flags are set before the redirect is read; other types set no flag but
                // still show a notification.
                when (remoteMessage.data["notification_type"]) {
                    "MEETING" -> {
                        sessionManager!!.setNewNotifMeeting(true)
                        this.sendBroadcast(intent)
                    }
                    "TASK" -> {
                        sessionManager!!.setNewNotifTodo(true)
                        this.sendBroadcast(intent)
                    }
                }

                // Lowercased with Locale.ROOT so "TASK" and "Task" match on any device locale.
                when (remoteMessage.data["notification_redirect"]?.toLowerCase(Locale.ROOT)) {
                    "task" -> {
                        val id = remoteMessage.data["notification_data_id"]!!
                        val title = remoteMessage.data["notification_title"]!!
                        val message = remoteMessage.data["notification_content"]!!

                        var reminderStart = ""
                        var reminderStartMins = 0
                        // This field holds the reminder minutes; the alarm is set only when it
                        // parses to a value above 0.
                        if (remoteMessage.data["notification_is_reminder_start"].isNullOrEmpty().not()) {
                            reminderStart = remoteMessage.data["notification_reminder_start"]!!
                            reminderStartMins =
                                remoteMessage.data["notification_is_reminder_start"]!!.toInt()
                        }

                        var reminderEnd = ""
                        var reminderEndMins = 0
                        if (remoteMessage.data["notification_is_reminder_end"].isNullOrEmpty().not()) {
                            reminderEnd = remoteMessage.data["notification_reminder_end"]!!
                            reminderEndMins =
                                remoteMessage.data["notification_is_reminder_end"]!!.toInt()
                        }

                        // An id of "" or "0" means no single task, so tab 3 of the main screen
                        // opens instead.
                        if (id != "" && id != "0") {
                            intent = Intent(this, DetailTodoActivity::class.java)
                            intent.putExtra("taskId", id.toInt())

                        } else {
                            intent = Intent(this, MainActivity::class.java)
                            intent.putExtra("tabMain", 3)
                        }

                        if (reminderStartMins > 0 && id != "") {
                            // Request codes keep one task's two alarms apart: task 41 uses 42 for
                            // start and -42 for end.
                            val requestCode = id.toInt() + 1
                            val title_start = resources.getString(R.string.notif_title_start)
                            setReminderTask(
                                reminderStart,
                                requestCode,
                                title_start,
                                message
                            )
                        }

                        if (reminderEndMins > 0 && id != "") {
                            val requestCode = -(id.toInt() + 1)
                            val title_end = resources.getString(R.string.notif_title_end)
                            setReminderTask(
                                reminderEnd,
                                requestCode,
                                title_end,
                                message,
                                id.toInt()
                            )
                        }

                    }
                    "task_comment", "task comment" -> {
                        val id = remoteMessage.data["notification_data_id"]!!
                        if (id != "" && id != "0") {
                            intent = Intent(this, DetailTodoActivity::class.java)
                            intent.putExtra("taskId", id.toInt())
                        } else {
                            intent = Intent(this, MainActivity::class.java)
                            intent.putExtra("tabMain", 3)
                        }
                    }
                    // These open the same screens with the same ids as the notification list, marked fromPush;
                    // "meeting" keeps the broadcast intent, as the list opens nothing for it.
                    "presence" -> {
                        intent = defaultDetail(remoteMessage)
                    }
                    "overtime_detail", "overtime_approve_detail" -> {
                        intent = detail(remoteMessage, "overtimeId", DetailLemburActivity::class.java, DetailPersetujuanLemburActivity::class.java)
                    }
                    "leave_detail", "leave_approve_detail" -> {
                        intent = detail(remoteMessage, "permissionId", DetailCutiActivity::class.java, DetailPersetujuanIzinCutiActivity::class.java)
                    }
                    "exchange_shift_detail", "exchange_approve_shift_detail" -> {
                        intent = detail(remoteMessage, "shiftExchangeId", DetailTukarShiftActivity::class.java, DetailPersetujuanTukarShiftActivity::class.java)
                    }
                    "meeting" -> {
                    }
                    "content_detail" -> {
                        intent = Intent(this, ContentDetailActivity::class.java)
                        intent.putExtra("fromPush", true)
                        intent.putExtra("notification_id", remoteMessage.data["notification_id"]!!)
                        intent.putExtra("contentId", remoteMessage.data["notification_data_id"]!!.toInt())
                        // A content_detail push must carry notification_type, or the !! throws.
                        when (remoteMessage.data["notification_type"]!!.toLowerCase(Locale.ROOT)) {
                            "berita" -> intent.putExtra("title", "berita")
                            "pengumuman" -> intent.putExtra("title", "pengumuman")
                            "meeting" -> intent.putExtra("title", getString(R.string.meet))
                            "task" -> intent.putExtra("title", getString(R.string.to_do))
                            "policy" -> intent.putExtra("title", getString(R.string.policy))
                            else -> intent.putExtra("title", getString(R.string.notification))
                        }
                    }
                    else -> intent = Intent(this, MainActivity::class.java)
                }

                val notificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Random id in 0..2999, so pushes normally stack instead of replacing each other.
                val notificationId = Random().nextInt(3000)

                /*
              Apps targeting SDK 26 or above (Android O) must implement notification channels and add its notifications
              to at least one of them. Therefore, confirm if version is Oreo or higher, then setup notification channel
             */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    setupChannels(notificationManager)
                }

                // A changing request code keeps each PendingIntent distinct, so a newer push
                // doesn't reuse an older one's extras.
                val contentIntent = PendingIntent.getActivity(
                    this, System.currentTimeMillis().hashCode(), intent,
                    PendingIntent.FLAG_IMMUTABLE
                )

                val largeIcon =
                    BitmapFactory.decodeResource(this.resources, R.mipmap.ic_app_space)

                val notificationSoundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

                val notificationBuilder =
                    NotificationCompat.Builder(this, notifChannelID)
                        .setSmallIcon(R.mipmap.ic_app_space)
                        .setLargeIcon(largeIcon)
                        .setContentTitle(remoteMessage.data["notification_title"])
                        .setContentText(remoteMessage.data["notification_content"])
                        .setStyle(NotificationCompat.BigTextStyle().bigText(remoteMessage.data["notification_content"]))
                        .setAutoCancel(true)
                        .setSound(notificationSoundURI)
                        .setGroup(notifGrupID)
                        .setContentIntent(contentIntent)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notificationBuilder.setColor(ContextCompat.getColor(
                        this,
                        R.color.colorPrimary
                    ))
                }

                notificationManager.notify(notificationId, notificationBuilder.build())
            }
        }

    }

    /**
     * The request's own detail, or its approval detail for an "..._approve_..." redirect, by the
     * pushed id. With fromPush, back opens a screen (the history, MainActivity or the approvals),
     * as there is none below it.
     */
    private fun detail(remoteMessage: RemoteMessage, idExtra: String, own: Class<*>, approval: Class<*>): Intent {
        val approve = remoteMessage.data["notification_redirect"]!!.contains("approve", true)
        return Intent(this, if (approve) approval else own).putExtra("fromPush", true)
            .putExtra(idExtra, remoteMessage.data["notification_data_id"])
    }

    private fun defaultDetail(remoteMessage: RemoteMessage) = Intent(this, DetailDefaultActivity::class.java)
        .putExtra("fromPush", true)
        .putExtra("notificationTitle", remoteMessage.data["notification_title"])
        .putExtra("notificationContent", remoteMessage.data["notification_content"])

    /**
     * Expects "yyyy-MM-dd HH:mm:ss"; a 25-character message becomes its first 20 characters plus
     * "...", 23 in all.
     */
    private fun setReminderTask(dateTime: String, id: Int, title: String, msg: String, taskId: Int = id - 1){
        val timeInMillis = DateFormatUtil.stringToLong(dateTime, "yyyy-MM-dd HH:mm:ss")!!

        var message = msg
        if (msg.length > 20) {
            message = message.substring(0,20) + "..."
        }
        val alarmReceiver = AlarmReceiver()
        alarmReceiver.setReminderTask(this, timeInMillis, id,title, message, taskId)
    }

    /**
     * Creating a channel that already exists doesn't change its importance, so later edits here
     * don't reach installed devices.
     */
    private fun setupChannels(notificationManager: NotificationManager?) {
        val adminChannelName = "New notification"
        val adminChannelDescription = "Device notification"

        val adminChannel: NotificationChannel
        adminChannel =
            NotificationChannel(notifChannelID, adminChannelName, NotificationManager.IMPORTANCE_HIGH)
        adminChannel.description = adminChannelDescription
        adminChannel.enableLights(true)
        adminChannel.lightColor =
            ContextCompat.getColor(this, R.color.colorPrimary)
        adminChannel.enableVibration(true)

        notificationManager?.createNotificationChannel(adminChannel)
    }

}
