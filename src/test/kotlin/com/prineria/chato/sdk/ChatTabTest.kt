/*
 * Drives the chat tab fragment inside a bare host activity that implements ChatPageView, and
 * checks the room list it loads, its search, long-press selection, opening a room and the badge
 * calls it makes on the host. Each test signs in and queues a rooms answer. It then adds the
 * fragment with commitNow and calls refreshChat. It waits for the recorded request and settles
 * before reading the RecyclerView. The host keeps the last badge call in a nullable field, so a
 * test can tell a hidden badge from a host that was never told.
 */
package com.prineria.chato.sdk

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.prineria.chato.sdk.app.chatroom.ChatRoomActivity
import com.prineria.chato.sdk.app.chatrooms.uimodel.ChatRoomsUiModel
import com.prineria.chato.sdk.app.main.ChatPageView
import com.prineria.chato.sdk.app.main.ChatoFragmentNew
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A host of the chat tab, as MainActivity is one. */
class ChatHost : AppCompatActivity(), ChatPageView {
    /**
     * Null until the tab calls either callback; true after onShowBadgeChat and false after
     * onHideBadgeChat.
     */
    var badge: Boolean? = null
    override fun onShowBadgeChat() { badge = true }
    override fun onHideBadgeChat() { badge = false }
}

@RunWith(RobolectricTestRunner::class)
class ChatTabTest : ChatBase() {

    @Test
    fun theTabListsTheRoomsSearchesSelectsAndOpensOne() {
        chatSignIn()
        chatAnswer("chat/rooms", "[$group,$person]")
        val host = Robolectric.buildActivity(ChatHost::class.java).setup().get()
        val tab = ChatoFragmentNew(host)
        // commitNow attaches the fragment synchronously, so requireView() works straight after it
        // and refreshChat has views to fill.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        tab.refreshChat()
        // Blocks until the rooms request is recorded; the checks pin the bearer token of the
        // signed-in session and the user id 1 in the query.
        val sent = request("chat/rooms")
        assertEquals("Bearer chat-token", sent.getHeader("Authorization"))
        assertEquals("1", sent.requestUrl!!.queryParameter("user_id"))
        settle()
        val list = tab.requireView().findViewById<RecyclerView>(R.id.rvRooms)!!
        // With the group and the person room answered, both rows show and the host is told to show
        // the badge; the second test answers only the person room and sees it hidden.
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(true, host.badge)

        tab.requireView().findViewById<View>(R.id.tvSearch)!!.performClick()
        assertTrue(tab.isSearchShow)
        tab.requireView().findViewById<EditText>(R.id.etSearch)!!.setText("raka")
        // setText alone filters the list: of the two rooms only one matches "raka".
        assertEquals(1, list.adapter!!.itemCount)
        // Closing the top bar also clears the filter, so both rooms come back.
        tab.showOrHideTopView(true, false)
        assertFalse(tab.isSearchShow)
        assertEquals(2, list.adapter!!.itemCount)

        // A long press starts selection: one row is selected, and the top bar, which the fragment
        // reports through isSearchShow, opens.
        list.row(1).performLongClick()
        assertEquals(1, tab.selectCount)
        assertTrue(tab.isSearchShow)
        // MainActivity's back button while the selection shows
        tab.selectCount = 0
        // Resetting selectCount before showOrHideTopView follows that back path; afterwards the
        // long-pressed row must no longer be activated.
        tab.showOrHideTopView(true, false)
        assertFalse(list.row(1).isActivated)

        // A plain tap with no selection active starts ChatRoomActivity with the room as the
        // serializable "chatroom" extra; row 0 is room 20.
        list.row(0).performClick()
        val opened = shadowOf(host).nextStartedActivity
        assertEquals(ChatRoomActivity::class.java.name, opened.component!!.className)
        assertEquals("20", (opened.getSerializableExtra("chatroom") as ChatRoomsUiModel).room.room_id)
    }

    @Test
    fun theBadgeGoesWhenNoRoomHasUnreadMessages() {
        chatSignIn()
        chatAnswer("chat/rooms", "[$person]")
        val host = Robolectric.buildActivity(ChatHost::class.java).setup().get()
        val tab = ChatoFragmentNew(host)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        // Only the person room is answered, so after settling the host holds false rather than
        // null.
        tab.refreshChat()
        request("chat/rooms")
        settle()
        assertEquals(false, host.badge)
    }
}
