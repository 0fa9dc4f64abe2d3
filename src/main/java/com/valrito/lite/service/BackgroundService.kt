package com.valrito.lite.service

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import com.valrito.lite.utils.SessionManager

/**
 * Job id 1 of BaseActivity.startBackgroundTask: stores the newest known location in the session
 * and broadcasts "INTENT_LOCATION", as BaseActivity's location callback does, then finishes.
 */
class BackgroundService : JobService() {

    override fun onStartJob(params: JobParameters?): Boolean {
        val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            val location = lm.getProviders(true).mapNotNull { lm.getLastKnownLocation(it) }.maxByOrNull { it.time }
            if (location != null) {
                val sessionManager = SessionManager(this)
                sessionManager.setLatitude(location.latitude.toString())
                sessionManager.setLongitude(location.longitude.toString())
                sendBroadcast(Intent("INTENT_LOCATION"))
            }
        } catch (e: SecurityException) {
            // No location permission: the stored location stays as it is.
        }
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean = false
}
