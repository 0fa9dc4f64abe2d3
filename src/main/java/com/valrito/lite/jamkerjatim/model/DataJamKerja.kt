/*
 * Holds a single url string parsed from a response's data object.
 */
package com.valrito.lite.jamkerjatim.model

import com.google.gson.annotations.SerializedName

data class DataJamKerja(
    @SerializedName("url")
    var url: String? = ""
)
