/*
 * Sends a cancel-exchange-shift request and turns its outcome into exactly one call on the
 * attached CancelExchangeShiftView. The request runs on the injected subscribeOn scheduler, and
 * its result is delivered on observeOn. The view and the disposable container come from
 * BasePresenter, so a view must be attached before the call. Error handling branches on the
 * exception: HTTP status codes get fixed texts or a parsed "messages" array, and connection and
 * other errors use their localized message.
 */
package com.valrito.lite.tukarshift.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.tukarshift.view.CancelExchangeShiftView
import io.reactivex.Scheduler
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException

/**
 * Both schedulers are applied to every request, so the caller decides which thread does the
 * network work and which receives the callbacks.
 */
class CancelExchangeShiftPresenter(
    var apiService: ApiService,
    var subscribeOn: Scheduler,
    var observeOn: Scheduler
) : BasePresenter<CancelExchangeShiftView>() {
    /**
     * Precondition: view and disposable must both be non-null, or the !! on the first line throws
     * before any request is made. The token and data map are forwarded unchanged to the API.
     */
    fun cancelExchangeShift(token: String, data: HashMap<String, Any>) {
        view!!.showLoading()
        // Adding the subscription to the composite means that clearing it drops the pending
        // callbacks for this request.
        disposable!!
            .add(
                apiService.cancelExchangeShift(token, data)
                    .subscribeOn(subscribeOn)
                    .observeOn(observeOn)
                    .subscribe({
                        // The view may detach while the request is in flight, so the result is
                        // ignored unless it is still attached.
                        if (isViewAttached()) {
                            view!!.dismissLoading()

                            // The body's status flag chooses the branch. When it is false, the
                            // body's messages go through getMessages before being shown.
                            if (it?.status!!) {
                                view!!.onSuccessCancelExchangeShift(it)
                            } else {
                                view!!.onErrorCancelExchangeShift(getMessages(it.messages))
                            }
                        }
                    }, {
                        // The stack trace is printed for every failure, even when no view is
                        // attached to receive it.
                        it?.printStackTrace()
                        if (isViewAttached()) {
                            view!!.dismissLoading()

                            // HttpException covers non-2xx responses, and its status code picks
                            // the text shown.
                            if (it is HttpException) {
                                when (it.code()) {
                                    401 -> view!!.onUnAuthorize()
                                    // 502 and 503 show the same maintenance text.
                                    502 -> {
                                        view!!.onErrorCancelExchangeShift("Sistem dalam perbaikan")
                                    }
                                    503 -> {
                                        view!!.onErrorCancelExchangeShift("Sistem dalam perbaikan")
                                    }
                                    500 -> {
                                        view!!.onErrorCancelExchangeShift("Internal Server Error")
                                    }
                                    else -> {
                                        // For any other code, the message text comes from the JSON
                                        // error body, whose "messages" array is read.
                                        var messageResponse = ""
                                        val error = it.response()?.errorBody()
                                        try {
                                            // A body that is not JSON, or that has no "messages"
                                            // array, throws JSONException and falls into the
                                            // fallback below.
                                            val responseBody = error!!.string()
                                            val jsonObject = JSONObject(responseBody)
                                            val data = jsonObject.getJSONArray("messages")
                                            // One message is shown as-is. Several become HTML
                                            // bullet lines, e.g. ["A","B"] gives "&#8226;
                                            // A<br/>&#8226; B<br/>". An empty array leaves "".
                                            messageResponse = if (data.length() == 1) {
                                                data.get(0).toString()
                                            } else {
                                                if (data.length() > 0) {
                                                    for (i in 0 until data.length()) {
                                                        messageResponse += "&#8226; "+data.get(i)+"<br/>"
                                                    }
                                                }
                                                messageResponse
                                            }
                                            view!!.onErrorCancelExchangeShift(messageResponse)
                                        } catch (e: JSONException) {
                                            // The fallback is the HTTP reason phrase held by the
                                            // exception.
                                            view!!.onErrorCancelExchangeShift(it.message())
                                            e.printStackTrace()
                                        } catch (e: IOException) {
                                            // A failure while reading the error body uses the same
                                            // reason-phrase fallback.
                                            view!!.onErrorCancelExchangeShift(it.message())
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            } else if (it is NoConnectionException) {
                                // A lost connection shows that exception's own localized message.
                                view!!.onErrorCancelExchangeShift(it.localizedMessage!!)
                            } else if (it.localizedMessage==null || it.localizedMessage== "") {
                                    // A null or empty localized message is replaced by a generic
                                    // text, so the view never receives a blank error.
                                    view!!.onErrorCancelExchangeShift("Unknown Error")
                            } else {
                                // Any other error shows its localized message as-is.
                                view!!.onErrorCancelExchangeShift(it.localizedMessage!!)
                            }
                        }
                    })
            )
    }
}
