package com.prineria.chato.sdk.app.chatrooms.uimodel

import com.prineria.chato.sdk.data.DAO.RoomChat.RoomChat
import java.io.Serializable

/**
 * A row of the chat list, and the room ChatRoomActivity opens (extra "chatroom").
 */
class ChatRoomsUiModel(val room: RoomChat) : Serializable {
    /** Chosen by a long press in the chat list. */
    var isSelected = false
}
