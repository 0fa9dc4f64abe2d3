/*
 * Holds the employee list read from the "employee" key of a response's data.
 */
package com.valrito.lite.jamkerjatim.model

import com.google.gson.annotations.SerializedName

data class DataFilterKaryawan(
    @SerializedName("employee")
    var employee: List<Employee>? = listOf()
)
