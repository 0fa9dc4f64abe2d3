/*
 * Gson model holding one string under the JSON key file, defaulting to empty.
 */
package com.valrito.lite.todo.model

import com.google.gson.annotations.SerializedName

data class FileTask(
    @SerializedName("file")
    var file: String? = ""
)
