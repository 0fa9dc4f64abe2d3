package com.valrito.lite.firebase

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.valrito.lite.ServerTest
import com.valrito.lite.todo.DetailTodoActivity
import com.valrito.lite.utils.AlarmReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest : ServerTest() {

    private val notifications get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Test
    fun aTaskPushFlagsTheTodoTabSchedulesBothRemindersAndOpensTheTask() {
        signIn()
        val push = RemoteMessage.Builder("app").setData(mapOf(
            "notification_type" to "TASK", "notification_redirect" to "task", "notification_data_id" to "41",
            "notification_title" to "New task", "notification_content" to "Quarterly report",
            "notification_is_reminder_start" to "15", "notification_reminder_start" to "2030-01-01 08:00:00",
            "notification_is_reminder_end" to "15", "notification_reminder_end" to "2030-01-02 17:00:00")).build()

        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(push)

        assertTrue(session.newNotifTodo!!)
        val opened = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent
        assertEquals(DetailTodoActivity::class.java.name, opened.component!!.className)
        assertEquals(41, opened.getIntExtra("taskId", 0))

        val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        assertEquals(2, alarms.size)
        for (alarm in alarms) {
            val reminder = shadowOf(alarm.operation).savedIntent
            assertEquals(41, reminder.getIntExtra(AlarmReceiver.EXTRA_TASK_ID, 0))
            AlarmReceiver().onReceive(context, reminder)
        }
        val reminder = shadowOf(notifications.allNotifications.last().contentIntent).savedIntent
        assertEquals(41, reminder.getIntExtra("taskId", 0))
    }

    @Test
    fun nothingIsShownWhenSignedOut() {
        val push = RemoteMessage.Builder("app").setData(mapOf("notification_type" to "TASK", "notification_redirect" to "other")).build()
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(push)
        assertEquals(0, notifications.allNotifications.size)
    }
}
