/*
 * Checks that the help screen loads the FAQ categories with the bearer token, expands a category
 * to its questions, and opens a question's answer in the detail screen.
 */
package com.valrito.lite.settings

import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import com.valrito.lite.start.find
import com.valrito.lite.start.open
import com.valrito.lite.start.started
import com.valrito.lite.start.text
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HelpActivityTest : ServerTest() {

    @Test
    fun helpListsTheCategoriesAndOpensAnAnswer() {
        signIn()
        answer("v1/getFaq", """{"status":true,"data":[{"category_name":"Leave","question_list":[{"question":"How many days?","answer":"Twelve."}]}]}""")
        val help = open(HelpActivity::class.java)
        assertEquals("Bearer test-token", request("v1/getFaq").getHeader("Authorization"))
        settle()
        val list = help.find<RecyclerView>(R.id.rvCategory)
        // Laid out by hand so the rows are bound and can be clicked.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val category = list.findViewHolderForAdapterPosition(0)!!.itemView
        // Clicking the category shows its nested question list, which is then laid out in turn.
        category.performClick()
        val questions = category.find<RecyclerView>(R.id.rvChildList)
        questions.measure(0, 0); questions.layout(0, 0, 1000, 1000)
        questions.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The detail screen is built from the intent the help screen started.
        val detail = open(DetailHelpActivity::class.java, help.started())
        assertEquals("How many days?", detail.text(R.id.tvTitleHelp))
        assertEquals("Twelve.", detail.text(R.id.tvContentHelp))
    }
}
