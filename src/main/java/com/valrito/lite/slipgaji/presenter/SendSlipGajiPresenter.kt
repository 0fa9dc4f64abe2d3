/*
 * Posts a salary slip send request built from a token and a request map, and reports the outcome
 * to the attached SendSlipGajiView. Work runs on the subscribeOn scheduler and results are handled
 * on the observeOn scheduler. Loading is shown before the request, and every path that reaches the
 * view dismisses it before one outcome callback. A false status or any failure is reduced to one
 * error string, except HTTP 401, which calls onUnAuthorize. Nothing is reported once the view has
 * detached.
 */
package com.valrito.lite.slipgaji.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.slipgaji.view.SendSlipGajiView

import io.reactivex.Scheduler

import java.io.IOException
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

class SendSlipGajiPresenter(var apiService: ApiService, var subscribeOn: Scheduler, var observeOn: Scheduler) : BasePresenter<SendSlipGajiView>() {


    /**
     * The view must already be attached, because showLoading is called through view!! before any
     * attachment check.
     */
    fun sendSlipGaji(token: String, data: HashMap<String, Any>) {
        view!!.showLoading()
        // Adding the subscription to the inherited disposable lets it be disposed along with the
        // presenter's other subscriptions.
        disposable!!.add(apiService.sendSlipGaji(token, data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({
                    response ->
                    if (isViewAttached) {
                        // Dismissing loading first clears the indicator on both the success and
                        // the failure branch.
                        view!!.dismissLoading()
                        // When status is false the request reached the server but was rejected,
                        // and getMessages builds the text from the response's messages.
                        if (response.status!!) {
                            view!!.onSuccessPostSendSlipGaji(response)
                        } else {
                            view!!.onErrorPostSendSlipGaji(getMessages(response.messages))
                        }

                    }
                }, {
                    error ->
                    error.printStackTrace()
                    // The attachment check is repeated here, so an error arriving after detach is
                    // only printed.
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        if (error is HttpException) {
                            // Only HttpException carries a status code, so the code-based cases
                            // apply only to HTTP failures.
                            when (error.code()) {
                                401 -> {
                                    view!!.onUnAuthorize()
                                }
                                // 502 and 503 share one fixed text, while 500 has its own.
                                502 -> {
                                    view!!.onErrorPostSendSlipGaji("Sistem dalam perbaikan")
                                }
                                503 -> {
                                    view!!.onErrorPostSendSlipGaji("Sistem dalam perbaikan")
                                }
                                500 -> {
                                    view!!.onErrorPostSendSlipGaji("Internal Server Error")
                                }
                                else -> {
                                    var message = ""
                                    try {
                                        // Reading the body consumes it, and a read failure ends up
                                        // in the IOException catch.
                                        val body = error.response()!!.errorBody()!!.string()
                                        val jsonObject = JSONObject(body)
                                        // If the body is not JSON or has no messages array,
                                        // JSONException is thrown and the status message is used
                                        // instead.
                                        val messages = jsonObject.getJSONArray("messages")
                                        // One message is shown as is. Otherwise ["A","B"] becomes
                                        // "&#8226; A<br/>&#8226; B<br/>", and an empty array gives
                                        // "".
                                        if (messages.length() == 1) {
                                            message = messages.get(0).toString()
                                        } else {
                                            // Several messages are shown as an HTML bullet list
                                            for (i in 0 until messages.length()) {
                                                message += "&#8226; " + messages.get(i) + "<br/>"
                                            }
                                        }
                                        view!!.onErrorPostSendSlipGaji(message)
                                    } catch (ex: JSONException) {
                                        // This falls back to the HTTP status message when the
                                        // error body cannot be parsed.
                                        view!!.onErrorPostSendSlipGaji(error.message())
                                        ex.printStackTrace()
                                    } catch (e: IOException) {
                                        view!!.onErrorPostSendSlipGaji(error.message())
                                        e.printStackTrace()
                                    }

                                }
                            }
                        } else if (error is NoConnectionException) {
                            // NoConnectionException must carry a message, since it is unwrapped
                            // with !!.
                            view!!.onErrorPostSendSlipGaji(error.localizedMessage!!)
                        } else {
                            // Any other throwable shows its message, or "Unknown Error" when the
                            // message is null or blank-empty.
                            if (error.localizedMessage == null || error.localizedMessage == "") {
                                view!!.onErrorPostSendSlipGaji("Unknown Error")
                            } else {
                                view!!.onErrorPostSendSlipGaji(error.localizedMessage!!)
                            }
                        }
                    }
                }))
    }

}
