/*
 * Shows one room's conversation and sends plain-text messages to it through the chat server's REST
 * calls. onCreate reads the room from the intent and wires the toolbar, the list and the send
 * button. It then clears the room's stored pushes and loads the messages. Every load replaces the
 * shared messages list that MessageAdapter reads, and then scrolls to the end. A successful send
 * does not add the message locally; it empties the box and loads the whole list again. All
 * requests carry the signed-in user's access token.
 */
package com.prineria.chato.sdk.app.chatroom

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prineria.chato.sdk.R
import com.prineria.chato.sdk.app.chatroom.model.ChatRoomUiModel
import com.prineria.chato.sdk.app.chatroomdetail.UserRoomDetailNewActivity
import com.prineria.chato.sdk.app.chatrooms.uimodel.ChatRoomsUiModel
import com.prineria.chato.sdk.app.grouproomdetail.GroupInfoNewActivity
import com.prineria.chato.sdk.data.DAO.Chat.Chat
import com.prineria.chato.sdk.data.constant.Api
import com.prineria.chato.sdk.module.request.GGFWRest
import com.prineria.chato.sdk.module.request.RequestInterface
import com.prineria.chato.sdk.utils.ChatoUtils
import com.prineria.ggfw.utils.VolleyMultipartRequest
import com.google.gson.Gson
import org.json.JSONObject

/**
 * A conversation (extra "chatroom" = ChatRoomsUiModel): the room's messages from the chat server
 * and a box to send a text. The title opens the room's detail, a person's or a group's. Opening
 * the room clears its chat pushes.
 */
class ChatRoomActivity : AppCompatActivity() {

    /**
     * Set first thing in onCreate; every request and both detail screens take the room's id, name
     * and type from it.
     */
    private lateinit var room: ChatRoomsUiModel
    /**
     * Holds the messages in the order the server returns them, so index 0 is drawn at the top and
     * the last one next to the send box; only loadMessages changes it.
     */
    private val messages = ArrayList<Chat>()
    /**
     * Made with the activity. As an inner class it reads messages and user directly, so it must be
     * notified after every change to messages.
     */
    private val adapter = MessageAdapter()
    /**
     * Lazy because the activity has no usable context while its fields initialise; the first read
     * comes from loadMessages in onCreate.
     */
    private val user by lazy { ChatoUtils.getUserLogin(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_room)
        // A missing "chatroom" extra, or one of another type, makes this cast throw.
        room = intent.getSerializableExtra("chatroom") as ChatRoomsUiModel
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = room.room.room_name
        toolbar.setNavigationIcon(R.drawable.ic_chat_back)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // A tap anywhere on the toolbar, the title included, opens the room's detail; the
        // navigation icon keeps its own back listener.
        toolbar.setOnClickListener { openDetail() }
        val list = findViewById<RecyclerView>(R.id.rvMessages)
        // stackFromEnd fills the list from the bottom, so a short conversation sits next to the
        // message box instead of at the top.
        list.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        list.adapter = adapter
        findViewById<Button>(R.id.btSend).setOnClickListener { send() }
        // Runs on every opening of the room, before the messages arrive.
        clearPushes(this, room.room.room_id)
        loadMessages()
    }

    private fun openDetail() {
        val r = room.room
        // The detail screens need the signed-in user's id beside the room, because they ask for
        // the room's shared media as that user.
        val data = ChatRoomUiModel(r.room_id, user.user_id, r.room_name, r.room_type, r.user_email, r.member_count)
        // isGroup picks the group info screen; any other room is shown as a one-to-one room.
        val target = if (r.isGroup) GroupInfoNewActivity::class.java else UserRoomDetailNewActivity::class.java
        startActivity(Intent(this, target).putExtra("data", data).putExtra("title", r.room_name))
    }

