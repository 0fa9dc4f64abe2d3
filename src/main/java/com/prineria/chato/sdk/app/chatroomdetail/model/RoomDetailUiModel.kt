package com.prineria.chato.sdk.app.chatroomdetail.model

import java.io.Serializable

/**
 * A room as the room-detail requests hand it on; the chat server's rooms (RoomChat) are one.
 */
interface RoomDetailUiModel : Serializable
