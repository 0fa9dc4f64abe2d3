/*
 * Checks the main screen's tab choice, badges and back handling. An extra picks the starting tab.
 * A broadcast, or the chat server's unread counts, adds a badge view to a bottom-bar item. A
 * second back press right after the first closes the screen. A badge is read as the item view's
 * child count: 2 means no badge and 3 means one badge is attached. The chat tests stub a sign-in
 * answer and a rooms answer, and the rooms are asked for again whenever the screen resumes.
 */
package com.valrito.lite.start

import android.content.Intent
import android.os.Looper
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prineria.chato.sdk.utils.NoSwipePager
import com.valrito.lite.MainActivity
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : ServerTest() {

    /**
     * One child more than the plain item's two means a badge view has been added.
     */
    private fun todoItemChildren(main: MainActivity) =
        main.find<BottomNavigationView>(R.id.bottomNav).find<BottomNavigationItemView>(R.id.navTodo).childCount

    @Test
    fun theTabExtraPicksTheTabAndTheTodoBadgeFollowsTheSession() {
        signIn()
        // The extra value 1 opens the second page, which pairs with the Calendar item in the
        // bottom bar.
        val main = open(MainActivity::class.java, Intent(context, MainActivity::class.java).putExtra("tabMain", 1))
        assertEquals(1, main.find<NoSwipePager>(R.id.mainPager).currentItem)
        assertEquals(R.id.navCalender, main.find<BottomNavigationView>(R.id.bottomNav).selectedItemId)
        assertEquals(2, todoItemChildren(main))

        // Setting the flag alone changes nothing on screen; the broadcast with action
        // "INTENT_FILTER" makes the screen read it, and idling the main looper delivers it.
        session.newNotifTodo = true
        context.sendBroadcast(Intent("INTENT_FILTER"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, todoItemChildren(main))

        main.find<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.navTodo
        assertEquals(3, main.find<NoSwipePager>(R.id.mainPager).currentItem)
        assertFalse(session.newNotifTodo!!)
        assertEquals(2, todoItemChildren(main))
    }

    @Test
    fun theChatBadgeFollowsTheUnreadRoomsOnceTheChatSignInSucceeds() {
        signIn()
        answer("chat/auth/login", """{"success":true,"message":"success","result":{"user_id":1,"name":"Dina","access_token":"chat-token"}}""")
        // Builds the same room with a chosen unread count, so it can be served first unread and
        // then read.
        val rooms = { unread: Int -> """{"success":true,"message":"success","result":[{"room_id":"20","room_name":"Team","unread_count":$unread}]}""" }
        answer("chat/rooms", rooms(2))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val chatItem = controller.get().find<BottomNavigationView>(R.id.bottomNav).find<BottomNavigationItemView>(R.id.navChat)
        // The chat sign-in is sent as multipart form data, with the session token in a part named
        // token.
        assertTrue(request("chat/auth/login").body.readUtf8().contains("name=\"token\"\r\n\r\ntest-token\r\n"))
        settle()
        // The rooms call carries the access token from the chat sign-in answer as a bearer header,
        // so it can only follow that answer.
        assertEquals("Bearer chat-token", request("chat/rooms").getHeader("Authorization"))
        settle()
        assertEquals(3, chatItem.childCount)

        // Back from a room whose messages were read: the tab asks again and the badge goes.
        answer("chat/rooms", rooms(0))
        // Pausing and resuming sends a new rooms request; its zero count removes the badge.
        controller.pause().resume()
        request("chat/rooms")
        settle()
        assertEquals(2, chatItem.childCount)
    }

    @Test
    fun aRecreatedScreenKeepsTheChatBadgeAndBack() {
        signIn()
        answer("chat/auth/login", """{"success":true,"message":"success","result":{"user_id":1,"name":"Dina","access_token":"chat-token"}}""")
        answer("chat/rooms", """{"success":true,"message":"success","result":[{"room_id":"20","room_name":"Team","unread_count":2}]}""")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        // Recreation builds a new activity instance, so the badge must be rebuilt from the server
        // answers, and back must still not finish on one press.
        controller.recreate()
        settle()
        val main = controller.get()
        assertEquals(3, main.find<BottomNavigationView>(R.id.bottomNav).find<BottomNavigationItemView>(R.id.navChat).childCount)
        main.onBackPressed()
        assertFalse(main.isFinishing)
    }

    @Test
    fun backExitsOnlyWhenPressedTwiceQuickly() {
        signIn()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Lets two seconds of main-looper time pass after setup; then the first press alone leaves
        // the screen open and a second with no time between finishes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        controller.get().onBackPressed()
        assertFalse(controller.get().isFinishing)
        controller.get().onBackPressed()
        assertTrue(controller.get().isFinishing)
    }
}
