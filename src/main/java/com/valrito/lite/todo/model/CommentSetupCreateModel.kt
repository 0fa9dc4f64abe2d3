/*
 * Carries a new comment's task ID, notes and file under the same JSON keys that CommentModel uses.
 */
package com.valrito.lite.todo.model

import com.google.gson.annotations.SerializedName

data class CommentSetupCreateModel(
    @SerializedName("task_id")
    var taskId: Int? = 0,
    @SerializedName("comment_notes")
    var commentNotes: String? = "",
    @SerializedName("comment_file")
    var commentFile: String? = ""
)
