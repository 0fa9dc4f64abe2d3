/*
 * Holds one comment on a task as Gson reads or writes it, with each snake_case JSON key mapped to
 * a camelCase property.
 */
package com.valrito.lite.todo.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a no-argument constructor exists and any key missing from the
 * JSON leaves 0 or an empty string.
 */
data class CommentModel(
    @SerializedName("comment_id")
    var commentId: Int? = 0,
    @SerializedName("emp_id")
    var empId: Int? = 0,
    @SerializedName("emp_name")
    var empName: String? = "",
    @SerializedName("emp_photo")
    var empPhoto: String? = "",
    @SerializedName("task_id")
    var taskId: Int? = 0,
    @SerializedName("comment_notes")
    var commentNotes: String? = "",
    @SerializedName("comment_file")
    var commentFile: String? = "",
    @SerializedName("comment_date_time")
    var commentDateTime: String? = "",
)
