/*
 * Employee parsed from emp_id and emp_name; isSelect is mapped under its own field name and holds
 * the row's checkbox state.
 */
package com.valrito.lite.jamkerjatim.model

import com.google.gson.annotations.SerializedName

data class Employee(
    @SerializedName("emp_id")
    var empId: Int? = 0,
    @SerializedName("emp_name")
    var empName: String? = "",
    var isSelect: Boolean? = false
)
