/*
 * Holds one employee's home-screen data, read from JSON by Gson, with nested objects for leave
 * quota, presence, shift and new employees. Each property is bound to its snake_case JSON key.
 */
package com.valrito.lite.home.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-arg constructor and keys missing from the
 * JSON keep these defaults. An explicit JSON null still sets the property to null, and `shift`
 * reads the "shift_and_presence" key.
 */
data class DataHome(
    @SerializedName("emp_id")
    var empId: Int? = 0,
    @SerializedName("company_name")
    var companyName: String? = "",
    @SerializedName("emp_name")
    var empName: String? = "",
    @SerializedName("emp_gender")
    var empGender: String? = "",
    @SerializedName("leave_quota")
    var leaveQuota: LeaveQuota? = LeaveQuota(),
    @SerializedName("photo")
    var photo: String? = "",
    @SerializedName("presence")
    var presence: Presence? = Presence(),
    @SerializedName("shift_name")
    var shiftName: String? = "",
    @SerializedName("status_presence")
    var statusPresence: String? = "",
    @SerializedName("time_presence")
    var timePresence: String? = "",
    @SerializedName("shift_and_presence")
    var shift: ShiftandPresence? = ShiftandPresence(),
    @SerializedName("new_employees")
    var newEmployees: List<NewEmployees>? = emptyList()
)
