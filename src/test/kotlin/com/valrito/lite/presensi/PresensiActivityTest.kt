/*
 * Drives the presence screen under Robolectric against canned server replies and checks what it
 * shows and where it navigates. The first test loads a shift with no check-in yet and taps
 * check-in, expecting the map screen with the prepared zone data. It then opens the history from
 * the menu, runs the background location job the screen left scheduled, and reads the stored
 * position back from the session. The second test loads a day that already has a check-in and
 * expects the server's message in a dialog instead of the map.
 */
package com.valrito.lite.presensi

import android.Manifest
import android.app.job.JobScheduler
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import com.valrito.lite.cuti.later
import com.valrito.lite.cuti.laterClick
import com.valrito.lite.presensi.model.DataPreparePresence
import com.valrito.lite.service.BackgroundService
import com.valrito.lite.start.dialogText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PresensiActivityTest : ServerTest() {

    @Test
    fun presenceShowsTodaysShiftAndOpensTheCheckInMapAndTheHistory() {
        signIn()
        // Granted before setup, because setup runs create, start and resume in one call, so the
        // permissions are already held during those callbacks.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        answer("v1/home", """{"status":true,"messages":["Success"],"data":{"shift_and_presence":
            {"shift_name":"Morning","presence_in":"-","presence_out":"-"}}}""")
        // is_presence_in is false here, the case where the check-in button leads on to the map;
        // zone 7 is the id checked later on the map intent.
        answer("v1/preparePresence", """{"status":true,"messages":["You have not checked in today"],"data":{
            "date":"Wednesday, 16 December 2026","is_presence_in":false,"presence_shift_start":"08:00","presence_shift_end":"17:00",
            "presence_zone":[{"preszone_id":7,"preszone_latitude":"-6.175392","preszone_longitude":"106.827153","preszone_radius":"100"}],
            "server_time":"08:15:30","shift_id":1,"shift_name":"Morning","timezone_code":"WIB","zoom_maps":17}}""")
        val screen = Robolectric.buildActivity(PresensiActivity::class.java).setup()
        settle()
        val activity = screen.get()

        assertEquals("Wednesday, 16 December 2026", activity.findViewById<TextView>(R.id.tvDate).text.toString())
        assertEquals("Morning", activity.findViewById<TextView>(R.id.tvShiftName).text.toString())
        // With no check-in yet, the check-out button is expected to be hidden.
        assertEquals(View.GONE, activity.findViewById<Button>(R.id.btPresensiOut).visibility)
        laterClick(activity.findViewById(R.id.btPresensiIn))
        // nextStartedActivity takes the most recent started intent off Robolectric's queue, so
        // each started screen can be read only once.
        val map = shadowOf(activity).nextStartedActivity
        assertEquals(PresensiMapActivity::class.java.name, map.component!!.className)
        assertEquals("in", map.getStringExtra("type"))
        // The zone list has to survive being put into the intent as a Serializable extra.
        assertEquals(7, (map.getSerializableExtra("dataPresence") as DataPreparePresence).presenceZone!![0].preszoneId)

        later()
        shadowOf(activity).clickMenuItem(R.id.mHistory)
        assertEquals(RiwayatPresensiActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The screen is destroyed first; the job scheduled while it was alive is expected to stay
        // pending afterwards.
        screen.pause().stop().destroy()

        // The location job it scheduled stores the newest position the phone knows.
        val job = context.getSystemService(JobScheduler::class.java).getPendingJob(1)!!
        // Job id 1 must still be pending once the screen is gone, and must point at
        // BackgroundService.
        assertEquals(BackgroundService::class.java.name, job.service.className)
        val locations = context.getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // A last-known GPS fix is set rather than a live update; time = 1 gives the fix a
        // timestamp.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = -6.2; longitude = 106.8; time = 1 })
        // onStartJob is called directly with null parameters rather than through the scheduler, so
        // the service has to read the position without them.
        Robolectric.setupService(BackgroundService::class.java).onStartJob(null)
        // The session keeps the coordinates as strings, here the doubles -6.2 and 106.8 as text.
        assertEquals("-6.2" to "106.8", session.latitude to session.longitude)
    }

    @Test
    fun checkInAfterAnInPresenceShowsTheServersMessage() {
        signIn()
        answer("v1/home", """{"status":true,"messages":["Success"],"data":{"shift_and_presence":
            {"shift_name":"Morning","presence_in":"-","presence_out":"-"}}}""")
        // is_presence_in is true and the zone list is empty, so tapping check-in has to show this
        // message rather than open the map.
        answer("v1/preparePresence", """{"status":true,"messages":["You have already checked in today"],"data":{
            "date":"Wednesday, 16 December 2026","is_presence_in":true,"presence_shift_start":"08:00","presence_shift_end":"17:00",
            "presence_zone":[],"server_time":"09:00:00","shift_id":1,"shift_name":"Morning","timezone_code":"WIB","zoom_maps":17}}""")
        val screen = Robolectric.buildActivity(PresensiActivity::class.java).setup()
        settle()

        laterClick(screen.get().findViewById(R.id.btPresensiIn))
        assertEquals("You have already checked in today", dialogText(R.id.tvInfo))
        screen.pause().stop().destroy()
    }
}
