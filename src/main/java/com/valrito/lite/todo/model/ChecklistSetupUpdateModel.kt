/*
 * Gson maps this class to JSON with checklist_id, task_id and checklist_status, and no notes text.
 */
package com.valrito.lite.todo.model

import com.google.gson.annotations.SerializedName

data class ChecklistSetupUpdateModel(
    @SerializedName("checklist_id") var checklistId: Int? = 0,
    @SerializedName("task_id") var taskId: Int? = 0,
    @SerializedName("checklist_status") var checklistStatus: Int? = 0,
)
