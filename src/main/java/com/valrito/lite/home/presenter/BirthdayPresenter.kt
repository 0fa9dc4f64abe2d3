/*
 * Sends a birthday payload to the messaging service and reports the result to an attached
 * BirthdayView. sendBirthday shows loading, runs the API call on the injected schedulers, and adds
 * the subscription to the base presenter's disposable container. On both the success path and the
 * error path, the presenter dismisses loading only if the view is still attached. It then routes
 * the result to onSuccessSend, onErrorSend or onUnAuthorize, depending on the response flag or the
 * HTTP status.
 */
package com.valrito.lite.home.presenter

import android.util.Log
import com.valrito.lite.base.BasePresenter
import com.valrito.lite.home.view.BirthdayView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import io.reactivex.Scheduler
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException

class BirthdayPresenter(var apiService: ApiService, var subscribeOn: Scheduler, var observeOn: Scheduler) :
    BasePresenter<BirthdayView>() {

    /**
     * A view must be attached before this call, because view is force-unwrapped at once. The base
     * URL comes from the messaging.base.url system property, then from api.base.url, then from a
     * fixed default. The code appends "api/sendBirthday" to it, so the base must end with a slash.
     * The caller's map is copied into a HashMap before it is sent.
     */
    fun sendBirthday(data : Map<String, Any>) {
        view!!.showLoading()
        disposable!!.add(
            apiService.sendBirthday((System.getProperty("messaging.base.url") ?: System.getProperty("api.base.url") ?: "https://messaging.service.example/") + "api/sendBirthday", HashMap(data))
                .subscribeOn(subscribeOn).observeOn(observeOn)
                .subscribe({
                    Log.d("KENALOG","send birth sus $it")
                    // The check skips the view calls if the view detached while the request was
                    // running.
                    if (isViewAttached()) {
                        view!!.dismissLoading()
                        // The response must have a non-null success flag, and a failed response
                        // must also have non-null messages.
                        if (it.success!!) {
                            view!!.onSuccessSend(it)
                        } else {
                            view!!.onErrorSend(it.messages!!)
                        }
                    }
                }, { throwable -> //Error function
                    Log.d("KENALOG","send birth eror $throwable")
                    throwable.printStackTrace()
                    if (isViewAttached()) {
                        view!!.dismissLoading()
                        var errorMesssage = ""
                        if (throwable is HttpException) {
                            val httpException : HttpException = throwable
                            // A 401 status goes to onUnAuthorize, and 500, 502 and 503 get fixed
                            // texts. Any other status is read from the "messages" array in the
                            // error body.
                            when (httpException.code()) {
                                401 -> view!!.onUnAuthorize()
                                500 -> view!!.onErrorSend("Internal Server Error")
                                502 -> view!!.onErrorSend("Sistem dalam perbaikan")
                                503 -> view!!.onErrorSend("Sistem dalam perbaikan")
                                else -> {
                                    val jsonObject =
                                        httpException.response().errorBody()
                                    // If the body is not JSON or has no "messages" array, a
                                    // JSONException is thrown. If reading the body fails, an
                                    // IOException is thrown. Both cases fall back to the HTTP
                                    // status message.
                                    try {
                                        val jString = jsonObject!!.string()
                                        val obj = JSONObject(jString)
                                        val content = obj.getJSONArray("messages")
                                        var i = 0
                                        val l = content.length()
                                        // One message is shown as-is. Several become HTML bullet
                                        // lines, so ["a","b"] gives "&#8226; a<br/>&#8226;
                                        // b<br/>". An empty array sends "".
                                        if (l == 1) {
                                            errorMesssage = content.get(i).toString()
                                        } else {
                                            if (l > 0) {
                                                do {
                                                    errorMesssage += "&#8226; " + content.get(i) + "<br/>"
                                                    i++
                                                } while (i < l)
                                            }
                                        }
                                        view!!.onErrorSend(errorMesssage)
                                    } catch (e: JSONException) {
                                        view!!.onErrorSend(httpException.message())
                                        e.printStackTrace()
                                    } catch (e: IOException) {
                                        view!!.onErrorSend(httpException.message())
                                        e.printStackTrace()
                                    }

                                }
                            }
                        } else if (throwable is NoConnectionException) {
                            // The connection exception's own message is shown as it is.
                            view!!.onErrorSend(throwable.localizedMessage!!)
                        } else {
                            // Other errors show their localized message, or "Unknown Error" when
                            // that message is null or empty.
                            if (throwable.localizedMessage == null || throwable.localizedMessage == "") {
                                view!!.onErrorSend("Unknown Error")
                            } else {
                                view!!.onErrorSend(throwable.localizedMessage!!)
                            }
                        }
                    }
                })
        )
    }
}
