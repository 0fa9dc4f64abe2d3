/*
 * Carries only a label's name and color, which Gson serializes under snake_case keys.
 */
package com.valrito.lite.todo.model

import com.google.gson.annotations.SerializedName

data class LabelSend(
    @SerializedName("label_name")
    var labelName: String? = "",
    @SerializedName("label_color")
    var labelColor: String? = ""
)
