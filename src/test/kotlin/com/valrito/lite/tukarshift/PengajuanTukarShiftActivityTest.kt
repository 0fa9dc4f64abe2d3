/*
 * Robolectric tests of the shift-exchange request form. launch signs in, sets replies for the
 * profile, the requester's shift on a date, the colleague list and the submit, and builds the
 * activity; open returns only the activity. Tests pick dates in the DatePickerDialog, tap
 * colleague rows and type a reason. They then check the form fields the app posted, through
 * ShiftTest.sent and fields, which find a request by path in any order. The cases cover the
 * same-date and different-date modes, dropping dependent choices when a date changes, recreating
 * the screen with a picker open, restoring a draft by id, and the history menu.
 */
package com.valrito.lite.tukarshift

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.utils.DatePickerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PengajuanTukarShiftActivityTest : ShiftTest() {

    /**
     * Row 0 is Budi (emp 7, shift 2) and row 1 is Citra (emp 8, shift 3). Tapping row 1 must
     * therefore send exchange_emp_id=8 and exchange_shift_id=3.
     */
    private val candidates = """[
        {"emp_id":7,"emp_name":"Budi","shift_id":2,"shift_name":"Night","shift_start":"22:00","shift_end":"06:00"},
        {"emp_id":8,"emp_name":"Citra","shift_id":3,"shift_name":"Evening","shift_start":"14:00","shift_end":"22:00"}]"""

    private fun open(intent: Intent? = null): PengajuanTukarShiftActivity = launch(intent).get()

    private fun launch(intent: Intent? = null): ActivityController<PengajuanTukarShiftActivity> {
        signIn()
        answer("v1/profile", """{"status":true,"data":{"emp_name":"Ani","emp_unit":"Front office"}}""")
        answer("v1/getShiftByDate", """{"status":true,"data":{"shift_id":4,"shift_name":"Morning","shift_start":"06:00","shift_end":"14:00"}}""")
        // shift_id_requestor is 4, the same id as the Morning shift from getShiftByDate, and the
        // submit is expected to send shift_id=4.
        answer("v1/getEmpShiftList", """{"status":true,"messages":["Success"],"data":{"shift_id_requestor":4,"list":$candidates}}""")
        answer("v1/sendExchange", """{"status":true,"messages":["Your shift exchange request has been submitted"]}""")
        // A null intent builds the activity with its default intent. setup takes it through
        // create, start and resume, and settle lets the loads started there finish.
        val screen = Robolectric.buildActivity(PengajuanTukarShiftActivity::class.java, intent).setup()
        settle()
        return screen
    }

    private fun rows(screen: PengajuanTukarShiftActivity) = screen.findViewById<RecyclerView>(R.id.rvTglShift)

    /**
     * The cast fails if the tap opened some other dialog instead of the picker. Months count from
     * 0, so (2099, 0, 15) must post 2099-01-15.
     */
    private fun pickDate(field: View, year: Int, month: Int, day: Int) {
        tap(field)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(year, month, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
    }

    @Test
    fun aSameDateRequestIsSentWithTheChosenColleague() {
        val screen = open()
        assertEquals("Ani", screen.findViewById<TextView>(R.id.tvNamaPegawai).text.toString())
        // Setting isChecked chooses the same-date mode without a tap, so the two-second wait in
        // tap is not needed here.
        screen.findViewById<RadioButton>(R.id.rbTglSama).isChecked = true
        pickDate(screen.findViewById(R.id.etTukarShiftSama), 2099, 0, 15)

        // In same-date mode one date fills both shift_date and exchange_date, with
        // exchange_type=1. toSet ignores the order of the fields.
        assertEquals(listOf("date=2099-01-15"), fields(sent("v1/getShiftByDate")))
        assertEquals(setOf("exchange_type=1", "shift_date=2099-01-15", "exchange_date=2099-01-15"), fields(sent("v1/getEmpShiftList")).toSet())
        assertEquals("Morning", screen.findViewById<TextView>(R.id.tvNameShiftPengajuSama).text.toString())
        assertEquals(2, rows(screen).laidOut().adapter!!.itemCount)
        val submit = screen.findViewById<Button>(R.id.btSubmit)
        // Choosing a colleague alone must leave submit disabled; it turns on only once a reason is
        // typed as well.
        rows(screen).row(1).performClick()
        assertFalse(submit.isEnabled)
        screen.findViewById<EditText>(R.id.etAlasan).setText("Family event")
        assertTrue(submit.isEnabled)

        submit.performClick()
        settle()
        // btSubmit sends send_type=1, while the draft test's btSimpan sends send_type=2.
        assertEquals(setOf("shift_id=4", "exchange_type=1", "reason=Family event", "shift_date=2099-01-15",
            "exchange_shift_date=2099-01-15", "exchange_shift_id=3", "exchange_emp_id=8", "send_type=1"),
            fields(sent("v1/sendExchange")).toSet())
        // The OK button of the success dialog must open the history.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btInfo).performClick()
        assertEquals(RiwayatTukarShiftActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun aNewSameDateDropsTheChosenColleagueSoSubmitWaitsForANewChoice() {
        val screen = open()
        screen.findViewById<RadioButton>(R.id.rbTglSama).isChecked = true
        pickDate(screen.findViewById(R.id.etTukarShiftSama), 2099, 0, 15)
        rows(screen).row(1).performClick()
        screen.findViewById<EditText>(R.id.etAlasan).setText("Family event")
        val submit = screen.findViewById<Button>(R.id.btSubmit)
        assertTrue(submit.isEnabled)

        // Picking a new date must drop the chosen colleague, so submit turns off again even though
        // the reason stays.
        pickDate(screen.findViewById(R.id.etTukarShiftSama), 2099, 0, 16)
        assertFalse(submit.isEnabled)
    }

    @Test
    fun differentDatesNeedTheStartDateFirstAndANewStartDateDropsTheExchangeDate() {
        val screen = open()
        screen.findViewById<RadioButton>(R.id.rbTglBeda).isChecked = true
        // With no start date picked, tapping the exchange date must show the fill_start_date_first
        // info dialog instead of a picker.
        tap(screen.findViewById(R.id.etTukarShiftBeda))
        assertEquals(screen.getString(R.string.fill_start_date_first),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvInfo).text.toString())

        pickDate(screen.findViewById(R.id.etShiftAwalBeda), 2099, 0, 15)
        pickDate(screen.findViewById(R.id.etTukarShiftBeda), 2099, 0, 20)
        // The colleague list for different dates must be asked for with the second date as
        // exchange_date.
        assertTrue(fields(sent("v1/getEmpShiftList")).contains("exchange_date=2099-01-20"))
        rows(screen).row(0).performClick()
        screen.findViewById<EditText>(R.id.etAlasan).setText("Swap")
        assertTrue(screen.findViewById<Button>(R.id.btSimpan).isEnabled)

        // Changing the start date must clear the exchange date, hide the colleague list and
        // disable btSimpan.
        pickDate(screen.findViewById(R.id.etShiftAwalBeda), 2099, 0, 16)
        assertEquals("", screen.findViewById<EditText>(R.id.etTukarShiftBeda).text.toString())
        assertEquals(View.GONE, rows(screen).visibility)
        assertFalse(screen.findViewById<Button>(R.id.btSimpan).isEnabled)
    }

    @Test
    fun aDatePickerShownWhenTheScreenIsRecreatedClosesAndTheDateCanStillBePicked() {
        val controller = launch()
        tap(controller.get().findViewById(R.id.etTukarShiftSama))
        // The picker is open when the activity is recreated. Afterwards no DatePickerFragment may
        // remain, and a fresh pick must still send exactly one date field.
        controller.recreate()
        settle()
        val screen = controller.get()
        assertTrue(screen.supportFragmentManager.fragments.none { it is DatePickerFragment })

        screen.findViewById<RadioButton>(R.id.rbTglSama).isChecked = true
        pickDate(screen.findViewById(R.id.etTukarShiftSama), 2099, 0, 15)
        assertEquals(listOf("date=2099-01-15"), fields(sent("v1/getShiftByDate")))
    }

    @Test
    fun aSavedDraftIsRestoredAndSavedAgainUnderItsId() {
        // This reply is set before open, because launch sets no reply for v1/exchange.
        // exchange_type 2 and emp 7 are the values the restored form must show.
        answer("v1/exchange", """{"status":true,"data":{"exchange_emp_id":7,"exchange_shift_date":"2099-02-03","exchange_shift_id":2,
            "exchange_type":2,"reason":"Study","send_type":2,"shift_date":"2099-02-01","shift_id":4,"shift_name":"Morning",
            "shift_start":"06:00","shift_end":"14:00","list":$candidates}}""")
        val screen = open(Intent(context, PengajuanTukarShiftActivity::class.java).putExtra("shiftExchangeId", "12"))
        // The string extra "12" must be sent as shift_exchange_id=12.
        assertEquals(listOf("shift_exchange_id=12"), fields(sent("v1/exchange")))

        assertTrue(screen.findViewById<RadioButton>(R.id.rbTglBeda).isChecked)
        assertEquals("Study", screen.findViewById<EditText>(R.id.etAlasan).text.toString())
        assertEquals("Morning", screen.findViewById<TextView>(R.id.tvNameShiftPengajuBeda).text.toString())
        // emp 7 is Budi in row 0, so row 0 must be marked as the chosen colleague.
        assertEquals(View.VISIBLE, rows(screen).row(0).findViewById<View>(R.id.ivSelect).visibility)

        screen.findViewById<Button>(R.id.btSimpan).performClick()
        settle()
        // Saving again must carry the draft's id and its restored choices, with send_type=2.
        assertTrue(fields(sent("v1/sendExchange")).containsAll(
            listOf("shift_exchange_id=12", "send_type=2", "exchange_emp_id=7", "exchange_shift_id=2", "exchange_type=2")))
    }

    @Test
    fun theHistoryMenuOpensTheHistory() {
        val screen = open()
        // Tapping the toolbar first lets two seconds pass, as ShiftTest.tap does, so a double-tap
        // guard lets the menu item chosen next through.
        tap(screen.findViewById(R.id.toolbar))
        screen.onOptionsItemSelected(RoboMenuItem(R.id.mHistory))
        assertEquals(RiwayatTukarShiftActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
