/*
 * Clears the chat's video-downloading flag and redraws the whole adapter. VideoDownloadCallback
 * passes it to the activity's permission method after a download succeeds.
 */
package com.prineria.chato.sdk.app.sharedmedia.adapter

import com.prineria.chato.sdk.app.chatroomdetail.UserRoomDetailNewActivity
import com.prineria.chato.sdk.data.DAO.Chat.Chat

class AskPermissionDownloadFinished(private val chat: Chat, private val adapter: SharedInfoMainMediaImagePersonAdapter) : UserRoomDetailNewActivity.AskPermission {
    override fun permission() {
        chat.videoDownloding = false
        adapter.notifyDataSetChanged()
    }
}
