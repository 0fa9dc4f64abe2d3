/*
 * Holds one content item mapped from JSON through Gson field names and lets it travel inside an
 * Android Parcel. writeToParcel and CREATOR.createFromParcel must agree on field order: ten
 * values, where each nullable Int is preceded by a presence flag and each String is written as is.
 * Adding or reordering a property means changing both methods in step.
 */
package com.valrito.lite.content.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Contents(
    @SerializedName("content_id")
    var contentId: Int? = 0,

    @SerializedName("content_title")
    var contentTitle: String? = "",

    @SerializedName("content_image_url")
    var contentImageUrl: String? = "",

    @SerializedName("content_short_text")
    var contentShortText: String? = "",

    @SerializedName("content_category_id")
    var contentCategoryId: Int? = 0,

    @SerializedName("content_sub_category_id")
    var contentSubCategoryId: Int? = 0,

    @SerializedName("content_category")
    var contentCategory: String? = "",

    @SerializedName("insert_timestamp")
    var insertTimestamp: String? = "",

    @SerializedName("ContentDate")
    var contentDate: String? = "",

    @SerializedName("content_is_attachment")
    var isContentAttachment: Int? = 1,

) : Parcelable {

    // Nullable ints are written as a presence flag (0 or 1) followed by the value when present.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Copied into a local val because a var property cannot be smart-cast to Int after the
        // null check.
        val contentId = this.contentId
        if (contentId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(contentId)
        }
        // writeString accepts null, so String fields need no flag, and readString hands the null
        // back.
        parcel.writeString(contentTitle)
        parcel.writeString(contentImageUrl)
        parcel.writeString(contentShortText)
        val contentCategoryId = this.contentCategoryId
        if (contentCategoryId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(contentCategoryId)
        }
        val contentSubCategoryId = this.contentSubCategoryId
        if (contentSubCategoryId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(contentSubCategoryId)
        }
        parcel.writeString(contentCategory)
        parcel.writeString(insertTimestamp)
        parcel.writeString(contentDate)
        val isContentAttachment = this.isContentAttachment
        if (isContentAttachment == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(isContentAttachment)
        }
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives Contents the static CREATOR field that the Parcelable
     * mechanism looks up.
     */
    companion object CREATOR : Parcelable.Creator<Contents> {
        override fun createFromParcel(parcel: Parcel): Contents {
            // Kotlin evaluates arguments left to right, so these reads follow constructor order,
            // which must equal the write order. A null Int was written as a lone 0, so reading 0
            // yields null without taking a second int. For example, a null contentId leaves the
            // next slot holding contentTitle.
            return Contents(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        /**
         * Lets the platform allocate a typed array of the requested size, with every entry
         * starting as null.
         */
        override fun newArray(size: Int): Array<Contents?> {
            return arrayOfNulls(size)
        }
    }
}
