package com.valrito.lite.jamkerjatim

import android.app.Activity
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import com.valrito.lite.cuti.laterClick
import com.valrito.lite.cuti.query
import com.valrito.lite.jamkerjatim.model.ResponJamKerja
import com.valrito.lite.jamkerjatim.presenter.JamKerjaTimPresenter
import com.valrito.lite.jamkerjatim.view.JamKerjaTimView
import com.valrito.lite.network.NetworkConfig
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FilterJamKerjaTimActivityTest : ServerTest() {

    @Test
    fun chosenDatesAndEmployeesAskForTheTeamsWorkingHours() {
        signIn()
        session.language = "en"
        session.filTeamTglStart = "2026-12-14"
        session.filTeamTglEnd = "2026-12-20"
        answer("v1/filterEmployeeSpv", """{"status":true,"messages":["Success"],"data":{"employee":[
            {"emp_id":4,"emp_name":"Budi Santoso"},{"emp_id":5,"emp_name":"Citra Lestari"}]}}""")
        val filter = Robolectric.buildActivity(FilterJamKerjaTimActivity::class.java).setup().get()
        settle()

        assertEquals("14 December 2026", filter.findViewById<EditText>(R.id.etTglMulai).text.toString())
        val list = filter.findViewById<RecyclerView>(R.id.rvDaftarKaryawan)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals("Citra Lestari", list.getChildAt(1).findViewById<CheckBox>(R.id.cbKaryawan).text.toString())
        list.getChildAt(1).findViewById<CheckBox>(R.id.cbKaryawan).performClick()
        laterClick(filter.findViewById(R.id.btApply))
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)
        assertEquals(arrayListOf(5), session.filTeamEmp)

        // The team-hours screen the filter serves asks for the page of those hours with the stored choice.
        answer("v1/listShiftSpv", """{"status":true,"messages":["Success"],"data":{"url":"http://localhost/files/team/abc.html"}}""")
        var url = ""
        val presenter = JamKerjaTimPresenter(NetworkConfig.getAPIService(context)!!, Schedulers.trampoline(), Schedulers.trampoline())
        presenter.attachView(object : JamKerjaTimView {
            override fun onSuccessGetJamKerjaTim(responJamKerja: ResponJamKerja) { url = responJamKerja.dataJamKerja!!.url!! }
            override fun onErrorGetJamKerjaTim(msg: String) { url = msg }
            override fun showLoading() {}
            override fun dismissLoading() {}
            override fun onUnAuthorize() {}
        })
        presenter.getTeamWorkingHours(session.token!!, hashMapOf<String?, Any?>("date_start" to session.filTeamTglStart,
            "date_end" to session.filTeamTglEnd), ArrayList<Int?>(session.filTeamEmp!!))
        val hours = request("v1/listShiftSpv")
        assertEquals(mapOf("date_start" to "2026-12-14", "date_end" to "2026-12-20", "emp_id" to "5"), hours.query())
        assertEquals("http://localhost/files/team/abc.html", url)
    }
}
