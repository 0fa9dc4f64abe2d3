/*
 * Converts between date strings, epoch milliseconds and display patterns with SimpleDateFormat,
 * and measures the days, hours or minutes elapsed up to now. Each call builds its own formatters,
 * so no formatter state is shared between calls. A parse failure gives null or an empty string in
 * some functions. In the elapsed-time helpers and in utcTodate it ends in an exception.
 */
package com.valrito.lite.utils

import android.util.Log
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object DateFormatUtil {
    /**
     * Returns the parsed time in milliseconds, or null when the text does not match the pattern.
     * The inner return exits the function directly.
     */
    fun stringToLong(date: String, dateFormat: String): Long? {
        return SimpleDateFormat(dateFormat, Locale.getDefault()).let {
            return try {
                val mDate = it.parse(date)
                mDate!!.time
            } catch (pe: ParseException) {
                pe.printStackTrace()
                null
            }
        }
    }


    fun convertDateToLong(date: String,locale: String): Long {
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale(locale))
        return df.parse(date).time
    }


    fun convertLongToTime(time: Long, dateFormat: String,locale: String): String {
        val date = Date(time)
        Log.d("KENALOG", "convertLongToTime $date")
        val format = SimpleDateFormat(dateFormat, Locale(locale))
        return format.format(date)
    }

    fun longToString(milis: Long, dateFormat: String): String {
        val date = Date()
        date.time = milis

        return SimpleDateFormat(dateFormat, Locale.getDefault()).let {
            try {
                it.format(date)
            } catch (pe: ParseException) {
                pe.printStackTrace()
                ""
            }
        }
    }

    /**
     * Parses the text with oldFormat and prints it with newFormat. A parse failure gives an empty
     * string.
     */
    fun formatDisplay(date: String, oldFormat: String, newFormat: String): String {
        return SimpleDateFormat(oldFormat, Locale.getDefault()).let {
            try {
                val mDate = it.parse(date)
                SimpleDateFormat(newFormat, Locale.getDefault()).format(mDate!!)
            } catch (pe: ParseException) {
                pe.printStackTrace()
                ""
            }
        }

    }

    fun setupDateFormUtc(date: String): String {
        val s = date.replace("T", " ")
        // Drop the trailing zone offset (e.g. "+07:00")
        val lengthText = s.length - 6
        // A 25-character input shaped like yyyy-MM-ddTHH:mm:ss+07:00 keeps its first 19
        // characters, which match the parse pattern below.
        val x: String = s.substring(0, lengthText)
        return DateFormatUtil.formatDisplay(
            x,
            "yyyy-MM-dd HH:mm:ss",
            "dd MMM yyyy HH:mm"
        )
    }

    fun getDaysPass(dateData: String): Int {
        val nowMilis = Calendar.getInstance().timeInMillis
        // The date is read as local midnight and the gap is cut to whole days. 36 hours after that
        // midnight gives 1, and a future date gives a negative count. Text that does not parse
        // fails at the !!.
        val dateData = stringToLong(dateData, "dd/MM/yyyy")!!
        val selisihHari = nowMilis - dateData
        return TimeUnit.DAYS.convert(selisihHari, TimeUnit.MILLISECONDS).toInt()
    }

    fun getHourPass(hourData: String): Int {
        val nowMilis = Calendar.getInstance().timeInMillis
        val date = longToString(nowMilis, "dd/MM/yyyy")
        // Today's date is joined to the HH:mm text. At 11:00, an input of 08:30 gives 2.5 hours,
        // cut to 2. A later time today gives a negative value.
        val dateData = stringToLong("$date $hourData", "dd/MM/yyyy HH:mm")!!
        val selisihHari = nowMilis - dateData

        return TimeUnit.HOURS.convert(selisihHari, TimeUnit.MILLISECONDS).toInt()
    }


    fun getMinutePass(minuteData: String): Int {
        val nowMilis = Calendar.getInstance().timeInMillis
        val date = longToString(nowMilis, "dd/MM/yyyy")
        val dateData = stringToLong("$date $minuteData", "dd/MM/yyyy HH:mm")!!
        val selisihHari = nowMilis - dateData

        // For the same inputs as above, this gives 150.
        return TimeUnit.MINUTES.convert(selisihHari, TimeUnit.MILLISECONDS).toInt()
    }

    fun checkIsDateInThisWeek(dateMilis:Long):Boolean{
        val calendar = Calendar.getInstance()
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. On a Wednesday it is 4, so the
        // next step moves back 3 days.
        val firstHariIniDalamSetahun = calendar.get(Calendar.DAY_OF_WEEK)
        // Steps back to Sunday at midnight, the start of this week.
        calendar.add(Calendar.DAY_OF_YEAR, Calendar.SUNDAY - firstHariIniDalamSetahun)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val hariPertama = calendar.timeInMillis
        calendar.add(Calendar.DAY_OF_YEAR, 7)
        val nextWeekStart = calendar.timeInMillis
        // Only dates from the start of this week up to, not including, next week's start return true.
        if (dateMilis < hariPertama || dateMilis >= nextWeekStart){
            return false
        }
        return true
    }

    fun dateToUTC(date: Date): Date {
        // Adds the default zone's offset at that instant to the timestamp. In a zone at UTC+7 that
        // adds 25,200,000 ms.
        return Date(date.time + Calendar.getInstance().timeZone.getOffset(date.time))
    }

    @Throws(Exception::class)
    fun utcTodate(string: String, locale: String,format:String): String {
        // Both formatters use GMT+7, so the time is read and written in that zone whatever the
        // device zone is. Only the pattern changes, and text that does not match the input pattern
        // throws.
        val form1 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale(locale))
        form1.timeZone = TimeZone.getTimeZone("GMT+7")
        val dateNew=form1.parse(string)
        val finalForm = SimpleDateFormat(format, Locale(locale))
        finalForm.timeZone=TimeZone.getTimeZone("GMT+7")
        return finalForm.format(dateNew!!)
    }
}
