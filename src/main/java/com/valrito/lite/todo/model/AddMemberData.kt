/*
 * Gson maps this class to JSON with comment_id, emp_id, task_id and a list of user_id values.
 */
package com.valrito.lite.todo.model

import com.google.gson.annotations.SerializedName

/**
 * Each id field defaults to 0, and the user list defaults to empty.
 */
data class AddMemberData(
    @SerializedName("comment_id") var commentId: Int? = 0,
    @SerializedName("emp_id") var empId: Int? = 0,
    @SerializedName("task_id") var taskId: Int? = 0,
    @SerializedName("user_id") var userId: ArrayList<Int> = arrayListOf()
)
