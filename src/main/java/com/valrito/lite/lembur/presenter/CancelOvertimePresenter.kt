/*
 * Sends a cancel-overtime request through ApiService and routes the outcome to an attached
 * CancelOvertimeView. The request runs on the subscribeOn scheduler and results arrive on
 * observeOn. The subscription is kept in the inherited disposable container. A successful call is
 * still split by its status flag. Failures become one error string for the view, chosen by HTTP
 * code, connection state or exception message, except a 401, which goes to onUnAuthorize.
 */
package com.valrito.lite.lembur.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass
import com.valrito.lite.lembur.view.CancelOvertimeView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException

import io.reactivex.Scheduler

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

class CancelOvertimePresenter(var apiService: ApiService, var subscribeOn: Scheduler, var observeOn: Scheduler) : BasePresenter<CancelOvertimeView>() {
    fun cancelOvertime(token: String, data: HashMap<String, Any>) {
        // A view must be attached before calling, because it is dereferenced here without the
        // isViewAttached check that the callbacks use.
        view!!.showLoading()

        disposable!!.add(apiService.cancelOvertime(token, data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({ response: ResponWithoutSpecificDataClass ->
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        // A body that parses can still be a failure: a false status sends its
                        // messages, turned into text by the inherited getMessages, to the error
                        // callback.
                        if (response.status!!) {
                            view!!.onSuccessCancelOvertime(response)
                        } else {
                            view!!.onErrorCancelOvertime(getMessages(response.messages))
                        }
                    }

                }, {error ->
                    error.printStackTrace()
                    // If the view detached while the request was in flight, the error is only
                    // printed, and the loading indicator is not dismissed.
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        if (error is HttpException) {
                            when (error.code()) {
                                // A 401 is reported through onUnAuthorize with no text, unlike
                                // every other failure.
                                401 -> view!!.onUnAuthorize()
                                503 -> view!!.onErrorCancelOvertime("Sistem dalam perbaikan")
                                // 502 and 503 share one fixed text, and 500 has its own, so the
                                // body of these responses is never read.
                                502 -> view!!.onErrorCancelOvertime("Sistem dalam perbaikan")
                                500 -> view!!.onErrorCancelOvertime("Internal Server Error")
                                else -> {
                                    // For any other code, the body is expected to be JSON with a
                                    // "messages" array. One entry is shown as-is. Several are
                                    // joined as HTML bullets, e.g. ["A","B"] -> "&#8226;
                                    // A<br/>&#8226; B<br/>". An empty array yields "".
                                    val errerBodyResponse = error.response().errorBody()
                                    try {
                                        // string() consumes the body stream, and a failed read
                                        // lands in the IOException branch. A body that is not a
                                        // JSON object, or has no "messages" array, e.g.
                                        // {"error":"x"}, throws JSONException.
                                        val errorMessageDetail = errerBodyResponse!!.string()
                                        val jsonObjectError = JSONObject(errorMessageDetail)
                                        val messagesBackend = jsonObjectError.getJSONArray("messages")
                                        var messagesStringJSONArray = ""
                                        if (messagesBackend.length() == 1) {
                                            messagesStringJSONArray = messagesBackend.get(0).toString()
                                        } else {
                                            for (i in 0 until messagesBackend.length()) {
                                                messagesStringJSONArray += "&#8226; " + messagesBackend.get(i) + "<br/>"
                                            }
                                        }
                                        view!!.onErrorCancelOvertime(messagesStringJSONArray)
                                    } catch (jso: JSONException) {
                                        // Both fallbacks show Retrofit's HTTP status message
                                        // instead of anything from the body.
                                        view!!.onErrorCancelOvertime(error.message())
                                        jso.printStackTrace()
                                    } catch (io: IOException) {
                                        view!!.onErrorCancelOvertime(error.message())
                                        io.printStackTrace()
                                    }
                                }
                            }

                        } else {
                            if (error is NoConnectionException) {
                                view!!.onErrorCancelOvertime(error.localizedMessage)
                            } else {
                                // Any other error, e.g. one thrown with no message, shows "Unknown
                                // Error" when its localized message is null or empty.
                                if (error.localizedMessage == null || error.localizedMessage == "") {
                                    view!!.onErrorCancelOvertime("Unknown Error")
                                } else {
                                    view!!.onErrorCancelOvertime(error.localizedMessage)
                                }
                            }

                        }

                    }

                }))
    }
}
