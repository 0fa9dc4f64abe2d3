/*
 * Holds a notification API response that Gson fills from the "data", "messages" and "status" JSON
 * keys, each nullable with a default.
 */
package com.valrito.lite.notifikasi.model

import com.google.gson.annotations.SerializedName

data class ResponNotification(

    @SerializedName("data")
    var dataNotification: DataNotification? = DataNotification(),

    @SerializedName("messages")
    var messages: List<String>? = emptyList(),

    @SerializedName("status")
    var status: Boolean? = false
)
