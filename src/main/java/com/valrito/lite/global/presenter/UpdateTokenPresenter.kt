/*
 * Sends a token-update request from a data map and reports the result to the attached
 * UpdateTokenView. The request is subscribed on subscribeOn, observed on observeOn, and tracked in
 * the disposable inherited from BasePresenter. The view's loading indicator is shown before the
 * call and dismissed in either callback, but only if the view is still attached. A true status
 * goes to onSuccessUpdate. A false status goes to onErrorUpdate, with its message list converted
 * by the inherited getMessages. HTTP 401 triggers onUnAuthorize, and other failures are turned
 * into a single error string.
 */
package com.valrito.lite.global.presenter

import android.util.Log
import com.valrito.lite.base.BasePresenter
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import io.reactivex.Scheduler
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException

class UpdateTokenPresenter(
    var apiService: ApiService,
    var subscribeOn: Scheduler,
    var observeOn: Scheduler
) : BasePresenter<UpdateTokenView>() {

    /**
     * The view and disposable must be non-null when this is called, because both are dereferenced
     * with !! right away.
     */
    fun updateToken(data: HashMap<String, Any>) {
        view!!.showLoading()
        disposable!!.add(
            apiService.updateToken(data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({
                    // A result that arrives after the view detached is discarded without
                    // dismissing the loading indicator.
                    if (isViewAttached()) {
                        view!!.dismissLoading()
                        // Logs the whole response object at debug level before it is handled.
                        Log.d("KENALOG", it.toString())
                        if (it.status!!) {
                            view!!.onSuccessUpdate(it)
                        } else {
                            view!!.onErrorUpdate(getMessages(it.messages))
                        }
                    }
                }, { throwable ->
                    throwable.printStackTrace()
                    if (isViewAttached()) {
                        view!!.dismissLoading()
                        if (throwable is HttpException) {
                            // 502 and 503 share one fixed message; 500 has its own text.
                            when (throwable.code()) {
                                401 -> {
                                    view!!.onUnAuthorize()
                                }
                                503 -> {
                                    view!!.onErrorUpdate("Sistem dalam perbaikan")
                                }
                                502 -> {
                                    view!!.onErrorUpdate("Sistem dalam perbaikan")
                                }
                                500 -> {
                                    view!!.onErrorUpdate("Internal Server Error")
                                }
                                else -> {
                                    // For any other status, the error body is parsed as JSON and
                                    // its "messages" array becomes the error text.
                                    var errorMessage = ""
                                    val response = throwable.response()?.errorBody()
                                    try {
                                        val responseBody = response!!.string()
                                        val jObjError = JSONObject(responseBody)
                                        val osArray = jObjError.getJSONArray("messages")
                                        // Exactly one message is passed through plain. An empty
                                        // array skips the loop and sends "".
                                        if (osArray.length() == 1) {
                                            errorMessage = osArray.get(0).toString()
                                        } else {
                                            var x = 0
                                            val y = osArray.length()
                                            if (y > 0) {
                                                do {
                                                    // Messages are joined as HTML bullets: ["a","b"]
                                                    // gives "&#8226; a<br/>&#8226; b<br/>", so the view
                                                    // must render HTML. A single message stays plain
                                                    // text.
                                                    errorMessage =
                                                        errorMessage + "&#8226; " + osArray.get(x) + "<br/>"
                                                    x++
                                                } while (x < y)
                                            }
                                        }
                                        view!!.onErrorUpdate(errorMessage)
                                    } catch (exception: JSONException) {
                                        // A body that is not JSON, or that has no "messages"
                                        // array, falls back to the HTTP status message.
                                        view!!.onErrorUpdate(throwable.message())
                                        exception.printStackTrace()
                                    } catch (exception: IOException) {
                                        view!!.onErrorUpdate(throwable.message())
                                        exception.printStackTrace()
                                    }
                                }
                            }
                        } else if (throwable is NoConnectionException) {
                            // A no-connection failure shows its own localized message.
                            view!!.onErrorUpdate(throwable.localizedMessage!!)
                        } else if (throwable.localizedMessage == null || throwable.localizedMessage == "") {
                            // Other failures with a null or empty message are reported as "Unknown
                            // Error".
                            view!!.onErrorUpdate("Unknown Error")
                        } else {
                            view!!.onErrorUpdate(throwable.localizedMessage!!)
                        }
                    }

                })
        )
    }


}
