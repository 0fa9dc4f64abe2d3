/*
 * Sends a leave-cancellation request through ApiService and reports the outcome to a
 * CancelLeaveView. cancelLeave shows loading, runs the call on the subscribeOn scheduler and
 * delivers it on observeOn, and adds the subscription to the inherited disposable container. Both
 * result handlers check isViewAttached before dismissing loading, so a detached view gets no
 * callbacks. Failures are turned into one error string from the HTTP code, the error body, a
 * connection failure or the exception message.
 */
package com.valrito.lite.cuti.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.cuti.view.CancelLeaveView
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException

import io.reactivex.Scheduler

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

class CancelLeavePresenter(
    var apiService: ApiService,
    var subscribeOn: Scheduler,
    var observeOn: Scheduler
):BasePresenter<CancelLeaveView>() {


    /**
     * Needs an attached view and a non-null disposable from BasePresenter; otherwise the !! calls
     * throw before the request is sent.
     */
    fun cancelLeave(token: String, data: HashMap<String, Any>){
        view!!.showLoading()
        disposable!!.add(
            apiService.cancelLeave(
                token,
                data
            )
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({response ->
                    onCancelLeaveSuccess(response)
                },{throwable ->
                    onCancelLeaveError(throwable)
                }))
    }


    private fun onCancelLeaveSuccess(response :ResponWithoutSpecificDataClass){
        if (isViewAttached()){
            view!!.dismissLoading()

            // A null status throws here. A false status passes the server messages, joined by
            // getMessages, to the error callback.
            if(response.status!!){
                view!!.onSuccessCancelLeave(response)
            } else {

                view!!.onErrorCancelLeave(getMessages(response.messages))
            }
        }
    }

    private fun onCancelLeaveError(e: Throwable){
        // The stack trace is printed even when the view has already detached.
        e.printStackTrace()
        if (isViewAttached()) {
            view!!.dismissLoading()

            // A 401 goes to onUnAuthorize, and 500, 502 and 503 get fixed texts without reading
            // the body.
            if (e is HttpException) {

                when (e.code()) {
                    401 -> {
                        view!!.onUnAuthorize()
                    }

                    503 -> {
                        view!!.onErrorCancelLeave("Sistem dalam perbaikan")
                    }

                    500 -> {
                        view!!.onErrorCancelLeave("Internal Server Error")
                    }

                    502 -> {
                        view!!.onErrorCancelLeave("Sistem dalam perbaikan")
                    }

                    else -> {
                        // Other codes read the body's "messages" array. For example, ["a","b"]
                        // becomes "&#8226; a<br/>&#8226; b<br/>", and an empty array gives "".
                        val body = e.response().errorBody()
                        try {
                            val json: String = body!!.string()
                            val rootJsonObj = JSONObject(json)
                            val jsonArr = rootJsonObj.getJSONArray("messages")

                            var messageError = ""

                            // A single message is shown as is, several as an HTML bullet list
                            if (jsonArr.length() == 1) {
                                messageError = jsonArr.get(0).toString()
                            } else for (i in 0 until jsonArr.length()) {
                                messageError += "&#8226; " + jsonArr.get(i) + "<br/>"
                            }


                            view!!.onErrorCancelLeave(messageError)

                        } catch (ex: JSONException) {

                            // A missing "messages" key or malformed JSON falls back to the HTTP
                            // status message.
                            view!!.onErrorCancelLeave(e.message())
                            ex.printStackTrace()

                        } catch (ex: IOException) {

                            // A failure while reading the body also falls back to the status
                            // message.
                            view!!.onErrorCancelLeave(e.message())
                            ex.printStackTrace()
                        }

                    }
                }

            } else if (e is NoConnectionException) {
                // Connection failures show their own localized message, which must be non-null
                // here.
                view!!.onErrorCancelLeave(e.localizedMessage!!)
            } else if (e.localizedMessage == null || e.localizedMessage == "") {
                // Reached only by other exceptions whose localized message is null or empty.
                view!!.onErrorCancelLeave("Unknown Error")
            } else {
                view!!.onErrorCancelLeave(e.localizedMessage!!)
            }
        }
    }
}
