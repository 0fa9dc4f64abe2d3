package com.valrito.lite.hr

import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import com.valrito.lite.cuti.PengajuanCutiActivity
import com.valrito.lite.persetujuan.PersetujuanActivity
import com.valrito.lite.start.find
import com.valrito.lite.start.open
import com.valrito.lite.start.started
import com.valrito.lite.start.tap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HRActivityTest : ServerTest() {

    @Test
    fun theMenuOpensLeaveAndApproval() {
        signIn()
        val hr = open(HRActivity::class.java)
        val menu = hr.find<RecyclerView>(R.id.rvHR)
        menu.measure(0, 0); menu.layout(0, 0, 1000, 1000)
        val count = menu.adapter!!.itemCount
        tap(menu.findViewHolderForAdapterPosition(0)!!.itemView)
        assertEquals(PengajuanCutiActivity::class.java.name, hr.started()!!.component!!.className)
        tap(menu.findViewHolderForAdapterPosition(count - 1)!!.itemView)
        assertEquals(PersetujuanActivity::class.java.name, hr.started()!!.component!!.className)
    }
}
