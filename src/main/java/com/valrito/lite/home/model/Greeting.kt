/*
 * Gson-mapped greeting entry for an employee; unlike EmployeesBirthday, emp_id arrives here as a
 * String, and every field defaults to an empty string.
 */
package com.valrito.lite.home.model

import com.google.gson.annotations.SerializedName

data class Greeting(
    @SerializedName("emp_id") var empId: String? = "",
    @SerializedName("type") var type: String? = "",
    @SerializedName("name") var name: String? = "",
    @SerializedName("picture") var picture: String? = "",
    @SerializedName("position") var position: String? = "",
    @SerializedName("emp_gender") var empGender: String? = "",
    @SerializedName("unit") var unit: String? = "",
    @SerializedName("emp_date") var emp_date: String? = "",
)
