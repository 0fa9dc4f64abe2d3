/*
 * Gson model of an employee's name, photo, unit and gender, all kept as strings.
 */
package com.valrito.lite.cuti.model

import com.google.gson.annotations.SerializedName

data class Employee(
    @SerializedName("name")
    var name: String? = "",

    @SerializedName("photo")
    var photo: String? = "",

    @SerializedName("unit")
    var unit: String? = "",

    @SerializedName("emp_gender")
    var emp_gender: String? = ""
)
