package com.prineria.chato.sdk.module.service.Firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import com.prineria.chato.sdk.R
import com.prineria.chato.sdk.app.chatroom.ChatRoomActivity
import com.prineria.chato.sdk.app.chatrooms.uimodel.ChatRoomsUiModel
import com.prineria.chato.sdk.data.DAO.Chat.NotifChat
import com.prineria.chato.sdk.data.DAO.RoomChat.RoomChat
import com.prineria.chato.sdk.utils.ChatoUtils

/**
 * Turns a chat push into a notification. The app hands on the push's data as Map text
 * ("{room_id=7, from_username=Raka, message_text=Hi, ...}"); the message is kept in NotifDB until
 * its room is opened, and the room's notification lists every message kept for it and opens the
 * room. Runs on the push's worker thread. The context is only used once a push arrives, because
 * the app builds this object before its service has a base context.
 */
class ChatoFirebaseService(private val context: Context, @DrawableRes private val icon: Int) {

    fun onMessageReceived(data: String) {
        val push = parse(data)
        val roomId = push["room_id"] ?: return
        val chat = NotifChat(int(push["message_id"]), int(push["from_user_id"]), push["from_username"],
            push["from_username_photo"], int(push["to_user_id"]), push["to_username"], push["to_username_photo"],
            push["message_text"], push["message_type"], push["message_attachment"], push["message_status"],
            push["message_date"], push["message_time"], data)
        chat.setRoom_id(roomId)
        chat.setRoom_code(push["room_code"])
        chat.setRoom_type(push["room_type"])
        chat.setMessage_attachment_name(push["message_attachment_name"])
        val access = ChatoUtils.notifDB(context).db_notif()
        access.insertChatNotif(chat)
        notify(roomId, push, access.getChatNotifs(roomId))
    }

    private fun notify(roomId: String, push: Map<String, String>, kept: List<NotifChat>) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, context.getString(R.string.chat), NotificationManager.IMPORTANCE_HIGH))
        }
        val title = push["room_name"] ?: push["from_username"] ?: context.getString(R.string.chat)
        val room = RoomChat.of(roomId, push["room_code"], push["room_type"], title)
        val open = Intent(context, ChatRoomActivity::class.java).putExtra("chatroom", ChatRoomsUiModel(room))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val intent = PendingIntent.getActivity(context, roomId.hashCode(), open,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val style = NotificationCompat.InboxStyle()
        kept.forEach { style.addLine(line(it)) }
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(icon)
            .setContentTitle(title)
            .setContentText(line(kept.last()))
            .setNumber(kept.size)
            .setStyle(style)
            .setAutoCancel(true)
            .setContentIntent(intent)
            .build()
        manager.notify(roomId.hashCode(), notification)
    }

    /** "Raka: Hi", or the attachment's name for a picture, video or file. */
    private fun line(chat: NotifChat): String {
        val text = if (chat.message_text.isNullOrEmpty()) chat.message_attachment_name.orEmpty() else chat.message_text
        return if (chat.room_type == "group") chat.from_username + ": " + text else text
    }

    private fun int(value: String?) = value?.trim()?.toIntOrNull() ?: 0

    companion object {
        private const val CHANNEL = "chato_channel"

        /** The keys and values of Map text "{a=1, b=x, y}"; a value may hold ", " when no "key=" follows it. */
        fun parse(data: String): Map<String, String> {
            val body = data.trim().removePrefix("{").removeSuffix("}")
            val map = LinkedHashMap<String, String>()
            for (entry in body.split(Regex(", (?=\\w+=)"))) {
                val i = entry.indexOf('=')
                if (i > 0) map[entry.substring(0, i).trim()] = entry.substring(i + 1)
            }
            return map
        }
    }
}
