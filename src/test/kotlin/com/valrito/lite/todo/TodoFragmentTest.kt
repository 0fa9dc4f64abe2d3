package com.valrito.lite.todo

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.MainActivity
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import com.valrito.lite.home.host
import com.valrito.lite.todo.view.TaskFragmentView
import com.valrito.lite.start.open
import com.valrito.lite.start.started
import com.valrito.lite.start.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TodoFragmentTest : ServerTest() {

    /**
     * Both total and the task count are 2, so the "2 results found" header holds whether tvTotal
     * shows total or the row count. The first task has a label and the second has an empty
     * list_label, so both kinds of row are built.
     */
    private val tasks = """{"status":true,"data":{"total":2,"last_page":1,"task":[
        {"task_id":12,"task_title":"Write report","task_start_date":"2030-01-01T09:00:00+07:00","task_end_date":"2030-01-02T17:00:00+07:00",
         "list_label":[{"label_id":1,"label_name":"Urgent","label_color":"#e53935"}]},
        {"task_id":13,"task_title":"Call vendor","task_start_date":"2030-01-03T09:00:00+07:00","task_end_date":"2030-01-03T10:00:00+07:00","list_label":[]}]}}"""

    private fun todoTab(): Pair<MainActivity, TodoFragment> {
        signIn()
        answer("v1/getTask", tasks)
        val main = open(MainActivity::class.java, Intent(context, MainActivity::class.java).putExtra("tabMain", 3))
        settle()
        return main to main.supportFragmentManager.fragments.filterIsInstance<TodoFragment>().single()
    }

    private fun TodoFragment.rows() = requireView().findViewById<RecyclerView>(R.id.rvAllTask)

    @Test
    fun theTabListsTheTasksAndOpensOneOrANewTask() {
        val (main, todo) = todoTab()
        // The first load must ask for page 1, newest first, over all task types.
        val query = request("v1/getTask").requestUrl!!
        assertEquals("1", query.queryParameter("page"))
        assertEquals("new", query.queryParameter("sort_by"))
        assertEquals("ALL", query.queryParameter("type"))
        assertEquals(2, todo.rows().adapter!!.itemCount)
        assertEquals("2 ${main.getString(R.string.results_found)}", todo.requireView().findViewById<TextView>(R.id.tvTotal).text.toString())

        // Row 0 is task 12, so tapping it must start DetailTodoActivity with taskId 12. The
        // default of 0 makes a missing extra fail the assertion rather than pass.
        tap(todo.rows().findViewHolderForAdapterPosition(0)!!.itemView)
        val detail = main.started()!!
        assertEquals(DetailTodoActivity::class.java.name, detail.component!!.className)
        assertEquals(12, detail.getIntExtra("taskId", 0))

        tap(todo.requireView().findViewById(R.id.fabCreate))
        assertEquals(CreateTaskActivity::class.java.name, main.started()!!.component!!.className)
    }

    @Test
    fun searchAndSortReloadAndBackClosesTheSearch() {
        // The request read here is the load made when the screen opened, so the later reads see
        // the reload that follows each action.
        val (main, todo) = todoTab()
        request("v1/getTask")
        val toolbar = todo.requireView().findViewById<Toolbar>(R.id.toolbar)
        // Choosing the A–Z item must reload the list with sort_by=asc.
        toolbar.menu.performIdentifierAction(R.id.todo_a_z, 0)
        assertEquals("asc", request("v1/getTask").requestUrl!!.queryParameter("sort_by"))

        toolbar.menu.performIdentifierAction(R.id.action_search_todo, 0)
        assertTrue(todo.isSearchShow())
        // Passing true as the second argument submits the query, and that submit must reload with
        // keyword=report.
        todo.requireView().findViewById<SearchView>(R.id.svSearch).setQuery("report", true)
        assertEquals("report", request("v1/getTask").requestUrl!!.queryParameter("keyword"))

        // Back while the search is shown must close the search rather than leave the screen. It
        // reloads with an empty keyword and keeps the A–Z sort.
        main.onBackPressed()
        assertFalse(todo.isSearchShow())
        val reload = request("v1/getTask").requestUrl!!
        assertEquals("", reload.queryParameter("keyword"))
        assertEquals("asc", reload.queryParameter("sort_by"))
    }

    @Test
    fun aFailedFirstLoadShowsTheEmptyState() {
        signIn()
        // The reply has status false and HTTP 400. The empty state must show the fixed "No result
        // found" text, not the server's message.
        answer("v1/getTask", """{"status":false,"messages":["No tasks found"]}""", 400)
        val main = open(MainActivity::class.java, Intent(context, MainActivity::class.java).putExtra("tabMain", 3))
        settle()
        val todo = main.supportFragmentManager.fragments.filterIsInstance<TodoFragment>().single()
        assertEquals(View.VISIBLE, todo.requireView().findViewById<View>(R.id.emptyLay).visibility)
        assertEquals("No result found", todo.requireView().findViewById<TextView>(R.id.tvEmpty).text.toString())
    }

    @Test
    fun aTaskTabAsksForItsTypeAndListsTheTasks() {
        signIn()
        answer("v1/getTask", tasks)
        val tab = host(TaskFragment(TodoFragment.ownTitle, object : TaskFragmentView {
            override fun onScrollTask(isShowFab: Boolean) {}
        }))
        settle()
        assertEquals("OWN", request("v1/getTask").requestUrl!!.queryParameter("type"))
        assertEquals(2, tab.requireView().findViewById<RecyclerView>(R.id.rvTask).adapter!!.itemCount)
    }
}
