/*
 * Same envelope shape as the prepare reply, with a DataPresenceList payload read from "data".
 */
package com.valrito.lite.presensi.model

import com.google.gson.annotations.SerializedName

data class ResponPresenceList(
    @SerializedName("data")
    var dataPresenceList: DataPresenceList? = DataPresenceList(),
    @SerializedName("messages")
    var messages: List<String>? = listOf(),
    @SerializedName("status")
    var status: Boolean? = false
)
