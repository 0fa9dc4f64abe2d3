/*
 * Gson maps this class to JSON with only task_id and checklist_notes, and no checklist_id or
 * status.
 */
package com.valrito.lite.todo.model

import com.google.gson.annotations.SerializedName

data class ChecklistSetupCreateModel(
    @SerializedName("task_id") var taskId: Int? = 0,
    @SerializedName("checklist_notes") var checklistNotes: String? = "",
)
