/*
 * Parses date text with a SimpleDateFormat pattern, in the device's locale and time zone, into
 * epoch milliseconds, or null on ParseException.
 */
package com.prineria.chato.sdk.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object DateFormatUtilChat {
    @JvmStatic
    fun stringToLong(date: String, dateFormat: String): Long? {
        return try {
            SimpleDateFormat(dateFormat, Locale.getDefault()).parse(date)!!.time
        } catch (pe: ParseException) {
            null
        }
    }
}
