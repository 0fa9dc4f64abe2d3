/*
 * Wraps the server reply to adding a member: a status flag, a message list and an AddMemberData
 * payload.
 */
package com.valrito.lite.todo.model

import com.google.gson.annotations.SerializedName

data class ResponseAddMember(
    @SerializedName("status")
    var status: Boolean? = false,
    @SerializedName("messages")
    var messages: List<String>? = listOf(),
    @SerializedName("data")
    var `data`: AddMemberData? = AddMemberData()
)
