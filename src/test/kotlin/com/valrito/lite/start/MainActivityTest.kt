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

    private fun todoItemChildren(main: MainActivity) =
        main.find<BottomNavigationView>(R.id.bottomNav).find<BottomNavigationItemView>(R.id.navTodo).childCount

    @Test
    fun theTabExtraPicksTheTabAndTheTodoBadgeFollowsTheSession() {
        signIn()
        val main = open(MainActivity::class.java, Intent(context, MainActivity::class.java).putExtra("tabMain", 1))
        assertEquals(1, main.find<NoSwipePager>(R.id.mainPager).currentItem)
        assertEquals(R.id.navCalender, main.find<BottomNavigationView>(R.id.bottomNav).selectedItemId)
        assertEquals(2, todoItemChildren(main))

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
    fun backExitsOnlyWhenPressedTwiceQuickly() {
        signIn()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        controller.get().onBackPressed()
        assertFalse(controller.get().isFinishing)
        controller.get().onBackPressed()
        assertTrue(controller.get().isFinishing)
    }
}
