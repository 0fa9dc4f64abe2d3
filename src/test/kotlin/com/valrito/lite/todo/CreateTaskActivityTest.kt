/*
 * Drives the create and edit task screen, with stubbed label, employee and task detail answers set
 * before it opens. Helpers fill the form through the real date and time pickers, member dialog,
 * label list and file picker. Submitting taps the button and parses the JSON body the screen sent.
 * The tests check that body and its side effects: the reminder alarm and the notification it
 * raises, the closing dialog and the tab it opens, the label reload, the member dialog's paging
 * offsets and which attachments are kept.
 */
package com.valrito.lite.todo

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.timepicker.MaterialTimePicker
import com.valrito.lite.MainActivity
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import com.valrito.lite.cuti.query
import com.valrito.lite.direktori.model.Employees
import com.valrito.lite.direktori.emp
import com.valrito.lite.direktori.page
import com.valrito.lite.direktori.row
import com.valrito.lite.start.dialogText
import com.valrito.lite.start.open
import com.valrito.lite.start.started
import com.valrito.lite.start.tap
import com.valrito.lite.todo.adapter.AssigneeAddAdapter
import com.valrito.lite.utils.AlarmReceiver
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import com.google.android.material.R as M

@RunWith(RobolectricTestRunner::class)
class CreateTaskActivityTest : ServerTest() {

    /**
     * Task 7 has one member (id 4), one label (id 1) and one file, and the edit test expects all
     * three to be sent back unchanged.
     */
    private val detail = """{"status":true,"data":{"task_id":7,"task_title":"Quarterly report","task_notes":"Numbers",
        "own_emp_id":1,"created_user_id":1,"task_type":"MATE","task_start_date":"2030-01-01T09:00:00+07:00",
        "task_end_date":"2030-01-02T17:00:00+07:00","task_files":["http://127.0.0.1/files/upload/task/a.pdf"],
        "list_emp":[{"id":4,"name":"Sari","nick_name":"Sari","photo":""}],
        "list_label":[{"label_id":1,"label_name":"Urgent","label_color":"#e53935"}]}}"""

    /**
     * Stubs come before opening because the screen asks for labels and employees as it starts;
     * Budi (id 3) is member row 0, and label positions 0 and 1 are ids 1 and 2.
     */
    private fun screen(intent: Intent? = null): CreateTaskActivity {
        signIn()
        answer("v1/getLabelTask", """{"status":true,"data":{"total":2,"task_label":[
            {"label_id":1,"label_name":"Urgent","label_color":"#e53935"},{"label_id":2,"label_name":"Home","label_color":"#43a047"}]}}""")
        answer("v1/getAllEmployee", """{"status":true,"data":{"total":2,"employees":[
            {"id":3,"name":"Budi","nick_name":"Budi","photo":""},{"id":4,"name":"Sari","nick_name":"Sari","photo":""}]}}""")
        answer("v1/getDetailTask", detail)
        val screen = open(CreateTaskActivity::class.java, intent)
        settle()
        return screen
    }

