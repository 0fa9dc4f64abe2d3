/*
 * Asks the chat server for the one-to-one room tied to an email and hands it to the view as a
 * RoomChat. Without a stored access token it reports an auth failure and sends nothing. Otherwise
 * the view gets onLoading, then onHideLoading, then either the room or an error message.
 */
package com.prineria.chato.sdk.app.chatroomdetail

import android.content.Context
import com.prineria.chato.sdk.R
import com.prineria.chato.sdk.data.DAO.RoomChat.RoomChat
import com.prineria.chato.sdk.data.constant.Api
import com.prineria.chato.sdk.module.core.BasePresenter
import com.prineria.chato.sdk.module.request.GGFWRest
import com.prineria.chato.sdk.module.request.RequestInterface
import com.prineria.chato.sdk.utils.ChatoUtils
import com.prineria.ggfw.utils.VolleyMultipartRequest
import org.json.JSONObject

/**
 * Gets the one-to-one room with an employee (the chat server makes it on the first request) and
 * hands it to the view as a RoomChat.
 */
class UserRoomDetailPresenter(context: Context, val view: UserRoomDetailView.View) : BasePresenter(context) {

    fun requestRoomBirthday(email: String?) {
        val token = ChatoUtils.getUserLogin(context).access_token
        // No request is made without a token; the view learns of it only through onAuthFailed.
        if (token == null) {
            view.onAuthFailed(context.getString(R.string.chat_not_signed_in))
            return
        }
        GGFWRest.POSTMultipart(Api.room_personal(), context, object : RequestInterface.OnMultipartRequest {
            override fun onPreExecuted() {
                view.onLoading()
            }

            override fun onSuccess(response: JSONObject?) {
                view.onHideLoading()
                // A reply with "success" false reaches the view as a connection error carrying the
                // server's message.
                if (response!!.optBoolean("success")) {
                    view.onRequestRoomDetail(gson.fromJson(response.getJSONObject("result").toString(), RoomChat::class.java))
                } else {
                    view.onErrorConnection(response.optString("message"))
                }
            }

            override fun onFailure(error: String?) {
                view.onHideLoading()
                // A null error becomes an empty string, so the view always gets a string.
                view.onErrorConnection(error ?: "")
            }

            // A null email is sent as an empty value.
            override fun requestParam(): MutableMap<String, String> = hashMapOf("email" to (email ?: ""))

            override fun requestHeaders(): MutableMap<String, String> = hashMapOf("Authorization" to "Bearer $token")

            override fun requestData(): MutableMap<String, VolleyMultipartRequest.DataPart> = HashMap()
        })
    }
}
