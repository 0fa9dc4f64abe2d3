/*
 * Asks ApiService to apply an overtime edit using a token and a field map, runs the call on the
 * subscribeOn scheduler and handles the outcome on observeOn. A loading indicator is shown first
 * and is dismissed on either outcome, but only if a view is still attached. A true status goes to
 * the success callback. A false status and every failure become one message string for the error
 * callback, except HTTP 401, which calls onUnAuthorize.
 */
package com.valrito.lite.lembur.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.lembur.view.EditOvertimeView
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

class EditOvertimePresenter(var apiService: ApiService, var subscribeOn: Scheduler, var observeOn: Scheduler) : BasePresenter<EditOvertimeView>() {

    /**
     * A view must already be attached, because showLoading is reached through view!! before any
     * attach check.
     */
    fun getEditOvertime(token : String, data: HashMap<String,Any>) {
        view!!.showLoading()
        disposable!!.add(
            apiService.getEditOvertime(token,data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({ result ->
                    if (isViewAttached) {
                        // A response that arrives after the view detaches is dropped without any
                        // callback, and dismissLoading is skipped as well.
                        view!!.dismissLoading()
                        // The status field picks the branch even when the HTTP call itself
                        // succeeded; on false, the server's messages pass through the inherited
                        // getMessages before reaching the view.
                        if (result.status!!) {
                            view!!.onSuccessGetEditOvertime(result)
                        } else {
                            view!!.onErrorGetEditOvertime(getMessages(result.messages))
                        }
                    }
                }, { error ->
                    error.printStackTrace()
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        if (error is HttpException) {
                            // 401 gives onUnAuthorize with no text, 500 has its own text, and 502
                            // and 503 share one text; any other code, such as 400 or 422, goes on
                            // to the error-body parsing below.
                            when (error.code()) {
                                HTTP_UNAUTHORIZED -> view!!.onUnAuthorize()
                                HTTP_INTERNAL_ERROR -> view!!.onErrorGetEditOvertime("Internal Server Error")
                                HTTP_BAD_GATEWAY -> view!!.onErrorGetEditOvertime("Sistem dalam perbaikan")
                                HTTP_UNAVAILABLE -> view!!.onErrorGetEditOvertime("Sistem dalam perbaikan")
                                else -> {
                                    var messages = ""
                                    // The error body must be a JSON object with a messages array,
                                    // e.g. {"messages":["Date required"]} yields Date required.
                                    val responseBody = error.response().errorBody()
                                    try {
                                        val bodyString = responseBody!!.string()
                                        val jsonObject = JSONObject(bodyString)

                                        val jsonArray: JSONArray = jsonObject.getJSONArray("messages")
                                        // One message is shown as plain text. Otherwise each
                                        // becomes an HTML bullet line, e.g. ["a","b"] gives
                                        // "&#8226; a<br/>&#8226; b<br/>". An empty array gives "".
                                        if (jsonArray.length() == 1) {
                                            messages = jsonArray[0].toString()
                                        } else {
                                            var index = 0
                                            for (i in 0..jsonArray.length() - 1) {
                                                messages += "&#8226; " + jsonArray[index] + "<br/>"
                                                index++
                                            }
                                        }

                                        view!!.onErrorGetEditOvertime(messages)
                                    } catch (e: JSONException) {
                                        // A body that is not JSON or has no messages array, such
                                        // as an HTML page, falls back to the exception's HTTP
                                        // status message, and so does an IOException while reading
                                        // the body.
                                        view!!.onErrorGetEditOvertime(error.message())
                                        e.printStackTrace()
                                    } catch (e: IOException) {
                                        view!!.onErrorGetEditOvertime(error.message())
                                        e.printStackTrace()
                                    }

                                }
                            }
                        } else if (error is NoConnectionException) {
                            view!!.onErrorGetEditOvertime(error.localizedMessage!!)
                        } else if (error.localizedMessage == null || error.localizedMessage == "") {
                            // A throwable other than an HTTP or connection error with a null or
                            // empty localized message gets this generic text; otherwise its own
                            // localized message is shown.
                            view!!.onErrorGetEditOvertime("Unknown Error")
                        } else {
                            view!!.onErrorGetEditOvertime(error.localizedMessage!!)
                        }
                    }
                })
        )
    }
}
