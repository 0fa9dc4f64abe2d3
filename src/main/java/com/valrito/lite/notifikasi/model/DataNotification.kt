/*
 * Gson model for one page of notifications: the is_unread value, the items and total_page.
 */
package com.valrito.lite.notifikasi.model

import com.google.gson.annotations.SerializedName

data class DataNotification (
	@SerializedName("is_unread") var isUnread : Int? = 0,
	@SerializedName("notification") var notification : List<Notification>? = listOf(),
	@SerializedName("total_page") var totalPage : Int? = 0
)
