/*
 * Holds the name, photo and unit of the employee nested in an overtime detail.
 */
package com.valrito.lite.lembur.model

import com.google.gson.annotations.SerializedName

data class Employee(
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("photo")
    var photo: String? = "",
    @SerializedName("unit")
    var unit: String? = "",
)