    private fun loadMessages() {
        // Fetches the whole conversation with no paging, so every call downloads and redraws all
        // messages.
        GGFWRest.GET(Api.list_message(room.room.room_id, user.user_id), object : RequestInterface.OnGetRequest {
            override fun onPreExecuted() {}

            override fun onSuccess(response: JSONObject?) {
                // A reply with "success" false goes to onFailure, so a server refusal shows its
                // message in the same toast as a network failure.
                if (!response!!.optBoolean("success")) return onFailure(response.optString("message"))
                val result = response.getJSONArray("result")
                // Cleared only after a successful reply whose result array was read, so a failed
                // reload keeps the messages already shown.
                messages.clear()
                // Each array element goes back to JSON text and Gson turns it into a Chat.
                for (i in 0 until result.length()) messages.add(Gson().fromJson(result.getJSONObject(i).toString(), Chat::class.java))
                adapter.notifyDataSetChanged()
                // Jumps to the newest message after each load; an empty room is skipped, where
                // size - 1 would be -1.
                if (messages.isNotEmpty()) findViewById<RecyclerView>(R.id.rvMessages).scrollToPosition(messages.size - 1)
            }

            override fun onFailure(error: String?) {
                Toast.makeText(this@ChatRoomActivity, error, Toast.LENGTH_SHORT).show()
            }

            override fun requestParam(): MutableMap<String, String> = HashMap()

            override fun requestHeaders(): MutableMap<String, String> = hashMapOf("Authorization" to "Bearer " + user.access_token)
        })
    }

    /**
     * Posts the typed text as a multipart form with no file parts.
     */
    private fun send() {
        val box = findViewById<EditText>(R.id.etMessage)
        val text = box.text.toString().trim()
        // The text is trimmed first, so a box holding only spaces sends nothing and keeps its
        // content.
        if (text.isEmpty()) return
        GGFWRest.POSTMultipart(Api.send_message(), this, object : RequestInterface.OnMultipartRequest {
            override fun onPreExecuted() {}

            override fun onSuccess(response: JSONObject?) {
                if (!response!!.optBoolean("success")) return onFailure(response.optString("message"))
                // The box is emptied only after the server accepted the message, so after a
                // failure the text stays for another try.
                box.setText("")
                // The sent message shows up only through this reload.
                loadMessages()
            }

            override fun onFailure(error: String?) {
                Toast.makeText(this@ChatRoomActivity, error, Toast.LENGTH_SHORT).show()
            }

            // text was captured when the button was pressed, so edits made while the request runs
            // are not sent.
            override fun requestParam(): MutableMap<String, String> =
                hashMapOf("room_id" to room.room.room_id, "message_text" to text, "message_type" to "text")

            override fun requestHeaders(): MutableMap<String, String> = hashMapOf("Authorization" to "Bearer " + user.access_token)

            // No attachments; message_type "text" marks the message as plain text.
            override fun requestData(): MutableMap<String, VolleyMultipartRequest.DataPart> = HashMap()
        })
    }

    inner class MessageAdapter : RecyclerView.Adapter<MessageAdapter.Holder>() {
        inner class Holder(val view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_message, parent, false))

        override fun getItemCount() = messages.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val chat = messages[position]
            // A message is the user's own when its sender id equals the signed-in user's id. Own
            // messages sit at the END edge without a sender name; others sit at the START edge
            // with the name.
            val mine = chat.from_user_id == user.user_id
            (holder.view as LinearLayout).gravity = if (mine) Gravity.END else Gravity.START
            holder.view.findViewById<TextView>(R.id.tvSender).apply {
                text = chat.from_username
                visibility = if (mine) View.GONE else View.VISIBLE
            }
            // Media messages show the type in brackets and the attachment name, then any text on a
            // second line. For example, type "file", name "a.pdf" and text "see" give "[file]
            // a.pdf", then "see". Every other type shows only the text.
            holder.view.findViewById<TextView>(R.id.tvMessage).text = when (chat.message_type) {
                "image", "video", "file" -> "[" + chat.message_type + "] " + (chat.message_attachment_name ?: "") +
                        (if (chat.message_text.isNullOrEmpty()) "" else "\n" + chat.message_text)
                else -> chat.message_text
            }
            // The time is shown as the server sent it, with no formatting.
            holder.view.findViewById<TextView>(R.id.tvTime).text = chat.message_time
        }
    }

    companion object {
        /** Drops the room's stored chat pushes and takes its notification down. */
        fun clearPushes(context: Context, roomId: String?) {
            // Takes the application context for the thread, so the thread keeps no reference to
            // the activity that called it.
            val app = context.applicationContext
            // The database delete runs on a new thread and may finish after this method returns.
            // The notification is cancelled right away by the id roomId.hashCode(), which Kotlin
            // makes 0 for a null id.
            Thread { ChatoUtils.notifDB(app).db_notif().deleteRoomChatNotif(roomId) }.start()
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(roomId.hashCode())
        }
    }
}
