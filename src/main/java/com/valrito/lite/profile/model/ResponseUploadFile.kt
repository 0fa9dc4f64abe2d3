/*
 * Upload response envelope holding a status flag, messages and an UploadFileModel under the data
 * key.
 */
package com.valrito.lite.profile.model

import com.google.gson.annotations.SerializedName

data class ResponseUploadFile(
    @SerializedName("status")
    var status: Boolean? = false,
    @SerializedName("messages")
    var messages: List<String>? = listOf(),
    @SerializedName("data")
    var data: UploadFileModel? = UploadFileModel()
)
