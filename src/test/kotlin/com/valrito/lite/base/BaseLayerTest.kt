/*
 * Tests the base layer against a plain Application. It covers SafeClickListener's click debounce,
 * clearSession's move to login, and BaseActivity's location updates. PlainScreen is the smallest
 * BaseActivity, giving it only a theme before super.onCreate. Robolectric's clock and location
 * shadows drive time and GPS, so each outcome is checked without real waiting.
 */
package com.valrito.lite.base

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import com.valrito.lite.utils.SafeClickListener
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock

// The base layer needs no more of the app than a plain Application.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BaseLayerTest : ServerTest() {

    /** A screen with nothing but what BaseActivity gives it. */
    class PlainScreen : BaseActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate so the AppCompat activity has an AppCompat
            // theme when it builds its views.
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }
    }

    @Test
    fun safeClickDropsASecondTapWithinTheInterval() {
        var clicks = 0
        val button = View(context)
        button.setOnClickListener(SafeClickListener { clicks++ })

        // Two taps at the same clock time count once; after the clock moves 1000 ms the next tap
        // counts, so the interval is at most one second.
        button.performClick()
        button.performClick()
        assertEquals(1, clicks)

        ShadowSystemClock.advanceBy(Duration.ofMillis(1000))
        button.performClick()
        assertEquals(2, clicks)
    }

    @Test
    fun endedSessionLeavesForLoginKeepingLanguageAndDevice() {
        signIn()
        session.language = "en"
        session.deviceId = "device-1"

        // clearSession drops the token and the login flag, keeps language and device id, and
        // starts LoginActivity from the application context.
        session.clearSession(context)

        val started = shadowOf(context).nextStartedActivity
        assertEquals("com.valrito.lite.login.LoginActivity", started.component!!.className)
        assertNull(session.token)
        assertFalse(session.isLogin)
        assertEquals("en", session.language)
        assertEquals("device-1", session.deviceId)
    }

    @Test
    fun eachLocationFixIsStoredForTheRequestsAndBroadcast() {
        // Both location permissions are granted and GPS is enabled before the screen asks for
        // updates, so its location calls are allowed.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val screen = Robolectric.buildActivity(PlainScreen::class.java).setup().get()

        // The request is created before getLastLocation; the simulated fix reaches the screen once
        // the main looper idles.
        screen.createLocationRequest()
        screen.getLastLocation()
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = -6.2
            longitude = 106.8
            time = System.currentTimeMillis()
        })
        shadowOf(Looper.getMainLooper()).idle()

        // The fix is stored in the session as strings, and an INTENT_LOCATION broadcast goes out.
        assertEquals("-6.2", session.latitude)
        assertEquals("106.8", session.longitude)
        assertTrue(shadowOf(context).broadcastIntents.any { it.action == "INTENT_LOCATION" })
    }
}
