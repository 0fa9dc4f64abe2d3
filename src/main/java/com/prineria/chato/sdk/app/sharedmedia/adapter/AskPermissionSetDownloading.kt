/*
 * Sets the chat's video-downloading flag and redraws the whole adapter. The adapter's video click
 * listener passes it to the activity's permission method before it starts a download.
 */
package com.prineria.chato.sdk.app.sharedmedia.adapter

import com.prineria.chato.sdk.app.chatroomdetail.UserRoomDetailNewActivity
import com.prineria.chato.sdk.data.DAO.Chat.Chat

class AskPermissionSetDownloading(private val chat: Chat, private val adapter: SharedInfoMainMediaImagePersonAdapter) : UserRoomDetailNewActivity.AskPermission {
    override fun permission() {
        chat.videoDownloding = true
        adapter.notifyDataSetChanged()
    }
}
