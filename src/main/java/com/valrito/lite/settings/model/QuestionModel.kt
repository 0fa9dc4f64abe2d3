/*
 * A help question that Gson maps from JSON and that can also be sent through a Parcel. Writing and
 * reading must use the same field order.
 */
package com.valrito.lite.settings.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class QuestionModel (
    @SerializedName("question_id")
    var questionId: String? ="",
    @SerializedName("question")
    var question: String? ="",
    @SerializedName("answer")
    var answer: String? =""
): Parcelable {

    override fun describeContents() = 0

    /**
     * Writes questionId, question and answer in that order; createFromParcel reads them back in
     * that same order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(questionId)
        out.writeString(question)
        out.writeString(answer)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QuestionModel> = object : Parcelable.Creator<QuestionModel> {
            override fun createFromParcel(parcel: Parcel): QuestionModel = QuestionModel(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
            // Returns an array of the requested size with every slot null, as Parcelable.Creator
            // requires.
            override fun newArray(size: Int): Array<QuestionModel?> = arrayOfNulls(size)
        }
    }

}
