/*
 * Represents a task as JSON for Gson, and each SerializedName maps a snake_case key onto its
 * property. Every property has a default, so an instance can be created empty and then filled in
 * field by field.
 */
package com.valrito.lite.todo.model

import com.google.gson.annotations.SerializedName

/**
 * The reminder on/off flags are Int, not Boolean, so they travel as numbers. Labels, users and
 * files are lists that start empty, and the scalar fields are nullable.
 */
data class CreateTask(
    @SerializedName("task_id") var taskId: Int? = 0,
    @SerializedName("task_title") var taskTitle: String? = "",
    @SerializedName("task_type") var taskType: String? = "",
    @SerializedName("task_start_date") var taskStartDate: String? = "",
    @SerializedName("task_end_date") var taskEndDate: String? = "",
    @SerializedName("task_notes") var taskNotes: String? = "",
    @SerializedName("task_label_id") var taskLabelId: ArrayList<Int> = arrayListOf(),
    @SerializedName("task_reminder_start") var taskReminderStart: String? = "",
    @SerializedName("task_is_reminder_start") var taskIsReminderStart: Int? = 0,
    @SerializedName("task_reminder_end") var taskReminderEnd: String? = "",
    @SerializedName("task_is_reminder_end") var taskIsReminderEnd: Int? = 0,
    @SerializedName("task_user") var taskUser: List<Int> = arrayListOf(),
    @SerializedName("task_files") var taskFiles: ArrayList<String> = arrayListOf()
)
