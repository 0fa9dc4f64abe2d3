/*
 * Tests the paged employee directory: paging, search, sort tabs, the filter sheets and the filter
 * screen. Top-level builders make reply JSON for one employee and for a page, and
 * directoryScreen() signs in and sets the unit and position lists before building the activity.
 * DirectoryDetailTest reuses all of these helpers. Lists are read through row() and names(), which
 * lay the RecyclerView out so its view holders exist. Filter choices reach the list either from
 * the sheet on this screen or from a filter screen that keeps its choice in the session.
 */
package com.valrito.lite.direktori

import android.app.Activity
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import com.valrito.lite.cuti.later
import com.valrito.lite.cuti.layOut
import com.valrito.lite.cuti.query
import com.valrito.lite.start.find
import com.valrito.lite.start.open
import com.valrito.lite.start.tap
import com.valrito.lite.start.text
import com.valrito.lite.utils.filter.DataPickerFragment
import com.valrito.lite.utils.filter.FilterPickerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLooper

/** The directory's answers and rows, shared with DirectoryDetailTest. */
fun emp(id: Int, name: String, unit: String = "Finance", position: String = "Staff") =
    """{"id":$id,"name":"$name","nick_name":"${name.substringBefore(' ')}","emp_gender":"P","email":"${name.substringBefore(' ').lowercase()}@valrito.example",""" +
        """"unit":"$unit","position":"$position","photo":"","area_name":"Jakarta","emp_phone":"0","emp_birth_date_str":"12 April 1996"}"""

/**
 * total is given apart from rows, so a reply can report more rows than it holds. The paging test
 * uses 12 against 10 rows, so one more page is due.
 */
fun page(total: Int, rows: List<String>, message: String = "Success") =
    """{"status":true,"messages":["$message"],"data":{"total":$total,"employees":[${rows.joinToString(",")}]}}"""

fun ServerTest.directory(): DirectoryActivity = directoryScreen().get()

/**
 * Unit and position replies are set before setup because the filter sheet and the filter screen
 * list them. Units have ids 3 and 7, and positions have ids 4 and 9.
 */
fun ServerTest.directoryScreen(): ActivityController<DirectoryActivity> {
    signIn()
    answer("v1/getRefUnit", """{"status":true,"data":[{"unit_id":"3","unit_name":"Finance"},{"unit_id":"7","unit_name":"Human Resources"}]}""")
    answer("v1/getRefPosition", """{"status":true,"data":[{"position_id":"4","position_name":"Staff"},{"position_id":"9","position_name":"Supervisor"}]}""")
    return Robolectric.buildActivity(DirectoryActivity::class.java).setup()
}

/**
 * The fixed layout runs on every call so the holder for the asked position is bound. A position
 * that is not laid out gives null and fails on the !!.
 */
