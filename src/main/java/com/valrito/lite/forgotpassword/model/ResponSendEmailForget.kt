/*
 * Gson maps a reply into its "data" object, its "messages" strings and its "status" flag. Each
 * field is nullable but starts with a non-null default.
 */
package com.valrito.lite.forgotpassword.model

import com.google.gson.annotations.SerializedName

data class ResponSendEmailForget(
        @SerializedName("data")
        var dataSendEmailForget: DataSendEmailForget? = DataSendEmailForget(),
        @SerializedName("messages")
        var messages: List<String>? = listOf(),
        @SerializedName("status")
        var status: Boolean? = false
)
