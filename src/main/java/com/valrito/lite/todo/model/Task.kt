/*
 * Describes one task record for Gson: each @field:SerializedName ties a snake_case JSON key to a
 * mutable, nullable property, and dates stay plain strings.
 */
package com.valrito.lite.todo.model

import com.google.gson.annotations.SerializedName

/**
 * Since every parameter has a default, Kotlin emits a no-argument constructor, so absent JSON keys
 * keep these defaults while an explicit JSON null yields null.
 */
data class Task(
	@field:SerializedName("task_id")
	var taskId: Int? = 0,

	@field:SerializedName("own_emp_id")
	var ownEmpId: Int? = 0,

	@field:SerializedName("emp_name")
	var empName: String? = "",

	@field:SerializedName("created_user")
	var createdUser: String? = "",

	@field:SerializedName("emp_photo")
	var empPhoto: String? = "",

	@field:SerializedName("task_type")
	var taskType: String? = "",

	@field:SerializedName("task_start_date")
	var taskStartDate: String? = "",

	@field:SerializedName("task_end_date")
	var taskEndDate: String? = "",

	@field:SerializedName("task_notes")
	var taskNotes: String? = "",

	@field:SerializedName("task_title")
	var taskTitle: String? = "",

	@field:SerializedName("label_name")
	var labelName: String? = "",

	@field:SerializedName("label_color")
	var labelColor: String? = "",

	@field:SerializedName("list_label")
	var listLabel: List<LabelDetail>? = emptyList()
)
