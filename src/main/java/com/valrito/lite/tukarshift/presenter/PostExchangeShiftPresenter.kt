/*
 * Sends an exchange-shift request through ApiService and reports the outcome to the attached
 * PostExchangeShiftView. The call runs on the subscribeOn scheduler and its result arrives on
 * observeOn. The subscription joins the inherited disposable container, so it is cleared together
 * with the presenter's other work. Success and failure both dismiss the loading indicator before
 * any callback, but only while a view is still attached. Failures become view messages: fixed text
 * for some HTTP codes, the unauthorized callback for 401, the error body's "messages" array for
 * other HTTP codes, and the exception's own message otherwise.
 */
package com.valrito.lite.tukarshift.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.tukarshift.view.PostExchangeShiftView

import io.reactivex.Scheduler

import java.io.IOException
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

class PostExchangeShiftPresenter (var apiService: ApiService, var subscribeOn: Scheduler, var observeOn: Scheduler): BasePresenter<PostExchangeShiftView>(){

    /**
     * A view must be attached and disposable must be set when this is called, because both are
     * forced non-null before the request starts.
     */
    fun postExchangeShift(token : String, data : HashMap<String, Any>){
        getView()!!.showLoading()

        disposable!!.add(
                apiService.postExchangeShift(token, data)
                        .subscribeOn(subscribeOn)
                        .observeOn(observeOn)
                        .subscribe({
                            // A response that arrives after the view has detached is dropped, and
                            // this code then leaves the loading indicator alone.
                            if(isViewAttached) {
                                getView()!!.dismissLoading()
                                // status is forced non-null, so the response must always carry it.
                                if (it.status!!) {
                                    getView()!!.onSuccessPostExchangeShift(it)
                                }else{
                                    // A false status sends the response's messages through
                                    // getMessages before they reach the view.
                                    getView()!!.onErrorPostExchangeShift(getMessages(it.messages))
                                }
                            }
                        }, { throwable ->
                            run {
                                // The stack trace is printed even when no view is attached.
                                throwable.printStackTrace()
                                if (isViewAttached) {
                                    getView()!!.dismissLoading()
                                    // errorMessage is only filled and shown in the error-body
                                    // branch further down.
                                    var errorMessage = ""
                                    if (throwable is HttpException) {
                                        when (throwable.code()) {
                                            // 401 calls onUnAuthorize instead of the error
                                            // callback, and no message text is passed.
                                            401 -> getView()!!.onUnAuthorize()
                                            500 -> {
                                                getView()!!.onErrorPostExchangeShift("Internal Server Error")
                                            }
                                            // 502 and 503 show the same fixed message.
                                            503 -> {
                                                getView()!!.onErrorPostExchangeShift("Sistem dalam perbaikan")
                                            }
                                            502 -> {
                                                getView()!!.onErrorPostExchangeShift("Sistem dalam perbaikan")
                                            }
                                            else -> {
                                                // Other codes carry their messages in the error body
                                                val body = throwable.response().errorBody()
                                                try {
                                                    // The error body is read once as a string. Text that
                                                    // is not JSON, or a body with no "messages" array,
                                                    // throws JSONException and falls back to the HTTP
                                                    // status message.
                                                    val `object` = JSONObject(body!!.string())
                                                    val jsonArrayError = `object`.getJSONArray("messages")
                                                    when {
                                                        // A single message is shown unchanged. Several
                                                        // become an HTML list, e.g. ["a","b"] gives "&#8226;
                                                        // a<br/>&#8226; b<br/>". An empty array leaves the
                                                        // message empty.
                                                        jsonArrayError.length() == 1 -> errorMessage = jsonArrayError.get(0).toString()
                                                        (jsonArrayError.length() > 0) -> {
                                                            for (i in 0 until jsonArrayError.length()) {
                                                                errorMessage += "&#8226; " + jsonArrayError.get(i) + "<br/>"
                                                            }
                                                        }
                                                    }
                                                    getView()!!.onErrorPostExchangeShift(errorMessage)
                                                } catch (jsonException: JSONException) {
                                                    // This fallback is the HTTP status message from
                                                    // Retrofit, not any text from the body.
                                                    getView()!!.onErrorPostExchangeShift(throwable.message())
                                                    jsonException.printStackTrace()
                                                } catch (e: IOException) {
                                                    // An IOException here comes from reading the error
                                                    // body stream.
                                                    getView()!!.onErrorPostExchangeShift(throwable.message())
                                                    e.printStackTrace()
                                                }
                                            }
                                        }
                                    } else {
                                        // The connection exception's localizedMessage is forced
                                        // non-null and shown as it is.
                                        if (throwable is NoConnectionException) {
                                            getView()!!.onErrorPostExchangeShift(throwable.localizedMessage!!)
                                        } else if (throwable.localizedMessage == null || throwable.localizedMessage == "") {
                                            getView()!!.onErrorPostExchangeShift("Unknown Error")
                                        } else {
                                            getView()!!.onErrorPostExchangeShift(throwable.localizedMessage!!)
                                        }
                                    }

                                }
                            }
                        }))
    }
}
