/*
 * Profile response envelope pairing a DataProfile payload with a status flag and a list of
 * messages.
 */
package com.valrito.lite.profile.model

import com.google.gson.annotations.SerializedName

data class ResponProfile(
    @SerializedName("data")
    var dataProfile: DataProfile? = DataProfile(),
    @SerializedName("messages")
    var messages: List<String>? = listOf(),
    @SerializedName("status")
    var status: Boolean? = false
)
