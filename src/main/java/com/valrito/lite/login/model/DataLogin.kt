/*
 * Holds the employee fields of a login reply; Gson maps the snake_case JSON keys onto them, and
 * each field is nullable with a zero or empty default.
 */
package com.valrito.lite.login.model

import com.google.gson.annotations.SerializedName

data class DataLogin(
    @SerializedName("emp_id") var empId: Int? = 0,
    @SerializedName("emp_gender") var empGender: String? = "",
    @SerializedName("emp_name") var empName: String? = "",
    @SerializedName("emp_lang") var empLang: String? = "",
    @SerializedName("photo") var photo: String? = "",
    @SerializedName("token") var token: String? = ""
)
