/*
 * Wraps the reply to creating a task, with a status flag, messages and a CreateTask payload.
 */
package com.valrito.lite.todo.model

import com.google.gson.annotations.SerializedName

data class ResponseCreateTask(
    @SerializedName("status")
    var status: Boolean? = false,
    @SerializedName("messages")
    var messages: List<String>? = listOf(),
    @SerializedName("data")
    var `data`: CreateTask? = CreateTask()
)
