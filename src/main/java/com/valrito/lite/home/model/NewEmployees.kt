/*
 * Holds one new-employee record that Gson fills from JSON keys such as emp_id and join_date, and
 * Serializable lets the whole object be passed on.
 */
package com.valrito.lite.home.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Fields default to empty strings but stay nullable, because an explicit JSON null replaces the
 * default.
 */
data class NewEmployees(

	@field:SerializedName("emp_id")
	var empId: String? = "",

	@field:SerializedName("name")
	var name: String? = "",

	@field:SerializedName("emp_gender")
	var empGender: String? = "",

	@field:SerializedName("picture")
	var picture: String? = "",

	@field:SerializedName("position")
	var position: String? = "",

	@field:SerializedName("unit")
	var unit: String? = "",

	@field:SerializedName("join_date")
	var joinDate: String? = "",
) : Serializable
