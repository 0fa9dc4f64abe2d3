/*
 * Follows the directory from a list row to the employee detail screen and on into a chat room, and
 * also checks the newer two-tab directory. Replies come from the emp() and page() builders in
 * DirectoryTest, and rows are reached with row(), which lays the list out first. The chat path
 * needs a saved chat login. Without it the row shows a snackbar; with it, a personal-room request
 * is posted by email and the room from the reply is passed to the chat activity.
 */
package com.valrito.lite.direktori

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.prineria.chato.sdk.app.chatroom.ChatRoomActivity
import com.prineria.chato.sdk.app.chatrooms.uimodel.ChatRoomsUiModel
import com.prineria.chato.sdk.utils.ChatoUtils
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import com.valrito.lite.cuti.later
import com.valrito.lite.cuti.query
import com.valrito.lite.start.find
import com.valrito.lite.start.open
import com.valrito.lite.start.snackbar
import com.valrito.lite.start.started
import com.valrito.lite.start.tap
import com.valrito.lite.start.text
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DirectoryDetailTest : ServerTest() {

    @Test
    fun aRowOpensTheDetailAndTheRowAndTheDetailOpenAChatWithThePerson() {
        // This test does not call signIn itself, because directory() does it.
        answer("v1/getAllEmployee", page(1, listOf(emp(5, "Raka Pratama"))))
        answer("v1/getAllEmployeeById", """{"status":true,"messages":["Success"],"data":${emp(5, "Raka Pratama", "Finance", "Supervisor")}}""")
        answer("chat/room/personal", """{"success":true,"message":"success","result":{"room_id":"21","room_type":"personal",""" +
            """"room_name":"Raka Pratama","user_id":2,"user_email":"raka@valrito.example","member_count":2}}""")
        val screen = directory()
        settle()
        val list = screen.find<RecyclerView>(R.id.rvDirectory)
        tap(list.row(0))
        val detail = screen.started()!!
        // Class name and id extra are paired so one assertion checks both, and the id is the
        // employee's id as a string.
        assertEquals(DetailDirectoryActivity::class.java.name to "5", detail.component!!.className to detail.getStringExtra("data"))

        // Without the chat sign-in the row says so; signed in, it opens the room that the chat server gives for the email.
        tap(list.row(0).find(R.id.ivChat))
        // Idling runs the tap's posted work so the snackbar is shown before it is read.
        ShadowLooper.idleMainLooper()
        assertEquals(context.getString(com.prineria.chato.sdk.R.string.chat_not_signed_in), screen.snackbar())
        // Saving a chat login turns the same row tap from the snackbar into the room request.
        ChatoUtils.saveUserLogin(context, """{"user_id":1,"name":"Dina Larasati","access_token":"chat-token"}""")
        opensTheChat(screen, list.row(0).find(R.id.ivChat))

        val shown = open(DetailDirectoryActivity::class.java, detail)
        assertEquals("5", request("v1/getAllEmployeeById").query()["emp_id"])
        settle()
        // The position line joins position and unit with a bar, and a phone of "0" reads as "-".
        assertEquals(listOf("Raka Pratama", "Supervisor | Finance", "-"), listOf(R.id.tvNamaPegawai, R.id.etPosition, R.id.etTelp).map { shown.text(it) })
        opensTheChat(shown, shown.find(R.id.fab))
    }

    @Test
    fun theDialButtonOpensTheDialerForAnEmployeeWithoutAPhone() {
        signIn()
        // The phone is set to null, which also shows "-", and the dial button still starts a dial
        // intent.
        answer("v1/getAllEmployeeById", """{"status":true,"messages":["Success"],"data":${emp(5, "Raka Pratama").replace("\"emp_phone\":\"0\"", "\"emp_phone\":null")}}""")
        val shown = open(DetailDirectoryActivity::class.java, Intent(context, DetailDirectoryActivity::class.java).putExtra("data", "5"))
        settle()
        assertEquals("-", shown.text(R.id.etTelp))
        tap(shown.find(R.id.fabTelp))
        assertEquals(Intent.ACTION_DIAL, shown.started()!!.action)
    }

    private fun opensTheChat(from: Activity, entry: View) {
        tap(entry)
        // The room request is multipart, so the raw body is checked for an email field that holds
        // the employee's address.
        assertEquals(true, request("chat/room/personal").body.readUtf8().contains("name=\"email\"\r\n\r\nraka@valrito.example\r\n"))
        settle()
        val chat = from.started()!!
        assertEquals(ChatRoomActivity::class.java.name, chat.component!!.className)
        // The started intent carries the room model as a serializable extra, whose user_email
        // matches the reply.
        assertEquals("raka@valrito.example", (chat.getSerializableExtra("chatroom") as ChatRoomsUiModel).room.user_email)
    }


    @Test
    fun theNewDirectorysTwoTabsLoadAndSortTogether() {
        signIn()
        answer("v1/getAllEmployee", page(3, listOf(emp(1, "Dina Larasati", "Operations", "Staff"),
            emp(2, "Raka Pratama", "Finance", "Supervisor"), emp(3, "Budi Santoso", "Human Resources", "Manager"))))
        val screen = open(NewDirectoryActivity::class.java)
        // Each of the two tabs makes its own request with offset 0 and limit 500, so both requests
        // are taken off in turn.
        repeat(2) { assertEquals(mapOf("offset" to "0", "limit" to "500"), request("v1/getAllEmployee").query()) }
        settle()
        // Tabs are keyed by their type so each list is checked against its own order.
        val tabs = screen.supportFragmentManager.fragments.filterIsInstance<DirectoryFragment>()
            .associate { it.type to it.requireView().find<RecyclerView>(R.id.rvDirectory) }
        // The dept tab orders rows by unit name (Finance, Human Resources, Operations). The post
        // tab orders them by position name (Manager, Staff, Supervisor).
        assertEquals(listOf("Raka Pratama", "Budi Santoso", "Dina Larasati"), tabs["dept"]!!.names())
        assertEquals(listOf("Budi Santoso", "Dina Larasati", "Raka Pratama"), tabs["post"]!!.names())

        later()
        screen.onOptionsItemSelected(RoboMenuItem(R.id.mSort))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rbZA)!!.performClick()
        tap(ShadowDialog.getLatestDialog().findViewById(com.prineria.worxspace.R.id.btSubmit)!!)
        settle()
        // A Z to A choice in the sort dialog applies to both tabs, so each one now lists names in
        // descending order.
        tabs.values.forEach { assertEquals(listOf("Raka Pratama", "Dina Larasati", "Budi Santoso"), it.names()) }

        tap(tabs["post"]!!.row(0))
        val detail = screen.started()!!
        // After the sort, the first row of the post tab is the employee with id 2.
        assertEquals(DetailDirectoryActivity::class.java.name to "2", detail.component!!.className to detail.getStringExtra("data"))
    }

    @Test
    fun theNewDirectorysTabsStillSortTogetherWhenTheScreenIsRecreated() {
        signIn()
        answer("v1/getAllEmployee", page(2, listOf(emp(1, "Dina Larasati", "Operations", "Staff"), emp(2, "Raka Pratama", "Finance", "Supervisor"))))
        val controller = Robolectric.buildActivity(NewDirectoryActivity::class.java).setup()
        settle()
        // Recreating rebuilds the tab fragments, and the sort must still reach both of them.
        controller.recreate()
        settle()
        val screen = controller.get()
        val tabs = screen.supportFragmentManager.fragments.filterIsInstance<DirectoryFragment>().map { it.requireView().find<RecyclerView>(R.id.rvDirectory) }
        assertEquals(2, tabs.size)
        later()
        screen.onOptionsItemSelected(RoboMenuItem(R.id.mSort))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rbZA)!!.performClick()
        tap(ShadowDialog.getLatestDialog().findViewById(com.prineria.worxspace.R.id.btSubmit)!!)
        settle()
        tabs.forEach { assertEquals(listOf("Raka Pratama", "Dina Larasati"), it.names()) }
    }
}
