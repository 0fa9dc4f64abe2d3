/*
 * Gson maps this class to a checklist entry for a task, with the employee's name and photo beside
 * the note and a numeric status.
 */
package com.valrito.lite.todo.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-arg constructor; Gson keeps those
 * defaults for missing keys, but an explicit JSON null still yields null.
 */
data class ChecklistModel(
    @SerializedName("checklist_id") var checklistId: Int? = 0,
    @SerializedName("emp_id") var empId: Int? = 0,
    @SerializedName("emp_name") var empName: String? = "",
    @SerializedName("emp_photo") var empPhoto: String? = "",
    @SerializedName("task_id") var taskId: Int? = 0,
    @SerializedName("checklist_notes") var checklistNotes: String? = "",
    @SerializedName("checklist_status") var checklistStatus: Int? = 0,
)
