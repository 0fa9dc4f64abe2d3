/*
 * Profile fields for one employee, each bound by Gson to a snake_case JSON key.
 */
package com.valrito.lite.profile.model

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to an empty string, so Kotlin also generates a no-argument constructor;
 * the types stay nullable because a JSON null can still be assigned.
 */
data class DataProfile(
    @SerializedName("emp_name")
    var empName: String? = "",
    @SerializedName("emp_gender")
    var empGender: String? = "",
    @SerializedName("emp_number")
    var empNumber: String? = "",
    @SerializedName("emp_position")
    var empPosition: String? = "",
    @SerializedName("emp_unit")
    var empUnit: String? = "",
    @SerializedName("area_name")
    var areaName: String? = "",
    @SerializedName("emp_email")
    var empEmail: String? = "",
    @SerializedName("emp_phone")
    var empPhone: String? = "",
    @SerializedName("emp_nick_name")
    var empNickName: String? = "",
    @SerializedName("photo")
    var photo: String? = "",
    @SerializedName("emp_join_date")
    var empJoinDate: String? = ""
)
