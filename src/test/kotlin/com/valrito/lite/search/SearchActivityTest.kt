/*
 * Checks the home search screen. A submitted query is sent as the keyword, the total and every
 * returned item are listed, and a task row opens the task detail with its id; an empty result
 * shows the empty-state text.
 */
package com.valrito.lite.search

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import com.valrito.lite.start.find
import com.valrito.lite.start.open
import com.valrito.lite.start.started
import com.valrito.lite.start.tap
import com.valrito.lite.start.text
import com.valrito.lite.todo.DetailTodoActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest : ServerTest() {

    @Test
    fun aSearchListsWhatTheServerFoundAndATaskOpensItsDetail() {
        signIn()
        answer("v1/homeSearch", """{"status":true,"data":{"total":2,"detail":[
            {"id":"12","type":"task","title":"Quarterly report","date":1700000000},
            {"id":"3","type":"news","title":"New office","date":1700000000}]}}""")
        val search = open(SearchActivity::class.java)
        // Passing true submits the query, which is what sends the request.
        search.find<SearchView>(R.id.svSearch).setQuery("report", true)
        assertEquals("/v1/homeSearch?keyword=report", request("v1/homeSearch").path)
        settle()
        // The total comes before the results_found text, separated by one space.
        assertEquals("2 " + search.getString(R.string.results_found), search.text(R.id.tvTotal))
        val list = search.find<RecyclerView>(R.id.rvSearch)
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        // Both items are listed, the task and the news item alike.
        assertEquals(2, list.adapter!!.itemCount)
        tap(list.findViewHolderForAdapterPosition(0)!!.itemView)
        val detail = search.started()!!
        assertEquals(DetailTodoActivity::class.java.name, detail.component!!.className)
        // The task's id arrives as the string "12" and leaves as the int extra taskId 12.
        assertEquals(12, detail.getIntExtra("taskId", 0))
    }

    @Test
    fun nothingFoundShowsTheEmptyState() {
        signIn()
        answer("v1/homeSearch", """{"status":true,"data":{"total":0,"detail":[]}}""")
        val search = open(SearchActivity::class.java)
        search.find<SearchView>(R.id.svSearch).setQuery("zzz", true)
        request("v1/homeSearch")
        settle()
        assertEquals(search.getString(R.string.title_erro_dir), search.text(R.id.tvEmpty))
    }
}
