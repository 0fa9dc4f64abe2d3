/*
 * Wraps a login reply: employee data, server messages and a status flag, each with a non-null
 * default.
 */
package com.valrito.lite.login.model

import com.google.gson.annotations.SerializedName

data class ResponLogin(
    @SerializedName("data") var dataLogin: DataLogin? = DataLogin(),
    @SerializedName("messages") var messages: List<String>? = emptyList(),
    @SerializedName("status") var status: Boolean? = false
)
