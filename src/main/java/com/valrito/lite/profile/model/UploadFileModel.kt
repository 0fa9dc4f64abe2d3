/*
 * Gson model holding the single file value returned by an upload.
 */
package com.valrito.lite.profile.model

import com.google.gson.annotations.SerializedName

data class UploadFileModel(
    @SerializedName("file")
    var file: String? = ""
)
