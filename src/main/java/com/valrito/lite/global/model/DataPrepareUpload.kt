/*
 * Gson model that holds the allowed file extension strings and an integer maximum file size, which
 * default to an empty list and zero.
 */
package com.valrito.lite.global.model

import com.google.gson.annotations.SerializedName

data class DataPrepareUpload(
    @SerializedName("file_extension")
    var fileExtension: List<String>? = listOf<String>(),
    @SerializedName("file_max_size")
    var fileMaxSize: Int? = 0
)
