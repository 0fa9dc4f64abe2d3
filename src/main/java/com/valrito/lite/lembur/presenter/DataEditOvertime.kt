/*
 * Gson-mapped model of one overtime record, binding each snake_case JSON key to a field.
 */
package com.valrito.lite.lembur.presenter

import com.valrito.lite.lembur.model.Dates
import com.valrito.lite.lembur.model.Employee
import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, which also gives the class a no-argument constructor.
 */
data class DataEditOvertime(
		@SerializedName("overtime_number")
		var overtimeNumber: String? = "",
		@SerializedName("overtime_date_request")
		var overtimeDateRequest: String? = "",
		@SerializedName("overtime_status")
		var overtimeStatus: Int? = 0,
		@SerializedName("employee")
		var employee: Employee? = Employee(),
		@SerializedName("dates")
		var dates: List<Dates>? = listOf()
)
