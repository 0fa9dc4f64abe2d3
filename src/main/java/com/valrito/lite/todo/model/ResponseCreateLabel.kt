/*
 * Wraps the reply to creating a label, with a status flag, messages and a CreateLabel payload.
 */
package com.valrito.lite.todo.model

import com.google.gson.annotations.SerializedName

data class ResponseCreateLabel(
    @SerializedName("status")
    var status: Boolean? = false,
    @SerializedName("messages")
    var messages: List<String>? = listOf(),
    @SerializedName("data")
    var `data`: CreateLabel? = CreateLabel()
)
