/*
 * Maps a label's ID, employee ID, name and colour to and from snake_case JSON keys through Gson.
 */
package com.valrito.lite.todo.model

import com.google.gson.annotations.SerializedName

data class CreateLabel(
    @SerializedName("label_id")
    var labelId: Int? = 0,
    @SerializedName("emp_id")
    var empId: Int? = 0,
    @SerializedName("label_name")
    var labelName: String? = "",
    @SerializedName("label_color")
    var labelColor: String? = "",
)
