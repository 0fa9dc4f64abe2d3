/*
 * Holds one employee's join, birth and birthday data, read by Gson from the JSON keys in each
 * @SerializedName. Every parameter has a default, so a no-argument constructor exists and keys
 * absent from the JSON keep these defaults.
 */
package com.valrito.lite.home.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class EmployeesBirthday(
    @SerializedName("emp_id") var empId: Int? = 0,
    @SerializedName("emp_join_date") var emp_join_date: String? = "",
    @SerializedName("emp_join_date_str") var emp_join_date_str: String? = "",
    @SerializedName("emp_name") var emp_name: String? = "",
    @SerializedName("emp_gender") var empGender: String? = "",
    @SerializedName("emp_email") var emp_email: String? = "",
    @SerializedName("emp_photo") var emp_photo: String? = "",
    @SerializedName("position_name") var position_name: String? = "",
    @SerializedName("emp_birth_date") var emp_birth_date: String? = "",
    @SerializedName("emp_birth_date_str") var emp_birth_date_str: String? = "",
    @SerializedName("emp_birthday") var emp_birthday: String? = "",
    @SerializedName("emp_birthday_str") var emp_birthday_str: String? = "",
    @SerializedName("emp_age") var emp_age: Int? = 0,
    @SerializedName("type_birthday") var type_birthday: Int? = 0
) : Serializable {
    // The getter forms BirthdayFragment calls.
    @JvmName("empNameOf") fun getEmp_name() = emp_name
    @JvmName("empIdOf") fun getEmpId() = empId
}
