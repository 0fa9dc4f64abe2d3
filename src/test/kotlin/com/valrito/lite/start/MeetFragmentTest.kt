/*
 * Hosts the meet fragment in a bare AppCompatActivity and opens the general affairs screen,
 * checking only their toolbar titles and the meet page's empty-state text; no server answers are
 * stubbed.
 */
package com.valrito.lite.start

import androidx.appcompat.app.AppCompatActivity
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import com.valrito.lite.general.GeneralActivity
import com.valrito.lite.meet.MeetFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MeetFragmentTest : ServerTest() {

    @Test
    fun theMeetPageAndGeneralAffairsShowTheirStaticScreens() {
        val host = open(AppCompatActivity::class.java)
        // commitNow adds the fragment at once, so its toolbar and empty-state views can be read on
        // the next line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MeetFragment()).commitNow()
        assertEquals(host.getString(R.string.meet), host.text(R.id.tvToolbarTitle))
        assertEquals("Features on this page are under development", host.text(R.id.tvEmptyDesc))
        val general = open(GeneralActivity::class.java)
        assertEquals(general.getString(R.string.general_affaris), general.text(R.id.tvToolbarTitle))
    }
}
