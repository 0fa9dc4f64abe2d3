/*
 * Fetches leave records with apiService.employeeLeave(token) and reports the outcome to a
 * KaryawanCutiView. The Rx chain does its work on the injected subscribeOn scheduler and delivers
 * results on observeOn, and the subscription is added to the inherited disposable. A reply whose
 * status is true goes whole to onSuccessLeave. A false status, an HTTP error, a
 * NoConnectionException or any other failure ends in one view call: onErrorLeave with text, or
 * onUnAuthorize for 401. Both callbacks check isViewAttached before touching the view.
 */
package com.valrito.lite.cuti.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.cuti.view.KaryawanCutiView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import io.reactivex.Scheduler
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

class KaryawanCutiPresenter(var apiService: ApiService, var subscribeOn: Scheduler, var observeOn: Scheduler) : BasePresenter<KaryawanCutiView>() {
    /**
     * A view must be attached when this is called, because the loading indicator is shown before
     * the request starts. The indicator is dismissed only by a callback that runs while the view
     * is still attached.
     */
    fun employeeLeave(token:String) {
        getView()!!.showLoading()
        // Once the disposable container is disposed, neither callback below runs.
        disposable!!.add(apiService.employeeLeave(token)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({
                    if (isViewAttached) {
                        getView()!!.dismissLoading()
                        // Status is a flag in a reply that was already HTTP-successful. A false
                        // value is still reported as an error, with text built from the reply's
                        // messages by getMessages.
                        if (it.status!!) {
                            getView()!!.onSuccessLeave(it)
                        } else {
                            getView()!!.onErrorLeave(getMessages(it.messages))
                        }
                    }
                },{
                    // The trace is printed even when the view is detached. Only the view calls are
                    // gated.
                    it.printStackTrace()
                    if (isViewAttached) {
                        getView()!!.dismissLoading()
                        // Errors are mapped by HTTP status. 401 goes to onUnAuthorize, 502 and 503
                        // share one fixed text, and 500 has another. Any other code, such as 400
                        // or 422, is explained from the server's JSON error body.
                        if (it is HttpException) {
                            when (it.code()) {
                                401 -> {getView()!!.onUnAuthorize()}
                                503 ->{getView()!!.onErrorLeave("Sistem dalam perbaikan")}
                                502 ->{getView()!!.onErrorLeave("Sistem dalam perbaikan")}
                                500 ->{getView()!!.onErrorLeave("Internal Server Error")}

                                else -> {
                                    val errorBody = it.response().errorBody()
                                    try {
                                        // A body of {"messages":["x"]} ends as "x". A body that is
                                        // not JSON or has no messages array throws JSONException,
                                        // and a failed read of the body throws IOException.
                                        val jObjError = JSONObject(errorBody!!.string())
                                        val arr = jObjError.getJSONArray("messages")
                                        var message = ""

                                        // One message is shown as plain text. Several become an
                                        // HTML bullet list: ["a","b"] gives "&#8226; a<br/>&#8226;
                                        // b<br/>". An empty array leaves the message empty.
                                        if (arr.length() == 1) {
                                            message = arr.get(0).toString()
                                        }else{
                                            val jml = arr.length()
                                            var num = 0
                                            if (jml > 0) {
                                                do {
                                                    message += "&#8226; " + arr.get(num) + "<br/>"
                                                    num++
                                                } while (num < jml)
                                            }
                                        }

                                        getView()!!.onErrorLeave(message)
                                    } catch (e: JSONException) {
                                        // For an unreadable body, the HTTP status message from the
                                        // exception is shown instead of the body text.
                                        getView()!!.onErrorLeave(it.message())
                                        e.printStackTrace()
                                    } catch (e: IOException) {
                                        getView()!!.onErrorLeave(it.message())
                                        e.printStackTrace()
                                    }
                                }
                            }
                        } else if (it is NoConnectionException) {
                            // The connection failure's own localized text is passed on unchanged.
                            getView()!!.onErrorLeave(it.localizedMessage!!)
                        } else {
                            // Any other error shows its localized message. A null or empty message
                            // falls back to the fixed text.
                            if (it.localizedMessage == null || it.localizedMessage == "") {
                                getView()!!.onErrorLeave("Unknown Error")
                            } else {
                                getView()!!.onErrorLeave(it.localizedMessage!!)
                            }
                        }
                    }
                })
        )
    }
}
