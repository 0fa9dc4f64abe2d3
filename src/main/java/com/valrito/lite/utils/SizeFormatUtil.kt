package com.valrito.lite.utils

import java.text.DecimalFormat

/**
 * Byte counts as text in binary units, e.g. 2097152 gives "2 MB" and 1536 gives "1.5 KB".
 */
object SizeFormatUtil {
    private val units = arrayOf("Bytes", "KB", "MB", "GB", "TB")

    fun convertToStringRepresentation(value: Long): String {
        var size = value.toDouble()
        var unit = 0
        while (size >= 1024 && unit < units.size - 1) {
            size /= 1024
            unit++
        }
        return DecimalFormat("#.##").format(size) + " " + units[unit]
    }
}