    /** Picks today in the date picker and confirms the time picker that follows. */
    private fun pick(screen: CreateTaskActivity, field: Int) {
        tap(screen.findViewById(field))
        shadowOf(Looper.getMainLooper()).idle()
        // Idling after each click lets the next picker be added and shown before it is looked up;
        // last() takes the newest picker of each type.
        screen.supportFragmentManager.fragments.filterIsInstance<MaterialDatePicker<*>>().last()
            .requireDialog().findViewById<View>(M.id.confirm_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        screen.supportFragmentManager.fragments.filterIsInstance<MaterialTimePicker>().last()
            .requireDialog().findViewById<View>(M.id.material_timepicker_ok_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun fill(screen: CreateTaskActivity) {
        screen.findViewById<EditText>(R.id.etTitle).setText("Quarterly report")
        screen.findViewById<EditText>(R.id.etNote).setText("Numbers for Q1")
        pick(screen, R.id.etStartDate)
        pick(screen, R.id.etEndDate)
    }

    /** Picks the directory's row in the member dialog; its fab copies the picks to the form, its close does not. */
    private fun members(screen: CreateTaskActivity, opener: Int, row: Int, confirm: Boolean = true) {
        // The dialog is taken right after the tap, then the looper is idled so its list binds rows
        // before a row holder is looked up.
        tap(screen.findViewById(opener))
        val dialog = ShadowDialog.getLatestDialog()
        shadowOf(Looper.getMainLooper()).idle()
        tap(dialog.findViewById<RecyclerView>(R.id.rvListFriend).findViewHolderForAdapterPosition(row)!!.itemView)
        tap(dialog.findViewById(if (confirm) R.id.fabAddFriend else R.id.ivClose))
    }

    private fun submit(screen: CreateTaskActivity, path: String): JSONObject {
        tap(screen.findViewById(R.id.btSubmit))
        settle()
        // Reads the submit request's body as a JSON object after settle, once the screen has sent
        // it.
        return JSONObject(request(path).body.readUtf8())
    }

    @Test
    fun aNewTaskIsSentWithMembersLabelsAndReminderAndTheReminderOpensIt() {
        val screen = screen()
        fill(screen)
        val spinner = screen.findViewById<Spinner>(R.id.spinReminder)
        // Calls the listener directly with position 2; the body then has task_is_reminder_start 1,
        // and the alarm is set 15 minutes before the start.
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 2, 2)
        members(screen, R.id.btnAddMember, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // Label position 1 is Home, id 2, which is why task_label_id is [2].
        tap(screen.findViewById<RecyclerView>(R.id.rvAllLabel).findViewHolderForAdapterPosition(1)!!.itemView)
        answer("v1/addTask", """{"status":true,"messages":["The task has been created"],"data":{"task_id":41}}""")

        val body = submit(screen, "v1/addTask")
        assertEquals("Quarterly report", body.getString("task_title"))
        assertEquals("MATE", body.getString("task_type"))
        // Member row 0 is Budi, id 3.
        assertEquals("[3]", body.getJSONArray("task_user").toString())
        assertEquals("[2]", body.getJSONArray("task_label_id").toString())
        assertEquals(1, body.getInt("task_is_reminder_start"))

        // single() also proves exactly one alarm was scheduled.
        val alarm = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.single()
        // The start date is sent as "yyyy-MM-dd HH:mm:ss" without a zone, and parsing it in the
        // default zone gives the instant the alarm is measured from. 15 * 60_000 is fifteen
        // minutes in milliseconds, so a 09:00 start gives an 08:45 trigger.
        val start = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(body.getString("task_start_date"))!!.time
        assertEquals(start - 15 * 60_000, alarm.triggerAtTime)
        // Delivers the alarm's saved intent to the receiver by hand; the one notification it posts
        // must open the task detail with taskId 41, the id from the addTask answer.
        AlarmReceiver().onReceive(context, shadowOf(alarm.operation).savedIntent)
        val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val opened = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent
        assertEquals(DetailTodoActivity::class.java.name, opened.component!!.className)
        assertEquals(41, opened.getIntExtra("taskId", 0))

        assertEquals(screen.getString(R.string.task_creation_success), dialogText(R.id.tvMsg))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btInfo))
        val tab = screen.started()!!
        assertEquals(MainActivity::class.java.name, tab.component!!.className)
        assertEquals(3, tab.getIntExtra("tabMain", 0))
    }

    @Test
    fun anEditedTaskIsFilledFromTheServerAndSavedUnderItsId() {
        // With isEdit and taskId 7, the screen loads that task's detail and submits to editTask
        // instead of addTask.
        val screen = screen(Intent(context, CreateTaskActivity::class.java).putExtra("isEdit", true).putExtra("taskId", 7))
        assertEquals("7", request("v1/getDetailTask").requestUrl!!.queryParameter("task_id"))
        assertEquals("Quarterly report", screen.findViewById<EditText>(R.id.etTitle).text.toString())
        // The stored "2030-01-01T09:00:00+07:00" shows as "01 Jan 2030 09:00" and is sent back as
        // "2030-01-01 09:00:00", with the hour 09:00 in both.
        assertEquals("01 Jan 2030 09:00", screen.findViewById<EditText>(R.id.etStartDate).text.toString())
        assertEquals(1, screen.findViewById<RecyclerView>(R.id.rvSelectedLabel).adapter!!.itemCount)
        answer("v1/editTask", """{"status":true,"messages":["The task has been updated"],"data":{"task_id":7}}""")

        val body = submit(screen, "v1/editTask")
        assertEquals(7, body.getInt("task_id"))
        assertEquals("2030-01-01 09:00:00", body.getString("task_start_date"))
        // Members and labels come from the detail's list_emp and list_label, so ids 4 and 1 are
        // sent without opening the dialogs.
        assertEquals("[4]", body.getJSONArray("task_user").toString())
        assertEquals("[1]", body.getJSONArray("task_label_id").toString())
        assertEquals("http://127.0.0.1/files/upload/task/a.pdf", body.getJSONArray("task_files").getString(0))
        assertEquals(screen.getString(R.string.task_update_success), dialogText(R.id.tvMsg))
    }

    @Test
    fun aNewLabelIsSavedInThePickedColourAndTheLabelsReload() {
        val screen = screen()
        // Takes the startup label request, so that the later request call reads the reload that
        // follows the new label.
        request("v1/getLabelTask")
        tap(screen.findViewById(R.id.btnCreateNewTags))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etLabelName).setText("Finance")
        // This is the third colour swatch, and the expected label_color is that colour resource
        // written as lowercase "#rrggbb".
        tap(dialog.findViewById(R.id.ivLabelColor3))
        answer("v1/addLabelTask", """{"status":true,"messages":["The label has been created"],"data":{"label_id":9}}""")
        tap(dialog.findViewById(R.id.btnAdd))
        settle()

        val body = JSONObject(request("v1/addLabelTask").body.readUtf8())
        assertEquals("Finance", body.getString("label_name"))
        // Masking with 0xFFFFFF drops the alpha byte, so %06x gives six hex digits; for example,
        // an opaque 0xFFE53935 becomes "#e53935".
        assertEquals(String.format("#%06x", 0xFFFFFF and ContextCompat.getColor(context, R.color.colorLabel3)), body.getString("label_color"))
        request("v1/getLabelTask")
        // A successful save also closes the label dialog.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aTaskNeedsAMemberAndOnlyTheMembersInTheFormAreSent() {
        val screen = screen()
        fill(screen)
        // With no members, the screen shows please_add_one_member in an info dialog.
        tap(screen.findViewById(R.id.btSubmit))
        assertEquals(screen.getString(R.string.please_add_one_member), dialogText(R.id.tvInfo))

        members(screen, R.id.btnAddMember, 0)
        // This opens the dialog from the card, picks row 0 and closes with ivClose. The body still
        // holds only [3], so a dialog closed this way leaves the form's members as they were.
        members(screen, R.id.addMemberCard, 0, confirm = false)
        answer("v1/addTask", """{"status":true,"messages":["The task has been created"],"data":{"task_id":42}}""")
        assertEquals("[3]", submit(screen, "v1/addTask").getJSONArray("task_user").toString())
    }

