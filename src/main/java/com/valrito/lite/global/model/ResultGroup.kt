/*
 * Gson-mapped entry for one room as listed by ResponseGroup: ids, names, last-message preview,
 * unread and user counts, photo URL, member emails and user ids.
 */
package com.valrito.lite.global.model

import com.google.gson.annotations.SerializedName

data class ResultGroup(
    @SerializedName("room_id") var room_id : Int? = 0,
    @SerializedName("room_type") var room_type : String? = "",
    @SerializedName("group_name") var group_name : String? = "",
    @SerializedName("group_desc") var group_desc : String? = "",
    @SerializedName("last_message") var last_message : String? = "",
    @SerializedName("last_date") var last_date : String? = "",
    @SerializedName("last_time") var last_time : String? = "",
    @SerializedName("unread_message") var unread_message : Int? = 0,
    @SerializedName("user_count") var user_count : Int? = 0,
    @SerializedName("room_photo_url") var room_photo_url : String? = "",
    @SerializedName("list_email") var list_email : List<String>? = emptyList(),
    @SerializedName("list_user_id") var list_user_id : List<Int>? = emptyList(),
    var isSelected : Boolean = false,


)
