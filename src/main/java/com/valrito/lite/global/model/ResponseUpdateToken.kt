/*
 * Gson-mapped token update response; a missing "data" key leaves a fresh DataUpdateToken, though
 * an explicit JSON null still yields null.
 */
package com.valrito.lite.global.model

import com.google.gson.annotations.SerializedName

data class ResponseUpdateToken(
    @SerializedName("status") var status : Boolean? = false,
    @SerializedName("messages") var messages : List<String>? = emptyList(),
    @SerializedName("data") var dataUpdateToken : DataUpdateToken? = DataUpdateToken()
)
