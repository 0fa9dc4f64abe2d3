/*
 * Gson model holding three EmployeesBirthday lists for past, today and next birthdays. Each list
 * is nullable, with an empty list as its constructor default.
 */
package com.valrito.lite.home.model

import com.google.gson.annotations.SerializedName

data class DataBirthday (
    @SerializedName("employees_birthday_past") var employees_birthday_past: List<EmployeesBirthday>? = emptyList(),
    @SerializedName("employees_birthday_today") var employees_birthday_today: List<EmployeesBirthday>? = emptyList(),
    @SerializedName("employees_birthday_next") var employees_birthday_next: List<EmployeesBirthday>? = emptyList()
) {
    // The getter forms BirthdayFragment calls.
    @JvmName("employeesBirthdayTodayOf") fun getEmployees_birthday_today() = employees_birthday_today
    /**
     * JvmName keeps these functions' JVM names from clashing with the getters generated for the
     * same properties.
     */
    @JvmName("employeesBirthdayNextOf") fun getEmployees_birthday_next() = employees_birthday_next
}
