/*
 * Gson model for one employee record, mapping each JSON key through @SerializedName onto a
 * nullable field with an empty-string or zero default.
 */
package com.valrito.lite.direktori.model

import com.google.gson.annotations.SerializedName

data class Employees(
    @SerializedName("id")
    var id: Int? = 0,
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("nick_name")
    var nick_name: String? = "",
    @SerializedName("emp_gender")
    var empGender: String? = "",
    @SerializedName("email")
    var email: String? = "",
    @SerializedName("unit")
    var unit: String? = "",
    @SerializedName("position")
    var position: String? = "",
    @SerializedName("photo")
    var photo: String? = "",
    @SerializedName("company_id")
    var company_id: Int? = 0,
    @SerializedName("company_name")
    var company_name: String? = "",
    @SerializedName("area_name")
    var area_name: String? = "",
    @SerializedName("emp_birth_date")
    var emp_birth_date: String? = "",
    @SerializedName("emp_birth_date_str")
    var emp_birth_date_str: String? = "",
    @SerializedName("emp_join_date")
    var emp_join_date: String? = "",
    @SerializedName("emp_join_date_str")
    var emp_join_date_str: String? = "",
    @SerializedName("emp_phone")
    var emp_phone: String? = "",
    var isSelected : Boolean = false,
    var showMenu : Boolean = false
)
