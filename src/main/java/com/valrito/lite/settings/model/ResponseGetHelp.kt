/*
 * Top-level help response: a status flag, message strings and category list, each nullable for
 * JSON nulls.
 */
package com.valrito.lite.settings.model

import com.google.gson.annotations.SerializedName

data class ResponseGetHelp(
    @SerializedName("status")
    var status : Boolean? = false,

    @SerializedName("messages")
    var messages: List<String>? = listOf(),

    @SerializedName("data")
    var data: List<CategoryModel>? = listOf()
)
