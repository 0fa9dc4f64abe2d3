/*
 * Loads overtime history through ApiService with a token and a filter map, subscribing on one
 * scheduler and handling the outcome on the other. The attached HistoryOvertimeView gets a loading
 * indicator first, and it is dismissed on either outcome only while the view is still attached. A
 * true status sends the whole result to the success callback. Every other outcome is reduced to
 * one string for the error callback, except HTTP 401, which goes to onUnAuthorize.
 */
package com.valrito.lite.lembur.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.lembur.view.HistoryOvertimeView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import io.reactivex.Scheduler
import java.io.IOException
import java.net.HttpURLConnection.HTTP_BAD_GATEWAY
import java.net.HttpURLConnection.HTTP_INTERNAL_ERROR
import java.net.HttpURLConnection.HTTP_UNAUTHORIZED
import java.net.HttpURLConnection.HTTP_UNAVAILABLE
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

class HistoryOvertimePresenter(var apiService: ApiService, var subscribeOn: Scheduler, var observeOn: Scheduler) : BasePresenter<HistoryOvertimeView>() {

    /**
     * The map reaches the API call without being read here, and the view must be attached before
     * calling, since showLoading uses view!! with no check.
     */
    fun historyOvertime(token : String, data: HashMap<String,Any>) {
        view!!.showLoading()
        disposable!!.add(
            apiService.historyOvertime(token,data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({ result ->
                    if (isViewAttached) {
                        // This runs only while a view is attached, so a late response after
                        // detaching produces no callback and leaves loading undismissed.
                        view!!.dismissLoading()
                        // The status field, not the HTTP code, decides success here; on false, the
                        // inherited getMessages builds the error text from result.messages.
                        if (result.status!!) {
                            view!!.onSuccessGetHistoryOvertime(result)
                        } else {
                            view!!.onErrorGetHistoryOvertime(getMessages(result.messages))
                        }
                    }
                }, { error ->
                    error.printStackTrace()
                    // The stack trace above is printed either way, but the view is touched only
                    // while attached.
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        if (error is HttpException) {
                            // Fixed codes take priority over the body: 401 means unauthorized with
                            // no message, 500 has a fixed text, and 502 and 503 share another;
                            // e.g. a 404 skips all four and has its body parsed.
                            when (error.code()) {
                                HTTP_UNAUTHORIZED -> view!!.onUnAuthorize()
                                HTTP_INTERNAL_ERROR -> view!!.onErrorGetHistoryOvertime("Internal Server Error")
                                HTTP_BAD_GATEWAY -> view!!.onErrorGetHistoryOvertime("Sistem dalam perbaikan")
                                HTTP_UNAVAILABLE -> view!!.onErrorGetHistoryOvertime("Sistem dalam perbaikan")
                                else -> {
                                    var messages = ""
                                    // Expects an error body like {"messages":["Period invalid"]},
                                    // which shows Period invalid as plain text.
                                    val responseBody = error.response().errorBody()
                                    try {
                                        val bodyString = responseBody!!.string()
                                        val jsonObject = JSONObject(bodyString)

                                        val jsonArray: JSONArray = jsonObject.getJSONArray("messages")
                                        // A single entry is used as is. Several entries are joined
                                        // as HTML bullets, e.g. ["x","y"] yields "&#8226;
                                        // x<br/>&#8226; y<br/>", and zero entries yield "".
                                        if (jsonArray.length() == 1) {
                                            messages = jsonArray[0].toString()
                                        } else {
                                            var index = 0
                                            for (i in 0..jsonArray.length() - 1) {
                                                messages += "&#8226; " + jsonArray[index] + "<br/>"
                                                index++
                                            }
                                        }

                                        view!!.onErrorGetHistoryOvertime(messages)
                                    } catch (e: JSONException) {
                                        // If the body is not a JSON object with a messages array,
                                        // or reading it fails with an IOException, the exception's
                                        // HTTP status message is shown instead.
                                        view!!.onErrorGetHistoryOvertime(error.message())
                                        e.printStackTrace()
                                    } catch (e: IOException) {
                                        view!!.onErrorGetHistoryOvertime(error.message())
                                        e.printStackTrace()
                                    }

                                }
                            }
                        } else if (error is NoConnectionException) {
                            // A NoConnectionException shows its own localized message.
                            view!!.onErrorGetHistoryOvertime(error.localizedMessage!!)
                        } else if (error.localizedMessage == null || error.localizedMessage == "") {
                            // Other throwables show "Unknown Error" when their localized message
                            // is null or empty, and otherwise that message.
                            view!!.onErrorGetHistoryOvertime("Unknown Error")
                        } else {
                            view!!.onErrorGetHistoryOvertime(error.localizedMessage!!)
                        }
                    }
                })
        )
    }
}
