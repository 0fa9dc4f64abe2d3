/*
 * Starts the check-in map screen with a prepared zone, feeds it GPS positions through
 * Robolectric's location manager, and checks whether presence is allowed. start signs in, grants
 * permissions, enables GPS and builds the screen from an intent carrying the type, the zone data,
 * a time and the mock-check flag. moveTo then pushes a position and lets pending work settle. The
 * controller is kept in a field so the @After hook can tear the screen down after every test.
 */
package com.valrito.lite.presensi

import android.Manifest
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.location.Location
import android.location.LocationManager
import android.widget.Button
import android.widget.TextView
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import com.valrito.lite.cuti.form
import com.valrito.lite.cuti.laterClick
import com.valrito.lite.cuti.parts
import com.valrito.lite.presensi.model.DataPreparePresence
import com.valrito.lite.presensi.model.PresenceZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PresensiMapActivityTest : ServerTest() {

    // One zone of 100 m round a point; the positions below are about 45 m and 510 m from it.
    private val prepared = DataPreparePresence(date = "Wednesday, 16 December 2026", presenceShiftStart = "08:00",
        presenceShiftEnd = "17:00", presenceZone = listOf(PresenceZone(7, "-6.175392", "106.827153", "100")),
        serverTime = "08:00:00", shiftName = "Morning", zoomMap = 17)
    /**
     * A getter, so the system service is looked up afresh from the current test context on each
     * use.
     */
    private val locations get() = context.getSystemService(LocationManager::class.java)
    /**
     * Null until start runs; stopClock reads it to destroy the screen.
     */
    private var screen: ActivityController<PresensiMapActivity>? = null

    private fun start(checkMock: Boolean): PresensiMapActivity {
        signIn()
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Enabled before the screen is built, so GPS is on from the screen's first lifecycle
        // callbacks.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // With checkMock true the mock-location app list is fetched on start, as the last test
        // shows; time is 0L in every test here.
        val intent = Intent(context, PresensiMapActivity::class.java).putExtra("type", "in")
            .putExtra("dataPresence", prepared).putExtra("time", 0L).putExtra("checkMock", checkMock)
        screen = Robolectric.buildActivity(PresensiMapActivity::class.java, intent).setup()
        settle()
        return screen!!.get()
    }

    private fun moveTo(latitude: Double, longitude: Double) {
        // simulateLocation delivers the fix to the registered listeners, with the current clock
        // time as its timestamp.
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).also {
            it.latitude = latitude; it.longitude = longitude; it.time = System.currentTimeMillis()
        })
        settle()
    }

    @After
    fun stopClock() {
        // The ?. chain skips teardown when start never set the controller.
        screen?.pause()?.stop()?.destroy()
    }

    @Test
    fun checkInInsideAZoneIsRecordedAndLeadsToTheHistory() {
        answer("v1/presence", """{"status":true,"messages":["Checked in at 08:01 in Head office"]}""")
        val activity = start(checkMock = false)

        // About 47 m from the zone centre: 0.000392° of latitude is about 43.6 m and 0.000153° of
        // longitude about 16.9 m at this latitude, which puts it inside the 100 m radius.
        moveTo(-6.1750, 106.8270)
        val button = activity.findViewById<Button>(R.id.btPresence)
        assertTrue(button.isEnabled)
        assertEquals(activity.getString(R.string.you_re_in_the_zone), activity.findViewById<TextView>(R.id.statusPos).text.toString())
        laterClick(button)

        // The posted coordinates are the reported position, not the zone centre: -6.1750 and
        // 106.8270 appear in the form as -6.175 and 106.827.
        assertEquals(mapOf("latitude" to "-6.175", "longitude" to "106.827", "preszone_id" to "7", "presence_type" to "in"),
            request("v1/presence").form())
        settle()
        // Closing the success dialog is what leads on to the history screen.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btInfo).performClick()
        assertEquals(RiwayatPresensiActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun outsideEveryZoneTheButtonStaysOff() {
        val activity = start(checkMock = false)

        // This is 0.004608° of latitude south of the centre, roughly 512 m away, well beyond the
        // 100 m radius.
        moveTo(-6.1800, 106.8270)

        assertFalse(activity.findViewById<Button>(R.id.btPresence).isEnabled)
        assertEquals(activity.getString(R.string.hurry_up_you_are_out_of_the_presence_area),
            activity.findViewById<TextView>(R.id.statusPos).text.toString())
    }

    @Test
    fun positionsStillArriveAfterTheScreenIsPausedAndResumed() {
        val activity = start(checkMock = false)
        moveTo(-6.1800, 106.8270)
        // After a pause and a resume the screen must still receive positions, so the next fix
        // inside the zone enables the button.
        screen!!.pause().resume()

        moveTo(-6.1750, 106.8270)
        assertTrue(activity.findViewById<Button>(R.id.btPresence).isEnabled)
    }

    @Test
    fun mockLocationAppsOutsideTheWhitelistAreReportedAndBlockPresence() {
        // Only com.allowed.route is on the whitelist; com.fake.gps, also installed below, is not.
        answer("v1/mockLocationApp", """{"status":true,"messages":["Success"],"data":{"app_list":[
            {"app_name":"Route Sim","package_name":"com.allowed.route","is_white_list":true}]}}""")
        install("com.allowed.route", "Route Sim")
        install("com.fake.gps", "Fake GPS")
        val activity = start(checkMock = true)
        // With checkMock true, the app list is fetched with GET as the screen starts, before any
        // position arrives.
        assertEquals("GET", request("v1/mockLocationApp").method)

        moveTo(-6.1750, 106.8270)

        // The app that is not whitelisted is reported with POST once a position comes in, even
        // though that position is inside the zone.
        val report = request("v1/mockLocationApp")
        assertEquals("POST", report.method)
        // The multipart parts carry the platform and the label and package of the app that is not
        // whitelisted; the whitelisted app is absent.
        assertEquals(mapOf("platform" to listOf("android"), "app_name" to listOf("Fake GPS"), "package_name" to listOf("com.fake.gps")), report.parts())
        // A detected mock app keeps presence blocked, even inside the zone, and shows the fake-GPS
        // warning.
        assertFalse(activity.findViewById<Button>(R.id.btPresence).isEnabled)
        assertEquals(activity.getString(R.string.info_fake_gps), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvInfo).text.toString())
    }

    /**
     * Registers a package that requests ACCESS_MOCK_LOCATION under the given label; that label is
     * what appears as app_name in the report above.
     */
    private fun install(packageName: String, label: String) {
        shadowOf(context.packageManager).installPackage(PackageInfo().also {
            it.packageName = packageName
            it.requestedPermissions = arrayOf("android.permission.ACCESS_MOCK_LOCATION")
            it.applicationInfo = ApplicationInfo().also { app -> app.packageName = packageName; app.nonLocalizedLabel = label }
        })
    }
}
