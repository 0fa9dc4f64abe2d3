/*
 * Robolectric test of the chat push path for room 20. Two pushes go through ChatoFirebaseService
 * on a background thread. The test checks that both rows are stored in order and that exactly one
 * notification is shown, opening ChatRoomActivity with the room attached. It then opens that
 * activity from the notification's Intent and waits until the room's stored rows and the
 * notification are both gone.
 */
package com.prineria.chato.sdk

import android.app.NotificationManager
import android.content.Context
import com.prineria.chato.sdk.app.chatroom.ChatRoomActivity
import com.prineria.chato.sdk.app.chatrooms.uimodel.ChatRoomsUiModel
import com.prineria.chato.sdk.data.DAO.Chat.NotifChat
import com.prineria.chato.sdk.module.service.Firebase.ChatoFirebaseService
import com.prineria.chato.sdk.utils.ChatoUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ChatPushTest : ChatBase() {

    /** Room's database work runs off the main thread, as a push service's does. */
    private fun kept(): List<NotifChat> {
        // The thread assigns the captured variable, and join() makes that assignment visible
        // before the function returns it.
        var rows: List<NotifChat> = emptyList()
        thread { rows = ChatoUtils.notifDB(context).db_notif().getChatNotifs("20") }.join()
        return rows
    }

    @Test
    fun aChatPushIsKeptAndNotifiedUntilItsRoomIsOpened() {
        // The service is built directly with the test context and a drawable for the notification.
        val service = ChatoFirebaseService(context, R.drawable.ic_chat_back)
        // The push payload is the text form of a Kotlin Map, which is what onMessageReceived is
        // given here.
        fun push(id: Int, text: String) = mapOf("room_id" to "20", "room_type" to "group", "room_name" to "Operations Team",
            "message_id" to id.toString(), "from_user_id" to "2", "from_username" to "Raka", "message_text" to text).toString()
        // Joining ensures both pushes are fully handled before anything is asserted.
        thread {
            service.onMessageReceived(push(5, "Hi, all"))
            service.onMessageReceived(push(6, "Meeting at 10"))
        }.join()

        // Both messages are kept, in the order they arrived.
        assertEquals(listOf("Hi, all", "Meeting at 10"), kept().map { it.message_text })
        assertEquals(6, kept()[1].message_id)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails on zero or several notifications, so the two pushes for one room must
        // share one notification.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Operations Team", shadowOf(notification).contentTitle)
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(ChatRoomActivity::class.java.name, open.component!!.className)

        // The room screen loads its messages on open, so it needs a chat sign-in and an answer for
        // the messages path.
        chatSignIn()
        chatAnswer("chat/room/messages", "[]")
        // Checks that the notification's Intent carries the room that the room screen reads.
        val room = open.getSerializableExtra("chatroom") as ChatRoomsUiModel
        assertEquals("20", room.room.room_id)
        Robolectric.buildActivity(ChatRoomActivity::class.java, open).setup()
        // Clearing happens in the background, so this polls for up to about one second, 50 × 20
        // ms, and stops sleeping once the rows are gone.
        repeat(50) { if (kept().isNotEmpty()) Thread.sleep(20) }
        assertTrue(kept().isEmpty())
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
    }
}
