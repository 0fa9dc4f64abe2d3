/*
 * Gson-mapped attachment record pairing a file name with a URL, both nullable and defaulting to
 * empty strings.
 */
package com.valrito.lite.content.model

import com.google.gson.annotations.SerializedName

data class ContentAttachment(
    @SerializedName("attachment_filename")
    var attachmentFilename: String? = "",

    @SerializedName("attachment_url")
    var attachmentUrl: String? = "",
)
