/*
 * Robolectric tests of the chat room screens against the answers ChatBase serves. The view stub
 * records each presenter callback as a string in events, so a test can assert the exact order of
 * loading, hiding and result. open starts ChatRoomActivity with a room built from the group or
 * person JSON. Each test sets the server answers first, acts, inspects the recorded request, and
 * calls settle before asserting on what the answer changed.
 */
package com.prineria.chato.sdk

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.prineria.chato.sdk.app.chatroom.ChatRoomActivity
import com.prineria.chato.sdk.app.chatroom.model.ChatRoomUiModel
import com.prineria.chato.sdk.app.chatroomdetail.UserRoomDetailNewActivity
import com.prineria.chato.sdk.app.chatroomdetail.UserRoomDetailPresenter
import com.prineria.chato.sdk.app.chatroomdetail.UserRoomDetailView
import com.prineria.chato.sdk.app.chatroomdetail.model.RoomDetailUiModel
import com.prineria.chato.sdk.app.chatrooms.uimodel.ChatRoomsUiModel
import com.prineria.chato.sdk.app.grouproomdetail.GroupInfoNewActivity
import com.prineria.chato.sdk.data.DAO.RoomChat.RoomChat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatRoomTest : ChatBase() {

    /**
     * JUnit creates a new test-class instance for each test, so every test starts with an empty
     * list.
     */
    private val events = ArrayList<String>()
    private val view = object : UserRoomDetailView.View {
        // The cast fails if the presenter delivers any model other than a RoomChat.
        override fun onRequestRoomDetail(model: RoomDetailUiModel) { events.add("room " + (model as RoomChat).room_name) }
        override fun onAuthFailed(error: String?) { events.add("auth " + error) }
        override fun onErrorConnection(message: String?) { events.add("error " + message) }
        override fun onLoading() { events.add("loading") }
        override fun onHideLoading() { events.add("hidden") }
    }

    /**
     * Gson turns the room JSON into a RoomChat, wrapped the way the room list hands it over.
     */
    private fun open(room: String) = Robolectric.buildActivity(ChatRoomActivity::class.java,
        Intent().putExtra("chatroom", ChatRoomsUiModel(Gson().fromJson(room, RoomChat::class.java)))).setup().get()

    @Test
    fun theDirectoryGetsTheOneToOneRoomOfAnEmail() {
        chatSignIn()
        chatAnswer("chat/room/personal", person)
        // The presenter sends the email in the chat server's personal-room request.
        UserRoomDetailPresenter(context, view).requestRoomBirthday(email = "raka@valrito.example")
        // Checks the multipart body for a form field named email holding the address.
        assertTrue(request("chat/room/personal").body.readUtf8().contains("name=\"email\"\r\n\r\nraka@valrito.example\r\n"))
        settle()
        // Loading shows and hides before the room result arrives.
        assertEquals(listOf("loading", "hidden", "room Raka Pratama"), events)
    }

    @Test
    fun withoutTheChatSignInTheDirectoryIsToldSoAndNothingIsSent() {
        // No chat sign-in has happened in this test.
        UserRoomDetailPresenter(context, view).requestRoomBirthday("raka@valrito.example")
        // Only the auth callback is recorded, with no loading step, which shows the presenter
        // stopped before sending.
        assertEquals(listOf("auth " + context.getString(R.string.chat_not_signed_in)), events)
    }

    @Test
    fun theRoomListsItsMessagesSendsOneAndOpensTheGroupInfo() {
        chatSignIn()
        // The first load answers with a single message.
        chatAnswer("chat/room/messages", "[${msg(1, 2, "text", "Hi")}]")
        chatAnswer("chat/room/send", msg(2, 1, "text", "Hello"))
        val room = open(group)
        assertEquals("20", request("chat/room/messages").requestUrl!!.queryParameter("room_id"))
        settle()
        val list = room.findViewById<RecyclerView>(R.id.rvMessages)!!
        assertEquals(1, list.adapter!!.itemCount)

        // Swapping the answer before sending means the reload after the send returns both
        // messages.
        chatAnswer("chat/room/messages", "[${msg(1, 2, "text", "Hi")},${msg(2, 1, "text", "Hello")}]")
        room.findViewById<EditText>(R.id.etMessage)!!.setText("Hello")
        room.findViewById<TextView>(R.id.btSend)!!.performClick()
        val body = request("chat/room/send").body.readUtf8()
        // The send body carries the room id 20 and the typed text as form fields.
        assertTrue(body.contains("\r\n\r\n20\r\n") && body.contains("\r\n\r\nHello\r\n"))
        settle()
        assertEquals(2, list.adapter!!.itemCount)
        // row lays the list out first, so the second row's view exists.
        assertEquals("Hello", list.row(1).findViewById<TextView>(R.id.tvMessage)!!.text.toString())

        room.findViewById<Toolbar>(R.id.toolbar)!!.performClick()
        val info = shadowOf(room).nextStartedActivity
        assertEquals(GroupInfoNewActivity::class.java.name, info.component!!.className)
        // Compared with equals against a model holding the group's id, name, type and member count
        // 4.
        assertEquals(ChatRoomUiModel("20", 1, "Operations Team", "group", null, 4), info.getSerializableExtra("data"))
    }

    @Test
    fun aPersonsTitleOpensThePersonsDetail() {
        chatSignIn()
        chatAnswer("chat/room/messages", "[]")
        val room = open(person)
        room.findViewById<Toolbar>(R.id.toolbar)!!.performClick()
        // For a personal room, a tap on the toolbar leads to the person's detail screen instead of
        // group info.
        assertEquals(UserRoomDetailNewActivity::class.java.name, shadowOf(room).nextStartedActivity.component!!.className)
    }
}
