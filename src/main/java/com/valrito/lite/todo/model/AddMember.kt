/*
 * Gson maps this class to JSON with one task_id and a list of user_id values.
 */
package com.valrito.lite.todo.model

import com.google.gson.annotations.SerializedName

data class AddMember(
    @SerializedName("task_id") var taskId: Int? = 0,
    @SerializedName("user_id") var userId: MutableList<Int> = mutableListOf()
)
