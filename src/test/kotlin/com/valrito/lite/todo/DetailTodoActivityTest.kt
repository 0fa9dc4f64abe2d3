/*
 * Drives the task detail screen and the full comment screen against one stubbed task with two
 * checklist items, two comments, one member, one label and one file. The signed-in employee id,
 * set before opening, decides what the user may change: id 1 matches the task's own_emp_id and
 * created_user_id, while id 9 matches neither. The tests read what is shown, act through taps and
 * toolbar menu actions, and check the JSON body of each request and the screen each tap starts.
 */
package com.valrito.lite.todo

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import com.valrito.lite.direktori.DetailDirectoryActivity
import com.valrito.lite.start.dialogText
import com.valrito.lite.start.open
import com.valrito.lite.start.started
import com.valrito.lite.start.tap
import com.valrito.lite.start.text
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DetailTodoActivityTest : ServerTest() {

    /**
     * One of two checklist items is done, which gives the heading "Checklist (1/2)"; of the two
     * comments the detail screen lists one and shows a link to the rest.
     */
    private val detail = """{"status":true,"data":{"task_id":7,"task_title":"Quarterly report","task_notes":"Numbers for Q1",
        "own_emp_id":1,"emp_name":"Ani","created_user":"Ani","created_user_id":1,"task_type":"MATE",
        "task_start_date":"2030-01-01T09:00:00+07:00","task_end_date":"2030-01-02T17:00:00+07:00",
        "task_files":["http://127.0.0.1/files/upload/task/plan.pdf"],
        "list_emp":[{"id":4,"name":"Sari","nick_name":"Sari","photo":""}],
        "list_label":[{"label_id":1,"label_name":"Urgent","label_color":"#e53935"}],
        "list_checklist":[{"checklist_id":21,"checklist_notes":"Collect numbers","checklist_status":1},
                          {"checklist_id":22,"checklist_notes":"Write it up","checklist_status":0}],
        "list_comment":[{"comment_id":31,"emp_name":"Sari","emp_photo":"","comment_notes":"First draft","comment_date_time":"2030-01-01 10:00:00"},
                        {"comment_id":32,"emp_name":"Ani","emp_photo":"","comment_notes":"Looks fine","comment_date_time":"2030-01-01 11:00:00"}]}}"""

    private fun screen(empId: Int = 1): DetailTodoActivity {
        signIn()
        // Set after signIn, so this id is the one the screen reads when deciding what the user may
        // change.
        session.setEmpId(empId)
        answer("v1/getDetailTask", detail)
        answer("v1/getAllEmployee", """{"status":true,"data":{"total":0,"employees":[]}}""")
        val screen = open(DetailTodoActivity::class.java, Intent(context, DetailTodoActivity::class.java).putExtra("taskId", 7))
        settle()
        return screen
    }

    private fun DetailTodoActivity.list(id: Int) = findViewById<RecyclerView>(id)

    private fun sent(path: String) = JSONObject(request(path).body.readUtf8())

    private fun DetailTodoActivity.menuItem(id: Int) = findViewById<Toolbar>(R.id.toolbar).menu.findItem(id)

    /** A menu tap after a pause, so that the screen's double-tap guard lets it through. */
    private fun DetailTodoActivity.menuTap(id: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // performIdentifierAction runs the item's action as a tap would, without showing the menu.
        findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)
    }

    @Test
    fun theDetailShowsTheTaskAndItsCommentsChecklistAndPeopleWork() {
        val screen = screen()
        assertEquals("7", request("v1/getDetailTask").requestUrl!!.queryParameter("task_id"))
        assertEquals("Quarterly report", screen.text(R.id.tvTitle))
        assertEquals("Numbers for Q1", screen.text(R.id.tvNote))
        assertEquals("Checklist (1/2)", screen.text(R.id.tvTitleChecklist))
        // The shown name is the last path segment of the file's URL.
        assertEquals("plan.pdf", screen.text(R.id.tvFileName1))
        assertEquals(1, screen.list(R.id.rvComment).adapter!!.itemCount)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tvCommentLainnya).visibility)

        answer("v1/addTaskChecklist", """{"status":true,"messages":["Added"],"data":{"checklist_id":23}}""")
        tap(screen.findViewById(R.id.btnAddChecklist))
        // Both lookups take the latest dialog, which is the checklist dialog opened by the tap
        // above.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.etChecklistName).setText("Check totals")
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnAdd))
        assertEquals("Check totals", sent("v1/addTaskChecklist").getString("checklist_notes"))
        settle()

        answer("v1/UpdateTaskChecklist", """{"status":true,"messages":["Updated"],"data":{"checklist_id":22}}""")
        (screen.list(R.id.rvChecklist).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<CheckBox>(R.id.cbNameCheck)).performClick()
        val tick = sent("v1/UpdateTaskChecklist")
        assertEquals(22, tick.getInt("checklist_id"))
        assertEquals(1, tick.getInt("checklist_status"))
        settle()

        answer("v1/addTaskComment", """{"status":true,"messages":["Sent"],"data":{"comment_id":33}}""")
        screen.findViewById<EditText>(R.id.edComment).setText("Will do")
        tap(screen.findViewById(R.id.ivSendComment))
        val comment = sent("v1/addTaskComment")
        assertEquals(7, comment.getInt("task_id"))
        assertEquals("Will do", comment.getString("comment_notes"))
        settle()
        // Once the answer has settled, the comment field is cleared.
        assertEquals("", screen.text(R.id.edComment))

        tap(screen.findViewById(R.id.tvCommentLainnya))
        val all = screen.started()!!
        assertEquals(TaskCommentActivity::class.java.name, all.component!!.className)
        // The comment screen gets taskId as the String "7", while this screen was opened with an
        // Int 7; the last test opens it with a String too.
        assertEquals("7", all.getStringExtra("taskId"))
        tap(screen.list(R.id.rvAssignee).findViewHolderForAdapterPosition(0)!!.itemView)
        // Tapping the member row opens that person's directory detail.
        assertEquals(DetailDirectoryActivity::class.java.name, screen.started()!!.component!!.className)
    }

    @Test
    fun theMenuEditsOrFinishesTheTask() {
        val screen = screen()
        screen.menuTap(R.id.editTodo)
        val edit = screen.started()!!
        assertEquals(CreateTaskActivity::class.java.name, edit.component!!.className)
        assertTrue(edit.getBooleanExtra("isEdit", false))
        assertEquals(7, edit.getIntExtra("taskId", 0))

        answer("v1/finishTask", """{"status":true,"messages":["The task has been finished"],"data":{"task_id":7}}""")
        screen.menuTap(R.id.finishTodo)
        assertEquals(7, sent("v1/finishTask").getInt("task_id"))
        settle()
        assertEquals("The task has been finished", dialogText(R.id.tvMsg))
        // After the task is finished, the finish item is hidden.
        assertFalse(screen.menuItem(R.id.finishTodo).isVisible)
    }

    @Test
    fun someoneOutsideTheTaskCanNeitherTickNorEditIt() {
        // Employee 9 is neither the task's owner nor its creator, so the checklist boxes are
        // disabled and the add button and both menu items are hidden.
        val screen = screen(empId = 9)
        val box = screen.list(R.id.rvChecklist).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<CheckBox>(R.id.cbNameCheck)
        assertFalse(box.isEnabled)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btnAddChecklist).visibility)
        assertFalse(screen.menuItem(R.id.editTodo).isVisible)
        assertFalse(screen.menuItem(R.id.finishTodo).isVisible)
    }

    @Test
    fun allCommentsAreListedAndANewOneIsSent() {
        signIn()
        answer("v1/getDetailTask", detail)
        val screen = open(TaskCommentActivity::class.java, Intent(context, TaskCommentActivity::class.java).putExtra("taskId", "7"))
        settle()
        assertEquals("Quarterly report", screen.text(R.id.tvTitle))
        // Unlike the detail screen, the comment screen lists both comments.
        assertEquals(2, screen.findViewById<RecyclerView>(R.id.rvComment).adapter!!.itemCount)

        answer("v1/addTaskComment", """{"status":true,"messages":["Sent"],"data":{"comment_id":33}}""")
        screen.findViewById<EditText>(R.id.edComment).setText("Will do")
        tap(screen.findViewById(R.id.ivSendComment))
        assertEquals("Will do", sent("v1/addTaskComment").getString("comment_notes"))
    }
}
