/*
 * Holds an editable exchange-shift request as Gson reads it: the current shift's id, date, name
 * and times, the exchange employee, shift and date, type codes and a ShiftList.
 */
package com.valrito.lite.tukarshift.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON key "list" binds to editShiftList through the annotation, not the property name. The
 * key must stay the same if the property is renamed.
 */
data class DataEditExchangeShift(
    @field:SerializedName("exchange_emp_id")
    var exchangeEmpId: Int? = 0,
    @field:SerializedName("exchange_shift_date")
    var exchangeShiftDate: String? = "",
    @field:SerializedName("exchange_shift_id")
    var exchangeShiftId: Int? = 0,
    @field:SerializedName("exchange_type")
    var exchangeType: Int? = 0,
    @field:SerializedName("list")
    var editShiftList: List<ShiftList>? = emptyList(),
    @field:SerializedName("reason")
    var reason: String? = "",
    @field:SerializedName("send_type")
    var sendType: Int? = 0,
    @field:SerializedName("shift_date")
    var shiftDate: String? = "",
    @field:SerializedName("shift_id")
    var shiftId: Int? = 0,
    @field:SerializedName("shift_name")
    var shiftName: String? = "",
    @field:SerializedName("shift_start")
    var shiftStart: String? = "",
    @field:SerializedName("shift_end")
    var shiftEnd: String? = "",
)
