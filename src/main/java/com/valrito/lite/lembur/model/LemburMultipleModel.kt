/*
 * Mutable holder of six strings for one entry, all empty by default, with no JSON key mapping.
 */
package com.valrito.lite.lembur.model

data class LemburMultipleModel(
    var tglOvertime: String = "",
    var wktMulai: String = "",
    var timeStart: String = "",
    var wktSelesai: String = "",
    var timeEnd: String = "",
    var keterangan: String = ""
)
