/*
 * Holds the "expired_token" number that Gson reads from a reply's "data" object.
 */
package com.valrito.lite.forgotpassword.model

import com.google.gson.annotations.SerializedName

data class DataSendEmailForget(
        @SerializedName("expired_token")
        var expiredToken: Int? = 0
)
