/*
 * Holds the full detail of one to-do task as parsed by Gson from JSON, with each property bound to
 * a snake_case key through @SerializedName. Besides flat task fields, it nests lists of employees,
 * comments, checklist items, labels and file strings.
 */
package com.valrito.lite.todo.model

import com.valrito.lite.direktori.model.Employees
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor for Gson to
 * call. Keys missing from the JSON then keep these defaults, but a key sent as null still leaves
 * its property null.
 */
data class DetailTask(
    @SerializedName("task_id")
    var taskId: Int? = 0,
    @SerializedName("label_id")
    var labelId: Int? = 0,
    @SerializedName("label_name")
    var labelName: String? = "",
    @SerializedName("label_color")
    var labelColor: String? = "",
    @SerializedName("task_title")
    var taskTitle: String? = "",
    @SerializedName("own_emp_id")
    var ownEmpId: Int? = 0,
    @SerializedName("emp_name")
    var empName: String? = "",
    @SerializedName("emp_gender")
    var empGender: String? = "",
    @SerializedName("created_user")
    var createdUser: String? = "",
    @SerializedName("created_user_id")
    var createdUserId: Int? = 0,
    @SerializedName("emp_photo")
    var empPhoto: String? = "",
    @SerializedName("task_type")
    var taskType: String? = "",
    @SerializedName("task_start_date")
    var taskStartDate: String? = "",
    @SerializedName("task_end_date")
    var taskEndDate: String? = "",
    @SerializedName("task_notes")
    var taskNotes: String? = "",
    @SerializedName("task_files")
    var taskFiles: List<String>? = emptyList(),
    @SerializedName("list_emp")
    var listEmp: List<Employees>? = emptyList(),
    @SerializedName("list_comment")
    var listComment: List<CommentModel>? = emptyList(),
    @SerializedName("list_checklist")
    var listChecklist: List<ChecklistModel>? = emptyList(),
    @SerializedName("list_label")
    var listLabel: List<LabelDetail>? = emptyList()
)
