/*
 * Gson model for one search result, with each JSON key bound by SerializedName to a nullable
 * field. Every parameter has a default, so a key missing from the JSON keeps that default.
 */
package com.valrito.lite.search.model

import com.google.gson.annotations.SerializedName

data class DetailSearch(
        @SerializedName("id")
        var id: String? = "",
        @SerializedName("type")
        var type: String? = "",
        @SerializedName("title")
        var title: String? = "",
        @SerializedName("sub_title")
        var sub_title : String? = "",
        @SerializedName("photo")
        var photo: String? = "",
        @SerializedName("gender")
        var gender: String? = "",
        @SerializedName("date")
        var date : Long? = 0,
        @SerializedName("content")
        var content: String? = ""
)
