/*
 * Wraps the shift choices found under the JSON key "list", together with the requestor's own shift
 * id.
 */
package com.valrito.lite.tukarshift.model

import com.google.gson.annotations.SerializedName

data class DataShiftList(
    @SerializedName("list")
    var shiftList: List<ShiftList>? = listOf(),
    @SerializedName("shift_id_requestor")
    var shiftIdRequestor: Int? = 0
)