    @Test
    fun theMemberDialogsSecondPageStartsRightAfterTheFirst() {
        val screen = screen()
        tap(screen.findViewById(R.id.btnAddMember))
        val dialog = ShadowDialog.getLatestDialog()
        // Ten employees answer the search, a full first page, so reaching the end of the list
        // should ask for more.
        answer("v1/getAllEmployee", page(13, (1..10).map { emp(it, "Employee $it") }))
        tap(dialog.findViewById(R.id.ivSearch))
        dialog.findViewById<SearchView>(R.id.svSearchDialog).setQuery("Employee", true)
        settle()

        val list = dialog.findViewById<RecyclerView>(R.id.rvListFriend)
        list.row(9)
        @Suppress("UNCHECKED_CAST")
        (RecyclerView::class.java.getDeclaredField("mScrollListeners").apply { isAccessible = true }.get(list) as List<RecyclerView.OnScrollListener>)
            .toList().forEach { it.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE) }
        // The three requests come in order: the one sent on opening, the search, and the next
        // page. The next page's offset 10 starts right after the first page's ten rows.
        assertEquals(listOf("0", "0", "10"), List(3) { request("v1/getAllEmployee").query()["offset"] })
    }

    @Test
    fun aMemberRowInDetailModeStaysWhenTapped() {
        val screen = screen()
        val deleted = mutableListOf<Employees>()
        // Builds the adapter directly with true as its first argument, the mode the test name
        // calls detail mode; a tapped row must stay in the list and never reach onDelete.
        val members = AssigneeAddAdapter(true, object : AssigneeAddAdapter.onClickMember {
            override fun onDelete(data: Employees) { deleted.add(data) }
        })
        members.updateList(mutableListOf(Employees(id = 4, name = "Sari")))
        val list = RecyclerView(screen).apply { layoutManager = LinearLayoutManager(screen); adapter = members }
        tap(list.row(0))
        assertEquals(listOf("Sari"), members.getList().map { it.name })
        assertTrue(deleted.isEmpty())
    }

    /** Picks a document as the file picker would and lets its upload answer with url. */
    private fun attach(screen: CreateTaskActivity, name: String, url: String) {
        // Writes a small file in the cache so the picker's result can point at a real file Uri.
        val file = java.io.File(context.cacheDir, name).apply { writeText("notes") }
        answer("v1/task/uploadFile", """{"status":true,"messages":["The file has been uploaded"],"data":{"file":"$url"}}""")
        // The screen then starts an activity for a result, and the test answers it with the file's
        // Uri.
        screen.onFilePickerSelect("dokumen")
        val picker = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The upload is multipart, and the file part's filename starts with "FILE_" rather than
        // the picked file's name.
        assertTrue(request("v1/task/uploadFile").body.readUtf8().contains("filename=\"FILE_"))
        settle()
    }

    @Test
    fun aRemovedAttachmentIsNotSentButAKeptOneIs() {
        val screen = screen()
        fill(screen)
        members(screen, R.id.btnAddMember, 0)
        attach(screen, "draft.pdf", "http://127.0.0.1/files/upload/task/1/draft.pdf")
        attach(screen, "final.pdf", "http://127.0.0.1/files/upload/task/2/final.pdf")
        val files = screen.findViewById<RecyclerView>(R.id.rvAttachment)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, files.adapter!!.itemCount)
        // Deleting row 0 removes the draft, so only the final file's url should remain in
        // task_files.
        tap(files.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.btnDeleteAttachment))
        answer("v1/addTask", """{"status":true,"messages":["The task has been created"],"data":{"task_id":43}}""")
        val sent = submit(screen, "v1/addTask").getJSONArray("task_files")
        assertEquals(1, sent.length())
        assertEquals("http://127.0.0.1/files/upload/task/2/final.pdf", sent.getString(0))
    }
}
