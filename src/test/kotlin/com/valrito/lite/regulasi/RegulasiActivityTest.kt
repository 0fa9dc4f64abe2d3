/*
 * Checks the regulation list screen. It requests content with offset 0, limit 10 and category 3,
 * lists each returned title, and opens the content detail for a tapped row; when nothing comes
 * back, it shows an empty-state message.
 */
package com.valrito.lite.regulasi

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import com.valrito.lite.content.ContentDetailActivity
import com.valrito.lite.start.find
import com.valrito.lite.start.open
import com.valrito.lite.start.started
import com.valrito.lite.start.tap
import com.valrito.lite.start.text
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegulasiActivityTest : ServerTest() {

    @Test
    fun regulationsListTheServersContentsAndOpenOne() {
        signIn()
        answer("v1/content", """{"status":true,"data":{"contents":[{"content_id":5,"content_title":"Working hours","content_short_text":"From 8 to 5"}]}}""")
        val screen = open(RegulasiActivity::class.java)
        val request = request("v1/content")
        // Compared as a set, so the order of the query parameters does not matter.
        assertEquals(setOf("offset=0", "limit=10", "category_id=3"), request.path!!.substringAfter('?').split('&').toSet())
        settle()
        val list = screen.find<RecyclerView>(R.id.rvRegulasi)
        // Measure and layout are run by hand so the RecyclerView binds its rows; without them
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Working hours", row.find<android.widget.TextView>(R.id.tvTitle).text.toString())
        tap(row)
        val detail = screen.started()!!
        assertEquals(ContentDetailActivity::class.java.name, detail.component!!.className)
        // The row's content_id is handed on as the int extra contentId.
        assertEquals(5, detail.getIntExtra("contentId", 0))
    }

    @Test
    fun noRegulationsShowTheEmptyState() {
        signIn()
        answer("v1/content", """{"status":true,"data":{"contents":[]}}""")
        val screen = open(RegulasiActivity::class.java)
        request("v1/content")
        settle()
        assertEquals(View.VISIBLE, screen.find<View>(R.id.emptyLay).visibility)
        // The empty text is the two strings joined by a single space.
        assertEquals(screen.getString(R.string.belum_ada) + " " + screen.getString(R.string.regulation), screen.text(R.id.tvEmpty))
    }
}
