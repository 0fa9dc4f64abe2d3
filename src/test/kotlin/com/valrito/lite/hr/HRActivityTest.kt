/*
 * Opens HRActivity signed in and taps each entry of its menu list in order. Each tap must start
 * its own screen: leave, overtime and shift-exchange requests, payslips, team hours and approvals.
 */
package com.valrito.lite.hr

import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import com.valrito.lite.cuti.PengajuanCutiActivity
import com.valrito.lite.jamkerjatim.JamKerjaTimActivity
import com.valrito.lite.lembur.PengajuanLemburActivity
import com.valrito.lite.persetujuan.PersetujuanActivity
import com.valrito.lite.slipgaji.SlipGajiActivity
import com.valrito.lite.start.find
import com.valrito.lite.start.open
import com.valrito.lite.start.started
import com.valrito.lite.start.tap
import com.valrito.lite.tukarshift.PengajuanTukarShiftActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HRActivityTest : ServerTest() {

    @Test
    fun theMenuOpensTheRequestsPayslipsTeamHoursAndApprovals() {
        signIn()
        val hr = open(HRActivity::class.java)
        val menu = hr.find<RecyclerView>(R.id.rvHR)
        // Measure and layout make the RecyclerView bind rows, so view holders exist for all six
        // positions.
        menu.measure(0, 0); menu.layout(0, 0, 1000, 1000)
        val screens = listOf(PengajuanCutiActivity::class.java, PengajuanLemburActivity::class.java,
            PengajuanTukarShiftActivity::class.java, SlipGajiActivity::class.java, JamKerjaTimActivity::class.java,
            PersetujuanActivity::class.java)
        // Counted first, so adding or removing an entry fails here before any tap is matched
        // against the wrong screen.
        assertEquals(screens.size, menu.adapter!!.itemCount)
        for ((position, screen) in screens.withIndex()) {
            tap(menu.findViewHolderForAdapterPosition(position)!!.itemView)
            // Checked right after each tap, so the intent read is the one that tap started.
            assertEquals(screen.name, hr.started()!!.component!!.className)
        }
    }
}
