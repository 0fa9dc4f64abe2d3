/*
 * Same shape as the leave page, but holding overtime requests under the "list" key.
 */
package com.valrito.lite.persetujuan.model

import com.google.gson.annotations.SerializedName

data class DataOvertimeApproval(
 @SerializedName("total_page")
 var totalPage: Int? = 0,
 @SerializedName("list")
 var overtimeApproval: List<OvertimeApproval>? = emptyList()
)
