/*
 * Checks where the splash screen goes after its version check. It goes to onboarding on a first
 * run, to login once the first-run flag is off, and to main once signed in. A must-update answer
 * shows the server's message and starts nothing, and a failed check still lets the user through.
 */
package com.valrito.lite.start

import android.view.View
import com.valrito.lite.MainActivity
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import com.valrito.lite.SplashActivity
import com.valrito.lite.login.LoginActivity
import com.valrito.lite.login.Welcome2Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest : ServerTest() {

    /**
     * Opens a fresh splash each call and returns the class name of the screen it started, or null
     * if it started none; the app version 1.0.0 goes out as a query parameter.
     */
    private fun splashLeadsTo(): String? {
        val splash = open(SplashActivity::class.java)
        assertEquals("/v1/checkVersion?version=1.0.0", request("v1/checkVersion").path)
        settle()
        return splash.started()?.component?.className
    }

    @Test
    fun firstRunOpensTheOnboardingThenLoginThenMain() {
        answer("v1/checkVersion", """{"status":true,"messages":["Success"],"data":{"must_update":false}}""")
        assertEquals(Welcome2Activity::class.java.name, splashLeadsTo())
        // The same stub answers each splashLeadsTo call, so only the session changes between the
        // three checks.
        session.setFirstInit(false)
        assertEquals(LoginActivity::class.java.name, splashLeadsTo())
        signIn()
        assertEquals(MainActivity::class.java.name, splashLeadsTo())
    }

    @Test
    fun anOutdatedVersionShowsTheServersMessageAndGoesNoFurther() {
        answer("v1/checkVersion", """{"status":true,"messages":["Please update the app"],"data":{"must_update":true}}""")
        val splash = open(SplashActivity::class.java)
        request("v1/checkVersion")
        settle()
        assertNull(splash.started())
        assertEquals("Please update the app", splash.text(R.id.tvMessage))
        assertEquals(View.VISIBLE, splash.find<View>(R.id.tvMessage).visibility)
    }

    @Test
    fun aFailedCheckDoesNotKeepTheUserOut() {
        // An empty body with status 503 leads to the same screen as a first run where no update is
        // required.
        answer("v1/checkVersion", "", 503)
        assertEquals(Welcome2Activity::class.java.name, splashLeadsTo())
    }
}
