/*
 * Gson-mapped leave type whose flags arrive as Int values, not Boolean; every field is nullable
 * and defaults to zero or an empty name.
 */
package com.valrito.lite.cuti.model

import com.google.gson.annotations.SerializedName

data class TypeLeave(
    @SerializedName("perstype_id")
    var perstypeId: Int? = 0,

    @SerializedName("perstype_name")
    var pertypeName: String? = "",

    @SerializedName("is_range")
    var isRange: Int? = 0,

    @SerializedName("is_quota_reduce")
    var isQuotaReduce: Int? = 0,

    @SerializedName("is_allow_backdate")
    var isAllowBackdate: Int? = 0,

    @SerializedName("max_date")
    var maxDate: Int? = 0,

    @SerializedName("is_need_attachment")
    var isNeedAttachment: Int? = 0,

    @SerializedName("is_fullday")
    var isFullDay: Int? = 0
)