fun RecyclerView.row(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/**
 * Reads every row's name in adapter order, laying the list out again for each row.
 */
fun RecyclerView.names() = (0 until adapter!!.itemCount).map { row(it).find<TextView>(R.id.tvNama).text.toString() }

@RunWith(RobolectricTestRunner::class)
class DirectoryTest : ServerTest() {

    @Suppress("UNCHECKED_CAST")
    private fun scrolledToTheEnd(screen: Activity, list: RecyclerView) {
        // Laying out the whole screen first places the list's rows before the listeners check
        // them.
        screen.layOut()
        // The scroll listeners are held in a private field, so reflection reads it and each
        // listener is told that scrolling stopped. Walking a copy lets a listener change the list
        // of listeners during the loop.
        val listeners = RecyclerView::class.java.getDeclaredField("mScrollListeners").apply { isAccessible = true }.get(list)
        (listeners as List<RecyclerView.OnScrollListener>).toList().forEach { it.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE) }
        settle()
    }

    private inline fun <reified T> FragmentActivity.sheet(): T {
        // Idling commits the pending fragment transaction, so the sheet that was just opened is
        // the last fragment of its type.
        ShadowLooper.idleMainLooper()
        return supportFragmentManager.fragments.filterIsInstance<T>().last()
    }

    @Test
    fun theListPagesOnAndASearchAsksForTheKeyword() {
        answer("v1/getAllEmployee", page(12, (1..10).map { emp(it, "Employee $it") }))
        val screen = directory()
        // The first load asks for offset 0 and limit 10, with empty sort fields.
        assertEquals(mapOf("offset" to "0", "limit" to "10", "sort_by" to "", "order_by" to ""), request("v1/getAllEmployee").query())
        settle()
        val list = screen.find<RecyclerView>(R.id.rvDirectory)
        assertEquals(10, list.adapter!!.itemCount)
        assertEquals("12 ${screen.getString(R.string.results_found)}", screen.text(R.id.tvTotal))

        // The next page starts at the row after the last one shown, and nothing is asked past the total.
        answer("v1/getAllEmployee", page(12, listOf(emp(11, "Employee 11"), emp(12, "Employee 12"))))
        scrolledToTheEnd(screen, list)
        // The next page starts at offset 10, the count of rows already shown.
        assertEquals("10", request("v1/getAllEmployee").query()["offset"])
        assertEquals(listOf("Employee 10", "Employee 11", "Employee 12"), list.names().takeLast(3))
        val asked = server.requestCount
        scrolledToTheEnd(screen, list)
        // With 12 of a total of 12 rows loaded, scrolling to the end again sends nothing.
        assertEquals(asked, server.requestCount)

        answer("v1/getAllEmployee", page(0, listOf(), "No employee matches"))
        later()
        screen.onOptionsItemSelected(RoboMenuItem(R.id.mSearch))
        assertEquals(View.VISIBLE, screen.find<View>(R.id.laySearch).visibility)
        screen.find<SearchView>(R.id.svSearch).setQuery("Zaki", true)
        val search = request("v1/getAllEmployee").query()
        // A search restarts paging at offset 0 and sends the keyword.
        assertEquals("Zaki" to "0", search["keyword"] to search["offset"])
        settle()
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, screen.find<View>(R.id.emptyLay).visibility)
        // An empty reply shows the empty layout with the server's message.
        assertEquals("No employee matches", screen.text(R.id.tvEmpty))
    }

    @Test
    fun theSortTabsTheFilterSheetAndTheFilterScreenShapeTheRequest() {
        answer("v1/getAllEmployee", page(1, listOf(emp(1, "Dina Larasati"))))
        val screen = directory()
        settle()
        request("v1/getAllEmployee")
        tap(screen.find(R.id.tvSortDepartment))
        // One tap sorts by department ascending and shows the sort marker, and a second tap clears
        // sort_by and hides it.
        assertEquals(listOf("departmen", "asc"), request("v1/getAllEmployee").query().let { listOf(it["sort_by"], it["order_by"]) })
        assertEquals(View.VISIBLE, screen.find<View>(R.id.vFilter).visibility)
        tap(screen.find(R.id.tvSortDepartment))
        assertEquals("", request("v1/getAllEmployee").query()["sort_by"])
        settle()
        assertEquals(View.GONE, screen.find<View>(R.id.vFilter).visibility)

        // The sheet lists the units from v1/getRefUnit; the chosen one goes out as unit_id.
        tap(screen.find(R.id.ivFilter))
        tap(screen.sheet<FilterPickerFragment>().requireView().find(R.id.llDepartment))
        val units = screen.sheet<DataPickerFragment>().requireView().find<RecyclerView>(R.id.rvDataFilter)
        // Row 1 of the unit list is the second unit, so its id 7 is sent as unit_id.
        tap(units.row(1))
        val picker = screen.sheet<FilterPickerFragment>().requireView()
        assertEquals("Human Resources", picker.find<TextView>(R.id.tvSortDepartment).text.toString())
        tap(picker.find(R.id.btFilterDir))
        assertEquals("7", request("v1/getAllEmployee").query()["unit_id"])
        settle()

        // The filter screen keeps its choice in the session and the list asks with it when it returns.
        later()
        screen.onOptionsItemSelected(RoboMenuItem(R.id.mFilter))
        val asked = shadowOf(screen).nextStartedActivityForResult
        val filter = open(FilterDirectoryActivity::class.java, asked.intent)
        settle()
        filter.find<AutoCompleteTextView>(R.id.acPosition).setText("Supervisor")
        tap(filter.find(R.id.btApply))
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)
        // Applying on the filter screen matches the typed name to position id 9 and stores both in
        // the session.
        assertEquals("9" to "Supervisor", session.positionId to session.positionName)
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, null)
        val filtered = request("v1/getAllEmployee").query()
        // The reload after the result keeps the unit chosen on the sheet alongside the new
        // position.
        assertEquals("9" to "7", filtered["position_id"] to filtered["unit_id"])
        assertEquals("${context.getString(R.string.filter_by)} Supervisor", screen.text(R.id.tvFilterBy))
        assertEquals(View.VISIBLE, screen.find<View>(R.id.tvFilterBy).visibility)
    }

    @Test
    fun leavingTheFilterScreenByBackKeepsTheAppliedFilter() {
        answer("v1/getAllEmployee", page(1, listOf(emp(1, "Dina Larasati"))))
        directory()
        settle()
        val first = open(FilterDirectoryActivity::class.java)
        settle()
        first.find<AutoCompleteTextView>(R.id.acUnit).setText("Finance")
        tap(first.find(R.id.btApply))
        // Typing Finance stores unit id 3 together with its name.
        assertEquals("3" to "Finance", session.unitId to session.unitName)

        val second = open(FilterDirectoryActivity::class.java)
        settle()
        // Leaving a second filter screen by back leaves the stored unit as it was.
        second.onBackPressed()
        assertEquals("3" to "Finance", session.unitId to session.unitName)
    }

    @Test
    fun theFilterSheetsShownWhenTheScreenIsRecreatedCloseAndTheFilterStillApplies() {
        answer("v1/getAllEmployee", page(1, listOf(emp(1, "Dina Larasati"))))
        val screen = directoryScreen()
        settle()
        // Each recreation must come back with neither sheet shown.
        fun recreatedWithoutASheet() {
            ShadowLooper.idleMainLooper()
            screen.recreate()
            settle()
            assertTrue(screen.get().supportFragmentManager.fragments.none { it is FilterPickerFragment || it is DataPickerFragment })
        }
        tap(screen.get().find(R.id.ivFilter))
        recreatedWithoutASheet()
        tap(screen.get().find(R.id.ivFilter))
        tap(screen.get().sheet<FilterPickerFragment>().requireView().find(R.id.llDepartment))
        recreatedWithoutASheet()

        tap(screen.get().find(R.id.ivFilter))
        tap(screen.get().sheet<FilterPickerFragment>().requireView().find(R.id.llDepartment))
        tap(screen.get().sheet<DataPickerFragment>().requireView().find<RecyclerView>(R.id.rvDataFilter).row(1))
        tap(screen.get().sheet<FilterPickerFragment>().requireView().find(R.id.btFilterDir))
        // Requests are taken in order until one carries unit_id, which skips the loads made by the
        // recreations.
        assertEquals("7", generateSequence { request("v1/getAllEmployee").query() }.first { "unit_id" in it }["unit_id"])
    }
}
