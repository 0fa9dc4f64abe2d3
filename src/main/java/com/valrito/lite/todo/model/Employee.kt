/*
 * Gson model of an employee; the @SerializedName keys decide the JSON names, so emp_id and empName
 * both map to snake_case keys.
 */
package com.valrito.lite.todo.model

import com.google.gson.annotations.SerializedName

data class Employee(
    @SerializedName("emp_id")
    var emp_id: Int? = 0,
    @SerializedName("emp_name")
    var empName: String? = "",
    @SerializedName("emp_photo")
    var empPhoto: String? = "",
    @SerializedName("emp_gender")
    var empGender: String? = ""
)
