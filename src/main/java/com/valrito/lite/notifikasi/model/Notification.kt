/*
 * Gson model of a single notification. Every field defaults to an empty string, 0 or false. The
 * extra members give callers title, isTitle() and getX() forms, and each is given its own JVM name
 * so it does not clash with the property accessors.
 */
package com.valrito.lite.notifikasi.model

import com.google.gson.annotations.SerializedName

data class Notification(
    @SerializedName("notification_content") var notificationContent: String? = "",
    @SerializedName("notification_data_id") var notificationDataId: String? = "",
    @SerializedName("notification_date") var notificationDate: String? = "",
    @SerializedName("notification_type") var notificationType: String? = "",
    @SerializedName("notification_id") var notificationId: String? = "",
    @SerializedName("notification_is_read") var notificationIsRead: Int? = 0,
    @SerializedName("notification_redirect") var notificationRedirect: String? = "",
    @SerializedName("notification_title") var notificationTitle: String? = "",
    @SerializedName("is_title") var isTitle: Boolean = false

) {
    // The other forms the screens and TimelineAdapter use: title, isTitle() and the getters.
    var title: Boolean
        get() = isTitle
        /**
         * The isTitle property already produces a JVM setter named setTitle, so this setter is
         * renamed to avoid a clash.
         */
        @JvmName("titleTo") set(value) { isTitle = value }
    /**
     * Renamed because isTitle() is already the JVM getter of the isTitle property.
     */
    @JvmName("isTitleOf") fun isTitle() = isTitle
    /**
     * This and the getters below would clash with the property getters; from Kotlin they are still
     * called as getX(), and from Java as xOf().
     */
    @JvmName("notificationTypeOf") fun getNotificationType() = notificationType
    @JvmName("notificationDateOf") fun getNotificationDate() = notificationDate
    @JvmName("notificationContentOf") fun getNotificationContent() = notificationContent
    @JvmName("notificationTitleOf") fun getNotificationTitle() = notificationTitle
    @JvmName("notificationIsReadOf") fun getNotificationIsRead() = notificationIsRead
}
