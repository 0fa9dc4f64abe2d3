/*
 * One leave request row, mapping snake_case JSON keys to string fields, including the employee's
 * gender.
 */
package com.valrito.lite.persetujuan.model

import com.google.gson.annotations.SerializedName

/**
 * An explicit JSON null still yields null, so readers must handle null despite the empty defaults.
 */
data class LeaveApproval(
 @SerializedName("emp_name")
 var empName: String? = "",
 @SerializedName("leave_date")
 var leaveDate: String? = "",
 @SerializedName("leave_id")
 var leaveId: String? = "",
 @SerializedName("leave_type")
 var leaveType: String? = "",
 @SerializedName("photo")
 var photo: String? = "",
 @SerializedName("request_date")
 var requestDate: String? = "",

 @SerializedName("emp_gender")
 var emp_gender:String? = ""
)
