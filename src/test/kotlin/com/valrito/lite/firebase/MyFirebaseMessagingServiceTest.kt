package com.valrito.lite.firebase

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.valrito.lite.ServerTest
import com.valrito.lite.cuti.DetailCutiActivity
import com.valrito.lite.lembur.DetailLemburActivity
import com.valrito.lite.notifikasi.DetailDefaultActivity
import com.valrito.lite.persetujuan.detail.DetailPersetujuanIzinCutiActivity
import com.valrito.lite.persetujuan.detail.DetailPersetujuanLemburActivity
import com.valrito.lite.persetujuan.detail.DetailPersetujuanTukarShiftActivity
import com.valrito.lite.todo.DetailTodoActivity
import com.valrito.lite.tukarshift.DetailTukarShiftActivity
import com.valrito.lite.utils.AlarmReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest : ServerTest() {

    /**
     * A getter, so every read goes back to the current context's NotificationManager shadow;
     * cancelAll on the real manager empties what this lists.
     */
    private val notifications get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * A TASK payload with both reminder fields is expected to set newNotifTodo, post exactly one
     * notification that opens DetailTodoActivity, and schedule two alarms.
     */
    @Test
    fun aTaskPushFlagsTheTodoTabSchedulesBothRemindersAndOpensTheTask() {
        signIn()
        val push = RemoteMessage.Builder("app").setData(mapOf(
            "notification_type" to "TASK", "notification_redirect" to "task", "notification_data_id" to "41",
            "notification_title" to "New task", "notification_content" to "Quarterly report",
            "notification_is_reminder_start" to "15", "notification_reminder_start" to "2030-01-01 08:00:00",
            "notification_is_reminder_end" to "15", "notification_reminder_end" to "2030-01-02 17:00:00")).build()

        // Built and created through Robolectric so the service has run onCreate before the message
        // arrives.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(push)

        assertTrue(session.newNotifTodo!!)
        // single() fails on zero or several notifications, so receiving the push may post only the
        // task notification, not the reminders.
        val opened = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent
        assertEquals(DetailTodoActivity::class.java.name, opened.component!!.className)
        // The string id "41" from the payload must reach the activity as an int extra named
        // taskId.
        assertEquals(41, opened.getIntExtra("taskId", 0))

        // One alarm is expected for each reminder, the start and the end; each alarm's
        // PendingIntent carries the task id under AlarmReceiver.EXTRA_TASK_ID.
        val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        assertEquals(2, alarms.size)
        for (alarm in alarms) {
            val reminder = shadowOf(alarm.operation).savedIntent
            assertEquals(41, reminder.getIntExtra(AlarmReceiver.EXTRA_TASK_ID, 0))
            // Delivering each saved intent to AlarmReceiver directly makes it post its reminder
            // now instead of at the alarm time.
            AlarmReceiver().onReceive(context, reminder)
        }
        // The newest notification comes from a reminder, and its tap must open the same task under
        // taskId.
        val reminder = shadowOf(notifications.allNotifications.last().contentIntent).savedIntent
        assertEquals(41, reminder.getIntExtra("taskId", 0))
    }

    /**
     * Sends one message per redirect value, all with id "17". Request screens get the id as a
     * String extra, presence gets the title and content, and meeting gets an implicit intent.
     */
    @Test
    fun requestPushesOpenTheirDetailByIdPresenceItsTextAndAMeetingNothing() {
        signIn()
        val screens = listOf("leave_detail" to DetailCutiActivity::class.java, "leave_approve_detail" to DetailPersetujuanIzinCutiActivity::class.java,
            "overtime_detail" to DetailLemburActivity::class.java, "overtime_approve_detail" to DetailPersetujuanLemburActivity::class.java,
            "exchange_shift_detail" to DetailTukarShiftActivity::class.java, "exchange_approve_shift_detail" to DetailPersetujuanTukarShiftActivity::class.java,
            "presence" to DetailDefaultActivity::class.java, "meeting" to null)
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // One service instance handles every message, so all notifications are cancelled first and
        // single() sees only the one from this message.
        for ((redirect, screen) in screens) {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
            service.onMessageReceived(RemoteMessage.Builder("app").setData(mapOf("notification_redirect" to redirect,
                "notification_data_id" to "17", "notification_title" to "Title", "notification_content" to "Content")).build())
            val opened = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent
            // A null screen marks the meeting redirect: its tap intent has action INTENT_FILTER
            // and no component.
            if (screen == null) {
                assertEquals(redirect, "INTENT_FILTER", opened.action)
                assertNull(redirect, opened.component)
                continue
            }
            assertEquals(redirect, screen.name, opened.component!!.className)
            assertTrue(redirect, opened.getBooleanExtra("fromPush", false))
            // The extra name follows the redirect prefix: leave uses permissionId, overtime uses
            // overtimeId and exchange uses shiftExchangeId. Presence is checked by its title and
            // content joined with a slash, giving Title/Content.
            val id = when {
                redirect.startsWith("leave") -> opened.getStringExtra("permissionId")
                redirect.startsWith("overtime") -> opened.getStringExtra("overtimeId")
                redirect.startsWith("exchange") -> opened.getStringExtra("shiftExchangeId")
                else -> opened.getStringExtra("notificationTitle") + "/" + opened.getStringExtra("notificationContent")
            }
            assertEquals(redirect, if (screen == DetailDefaultActivity::class.java) "Title/Content" else "17", id)
        }
    }

    @Test
    fun nothingIsShownWhenSignedOut() {
        // No signIn here, so even a TASK payload must leave the notification list empty.
        val push = RemoteMessage.Builder("app").setData(mapOf("notification_type" to "TASK", "notification_redirect" to "other")).build()
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(push)
        assertEquals(0, notifications.allNotifications.size)
    }
}
