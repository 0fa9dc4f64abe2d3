/*
 * Checks the login help screen: it loads the global FAQ for the chosen language, lists the
 * questions of the first category only, and opens a question's answer in the detail screen. The
 * Login category holds two questions and Other holds one, so an item count of 2 shows that only
 * the first category is listed.
 */
package com.valrito.lite.login

import android.content.Intent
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
class LoginHelpTest : ServerTest() {

    @Test
    fun loginHelpListsTheFirstCategoryAndOpensAnAnswer() {
        session.language = "en"
        answer("v1/getGlobalFaq", """{"status":true,"data":[{"category_name":"Login","question_list":[
            {"question":"How do I log in?","answer":"With your username."},{"question":"Forgot?","answer":"Reset it."}]},
            {"category_name":"Other","question_list":[{"question":"Other?","answer":"-"}]}]}""")
        val help = open(LoginHelpActivity::class.java, Intent().putExtra("title", "Login"))
        assertEquals("/v1/getGlobalFaq?lang=en", request("v1/getGlobalFaq").path)
        settle()
        val list = help.find<RecyclerView>(R.id.rvQuestion)
        assertEquals(2, list.adapter!!.itemCount)
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        // Clicking the first row starts the detail screen. The intent passed to open below is
        // taken from help.started(), so the detail is built from what the help screen sent.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = open(LoginHelpDetailActivity::class.java, help.started())
        assertEquals("With your username.", detail.text(R.id.tvContentHelp))
    }
}
