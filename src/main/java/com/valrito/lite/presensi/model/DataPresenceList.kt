/*
 * Groups a month's PresenceList entries from the list key with its Statistic, which defaults to
 * null, not empty.
 */
package com.valrito.lite.presensi.model

import com.google.gson.annotations.SerializedName

data class DataPresenceList(
    @SerializedName("month_year") var monthYear: String? = "",
    @SerializedName("statistic") var statistic: Statistic? = null,
    @SerializedName("list") var presenceList: List<PresenceList>? = emptyList(),
)
