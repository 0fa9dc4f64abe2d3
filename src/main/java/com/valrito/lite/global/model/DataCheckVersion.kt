/*
 * Gson model that holds the must_update flag, which defaults to false when the object is built
 * without arguments.
 */
package com.valrito.lite.global.model

import com.google.gson.annotations.SerializedName

data class DataCheckVersion(
    @SerializedName("must_update")
    var mustUpdate: Boolean? = false,
)
