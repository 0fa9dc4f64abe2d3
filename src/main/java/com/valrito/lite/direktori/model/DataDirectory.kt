/*
 * Gson model for a directory payload: a total count plus the list of employee records.
 */
package com.valrito.lite.direktori.model

import com.google.gson.annotations.SerializedName

data class DataDirectory(
    @SerializedName("total")
    var total: Int? = 0,
    @SerializedName("employees")
    var employees: List<Employees>? = emptyList(),
)
