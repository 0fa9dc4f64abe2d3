/*
 * Gson-mapped leave quota and used count, both defaulting to 0.
 */
package com.valrito.lite.home.model

import com.google.gson.annotations.SerializedName

data class LeaveQuota(
    @SerializedName("quota") var quota: Int? = 0,
    @SerializedName("used") var used: Int? = 0,
)
