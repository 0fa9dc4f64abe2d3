/*
 * Holds one label as Gson maps it from snake_case JSON keys, including whether the label is
 * currently selected.
 */
package com.valrito.lite.todo.model

import com.google.gson.annotations.SerializedName

data class LabelDetail(
    @SerializedName("label_id")
    var labelId: Int? = 0,
    @SerializedName("label_name")
    var labelName: String? = "",
    @SerializedName("label_color")
    var labelColor: String? = "",
    @SerializedName("is_selected")
    var isSelected: Boolean? = false
)
