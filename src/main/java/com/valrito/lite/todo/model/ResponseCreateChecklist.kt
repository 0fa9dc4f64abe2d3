/*
 * Wraps the reply to creating a checklist; every field is nullable, so readers must check for null
 * before use.
 */
package com.valrito.lite.todo.model

import com.google.gson.annotations.SerializedName

data class ResponseCreateChecklist(
    @SerializedName("status")
    var status: Boolean? = false,
    @SerializedName("messages")
    var messages: List<String>? = listOf(),
    @SerializedName("data")
    var `data`: ChecklistModel? = ChecklistModel()
)
