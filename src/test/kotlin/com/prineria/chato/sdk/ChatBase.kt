package com.prineria.chato.sdk

import com.prineria.chato.sdk.utils.ChatoUtils
import com.valrito.lite.ServerTest
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Before
import org.robolectric.Robolectric
import com.squareup.picasso.PicassoProvider
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Base of the chat tests: the chat server's answers (on the same MockWebServer as the HR server's,
 * as Api takes its base from api.base.url), keyed by path and, for room media, by type.
 */
abstract class ChatBase : ServerTest() {

    private val chatAnswers = HashMap<String, String>()

    @Before
    fun chatServer() {
        // Android creates the manifest's providers before the app starts; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider::class.java, context.packageName + ".com.squareup.picasso")
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!.substringAfter('/')
                val key = path.substringBefore('?') + (Regex("[?&]type=(\\w+)").find(path)?.let { "#" + it.groupValues[1] } ?: "")
                val body = chatAnswers[key] ?: chatAnswers[key.substringBefore('#')] ?: return MockResponse().setResponseCode(404)
                return MockResponse().setBody(body.replace("BASE/", System.getProperty("api.base.url")))
            }
        })
    }

    /** Answers path (with "#type" for room media) with {"success":true,"message":"success","result":result}. */
    fun chatAnswer(path: String, result: String) {
        chatAnswers[path] = """{"success":true,"message":"success","result":$result}"""
    }

    fun chatAnswerRaw(path: String, body: String) {
        chatAnswers[path] = body
    }

    /** Dina signed in on the chat server, as ChatoBaseApplication.setChatoToken leaves it. */
    fun chatSignIn() {
        ChatoUtils.saveUserLogin(context, """{"user_id":1,"name":"Dina Larasati","access_token":"chat-token"}""")
    }

    fun msg(id: Int, from: Int, type: String, text: String, name: String? = null, date: String = "2026-12-15", time: String = "09:00") =
        """{"message_id":$id,"room_id":"20","from_user_id":$from,"from_username":"User $from","message_text":"$text",""" +
            """"message_type":"$type","message_attachment":${name?.let { "\"BASE/files/chat/20/$it\"" }},""" +
            """"message_attachment_name":${name?.let { "\"$it\"" }},"message_attachment_thumbnail":${name?.let { "\"BASE/files/chat/20/$it.png\"" }},""" +
            """"message_attachment_duration":95,"message_date":"$date","message_time":"$time"}"""

    val group = """{"room_id":"20","room_code":"G-20","room_type":"group","room_name":"Operations Team","member_count":4,""" +
        """"unread_count":2,"last_message":"Hi","last_message_time":"10:15"}"""
    val person = """{"room_id":"21","room_code":"P-21","room_type":"personal","room_name":"Raka Pratama","user_id":2,""" +
        """"user_email":"raka@valrito.example","member_count":2,"unread_count":0}"""

    /** The row at position, after laying the list out as a screen would. */
    fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }
}
