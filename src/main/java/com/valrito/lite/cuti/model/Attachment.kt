/*
 * Holds an attachment's stored name, original name and URL, read from JSON by Gson.
 */
package com.valrito.lite.cuti.model

import com.google.gson.annotations.SerializedName

data class Attachment (
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("ori_name")
    var nameOri: String? = "",
    @SerializedName("url")
    var url: String? = ""
)
