/*
 * Carries a presence setup read by Gson: date, shift window, server time, time zone code, map zoom
 * and the allowed PresenceZone list.
 */
package com.valrito.lite.presensi.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Being Serializable lets the object go through Java serialization, which also needs every
 * PresenceZone in the list to be serializable.
 */
data class DataPreparePresence(
    @SerializedName("date") var date: String? = "",
    @SerializedName("is_presence_in") var isPresenceIn: Boolean? = false,
    @SerializedName("presence_shift_end") var presenceShiftEnd: String? = "",
    @SerializedName("presence_shift_start") var presenceShiftStart: String? = "",
    @SerializedName("presence_zone") var presenceZone: List<PresenceZone>? = emptyList(),
    @SerializedName("server_time") var serverTime: String? = "",
    @SerializedName("shift_id") var shiftId: Int? = 0,
    @SerializedName("shift_name") var shiftName: String? = "",
    @SerializedName("timezone_code") var timezoneCode: String? = "",
    @SerializedName("zoom_maps") var zoomMap: Int? = 17,
) : Serializable
