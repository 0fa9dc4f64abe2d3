package com.prineria.chato.sdk.app.chatroom.model

import java.io.Serializable

/**
 * The room a detail or shared-media screen shows (extra "data"): its id, the signed-in chat
 * user's id, and its name, type and, for a person, the person's email.
 */
data class ChatRoomUiModel(
    val room_id: String,
    val user_id: Int,
    val room_name: String?,
    val room_type: String?,
    val user_email: String?,
    val member_count: Int
) : Serializable
