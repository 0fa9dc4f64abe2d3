/*
 * Gson model of the policy response: a status flag, server messages and the list of
 * CategoryPolicyModel categories.
 */
package com.valrito.lite.about.model

import com.google.gson.annotations.SerializedName

data class ResponseGetPolicy(
    @SerializedName("status")
    var status: Boolean? = false,

    @SerializedName("messages")
    var messages: List<String>? = emptyList(),

    @SerializedName("data")
    var data: List<CategoryPolicyModel>? = emptyList()
)
