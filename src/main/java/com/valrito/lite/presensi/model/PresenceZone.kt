/*
 * Presence zone decoded from JSON: an id, centre coordinates and a radius.
 */
package com.valrito.lite.presensi.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Latitude, longitude and radius are strings; parse them before numeric use.
 */
data class PresenceZone(
    @SerializedName("preszone_id")
    var preszoneId: Int? = 0,

    @SerializedName("preszone_latitude")
    var preszoneLatitude: String? = "",

    @SerializedName("preszone_longitude")
    var preszoneLongitude: String? = "",

    @SerializedName("preszone_radius")
    var preszoneRadius: String? = ""
) : Serializable
