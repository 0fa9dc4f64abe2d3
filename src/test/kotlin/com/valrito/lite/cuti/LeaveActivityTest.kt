/*
 * Covers the leave overview with its tabs and the ongoing-leave list. Each test signs in, sets
 * replies for the home, own-leave and colleague endpoints, then builds the activity and settles so
 * the replies reach the adapters. Rows are read only after the list has been measured and laid
 * out, because a RecyclerView that has not been laid out has no child views. The ongoing-leave
 * screen reuses the own-leave reply and picks a section by its type extra.
 */
package com.valrito.lite.cuti

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LeaveActivityTest : ServerTest() {

    /**
     * There is one entry today and two upcoming ones. The upcoming entries carry ids 12 and 13,
     * which the last test uses to check the clicked row.
     */
    private val myLeave = """{"status":true,"messages":["OK"],"data":{"list_today":[
        {"permission_id":"11","permission_type":"Annual leave","permission_reason":"Family trip","date":"16 Dec 2026","permission_status":3}],
        "list_soon":[{"permission_id":"12","permission_type":"Sick leave","permission_reason":"Check-up","date":"20 Dec 2026","permission_status":1},
        {"permission_id":"13","permission_type":"Annual leave","permission_reason":"Wedding","date":"28 Dec 2026","permission_status":1}]}}"""

    @Test
    fun tabsShowOwnLeaveWithQuotaAndColleaguesOnLeave() {
        signIn()
        answer("v1/home", """{"status":true,"messages":["OK"],"data":{"leave_quota":{"quota":12,"used":5}}}""")
        answer("v1/getLeaveRunningEmployee", myLeave)
        answer("v1/getLeaveRunning", """{"status":true,"messages":["OK"],"data":{"list_today":[
            {"permission_id":"21","permission_type":"Annual leave","date":"16 Dec 2026","employee":{"name":"Rina Putri","unit":"Finance","emp_gender":"P"}}],"list_soon":[]}}""")

        val activity = Robolectric.buildActivity(LeaveActivity::class.java).setup().get()
        settle()

        // The counter shows what is left over the quota: 12 minus the 5 used gives 7, shown as
        // 7/12.
        assertEquals("7/12", activity.findViewById<TextView>(R.id.tvCuti).text.toString())
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.rvToday).adapter!!.itemCount)
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.rvSoon).adapter!!.itemCount)
        val colleagues = activity.findViewById<RecyclerView>(R.id.rvKayawanCuti)
        // Measuring with zero specs and laying out a large box makes the list bind its first row,
        // so getChildAt(0) is not null.
        colleagues.measure(0, 0); colleagues.layout(0, 0, 1000, 2000)
        assertEquals("Rina Putri", colleagues.getChildAt(0).findViewById<TextView>(R.id.tvNama).text.toString())
    }

    @Test
    fun tabApproveExtraOpensThatTab() {
        signIn()
        val intent = Intent(context, LeaveActivity::class.java).putExtra("tabApprove", 2)

        val activity = Robolectric.buildActivity(LeaveActivity::class.java, intent).setup().get()

        // No replies are set and nothing is settled, because the tab index from the extra is
        // applied as soon as setup returns.
        assertEquals(2, activity.findViewById<ViewPager>(R.id.vpLeave).currentItem)
    }

    @Test
    fun ongoingLeaveListsTheChosenKindAndOpensADetail() {
        signIn()
        answer("v1/getLeaveRunningEmployee", myLeave)
        // Type 2 selects the upcoming section, which is why two rows show and the second row
        // carries id 13.
        val intent = Intent(context, CutiJalanActivity::class.java).putExtra("type", 2).putExtra("title", "In process")

        val activity = Robolectric.buildActivity(CutiJalanActivity::class.java, intent).setup().get()
        settle()
        val list = activity.findViewById<RecyclerView>(R.id.rvCutiJalan)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals(2, list.adapter!!.itemCount)
        laterClick(list.getChildAt(1))

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(DetailCutiActivity::class.java.name, started.component!!.className)
        assertEquals("13", started.getStringExtra("permissionId"))
    }
}
