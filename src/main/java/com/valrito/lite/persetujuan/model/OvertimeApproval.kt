/*
 * One overtime request, with the employee name, photo and both dates held as strings.
 */
package com.valrito.lite.persetujuan.model

import com.google.gson.annotations.SerializedName

/**
 * Only overtimeId is declared non-null; it defaults to an empty string.
 */
data class OvertimeApproval(
 @SerializedName("overtime_id")
 var overtimeId: String = "",
 @SerializedName("emp_name")
 var empName: String? = "",
 @SerializedName("photo")
 var photo: String? = "",
 @SerializedName("request_date")
 var requestDate: String? = "",
 @SerializedName("overtime_date")
 var overtimeDate: String? = ""
)
