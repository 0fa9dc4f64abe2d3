/*
 * Holds one presence record decoded from JSON by Gson, each property bound to its snake_case key
 * via @SerializedName.
 */
package com.valrito.lite.presensi.model

import com.google.gson.annotations.SerializedName

/**
 * All properties default to empty strings, giving a no-argument constructor; a key sent as JSON
 * null still sets null.
 */
data class PresenceList(

    @SerializedName("presence_date")
    var presenceDate: String? = "",

    @SerializedName("presence_in")
    var presenceIn: String? = "",

    @SerializedName("presence_out")
    var presenceOut: String? = "",

    @SerializedName("presence_shift_end")
    var presenceShiftEnd: String? = "",

    @SerializedName("presence_shift_start")
    var presenceShiftStart: String? = "",

    @SerializedName("prestype_name")
    var prestypeName: String? = "",

    @SerializedName("prestype_bg_color")
    var prestypeBgColor: String? = "",

    @SerializedName("presence_shift_name")
    var presenceShiftName: String? = ""
)
