/*
 * Wraps the reply to creating a comment, with a status flag, messages and the created
 * CommentModel.
 */
package com.valrito.lite.todo.model

import com.google.gson.annotations.SerializedName

data class ResponseCreateComment(
    @SerializedName("status")
    var status: Boolean? = false,
    @SerializedName("messages")
    var messages: List<String>? = listOf(),
    @SerializedName("data")
    var `data`: CommentModel? = CommentModel()
)
