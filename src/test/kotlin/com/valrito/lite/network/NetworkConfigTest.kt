/*
 * Checks the API service built by NetworkConfig. A request carries the latitude and longitude
 * stored in the session as X-Latitude and X-Longitude headers. With no active network, a call
 * fails with NoConnectionException before any request is sent.
 */
package com.valrito.lite.network

import android.content.Context
import android.net.ConnectivityManager
import com.valrito.lite.ServerTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NetworkConfigTest : ServerTest() {

    @Test
    fun requestCarriesTheStoredLocation() {
        session.latitude = "-6.2"
        session.longitude = "106.8"
        answer("v1/checkVersion", """{"status":true,"data":{"must_update":false}}""")

        // blockingFirst waits for the reply, so the request has reached the server before it is
        // read below.
        NetworkConfig.getAPIService(context)!!.checkVersion(hashMapOf("version" to "1")).blockingFirst()

        val request = request("v1/checkVersion")
        assertEquals("/v1/checkVersion?version=1", request.path)
        assertEquals("-6.2", request.getHeader("X-Latitude"))
        assertEquals("106.8", request.getHeader("X-Longitude"))
    }

    @Test
    fun offlineRequestFailsWithNoConnectionInTheChosenLanguage() {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Setting the active network info to null is what makes the call below see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        session.language = "en"

        val observer = NetworkConfig.getAPIService(context)!!.checkVersion(hashMapOf()).test()

        observer.awaitTerminalEvent()
        observer.assertError { it is NoConnectionException && it.localizedMessage == "No internet connection" }
        // A request count of 0 shows that the call failed locally, not after a server reply. The
        // message follows session.language, which is English here.
        assertEquals(0, server.requestCount)
    }
}
