/*
 * Submits a new-device request and reports the result to a RequestNewDeviceView. It shows loading
 * first, runs the request on subscribeOn, receives callbacks on observeOn and holds the
 * subscription in disposable. Callbacks skip a view that is no longer attached. On failure, a 401
 * goes to unauthorized handling and 500, 502 and 503 get fixed texts. Other HTTP codes use the
 * body's "messages" array, and non-HTTP errors use the exception's message.
 */
package com.valrito.lite.login.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.login.view.RequestNewDeviceView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import io.reactivex.Scheduler
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException
import java.util.HashMap

class RequestNewDevicePresenter(
    var apiService: ApiService,
    var subscribeOn: Scheduler,
    var observeOn: Scheduler
)  : BasePresenter<RequestNewDeviceView>(){

    /**
     * A view must be attached at call time, since showLoading is invoked through view!! before any
     * check.
     */
    fun requestNewDevice(data: HashMap<String,Any>) {
        view!!.showLoading()
        // disposable must already be non-null when the subscription is added.
        disposable!!.add(
            apiService.requestNewDevice(data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({ requestNewDevice ->
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        // status must be present. When it is false, the response's messages are
                        // passed through getMessages to onErrorRequestNewDevice.
                        if (requestNewDevice.status!!) {
                            view!!.onSuccessRequestNewDevice(requestNewDevice)
                        } else {
                            view!!.onErrorRequestNewDevice(getMessages(requestNewDevice.messages))
                        }
                    }
                },{throwable ->
                    throwable.printStackTrace()
                    // The response may arrive after the view has gone, so nothing touches view
                    // unless it is still attached.
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        if (throwable is HttpException) {
                            val httpErrException: HttpException = throwable
                            when(httpErrException.code()) {
                                // Only 401 bypasses onErrorRequestNewDevice. It is reported
                                // through onUnAuthorize with no message.
                                401 -> view!!.onUnAuthorize()
                                500 -> view!!.onErrorRequestNewDevice("Internal Server Error")
                                502 -> view!!.onErrorRequestNewDevice("Sistem dalam perbaikan")
                                503 -> view!!.onErrorRequestNewDevice("Sistem dalam perbaikan")
                                else -> {

                                    // For any status without a fixed text, the server's error body
                                    // supplies the message. The catch blocks below fall back to
                                    // the HTTP status message when the body cannot be read or is
                                    // not the expected JSON.
                                    val errBody = httpErrException.response().errorBody()
                                    val jsonObject: JSONObject
                                    var errMsg = ""
                                    try {
                                        // string() consumes the body, so it is read once and
                                        // parsed directly.
                                        jsonObject = JSONObject(errBody!!.string())
                                        val errArrMsg = jsonObject.getJSONArray("messages")
                                        // One entry is shown verbatim. More are joined as HTML
                                        // bullets, so three messages give three "&#8226; ...<br/>"
                                        // segments. Zero entries leave errMsg empty.
                                        if (errArrMsg.length()==1){
                                            errMsg = errArrMsg.get(0).toString()
                                        } else {
                                            for (i in 0 until errArrMsg.length()) {
                                                errMsg += "&#8226; " + errArrMsg[i] + "<br/>"
                                            }
                                        }
                                        view!!.onErrorRequestNewDevice(errMsg)
                                    } catch (e: JSONException) {
                                        view!!.onErrorRequestNewDevice(httpErrException.message())
                                        e.printStackTrace()
                                    } catch (e: IOException) {
                                        view!!.onErrorRequestNewDevice(httpErrException.message())
                                        e.printStackTrace()
                                    }
                                }
                            }
                        } else if (throwable is NoConnectionException) {
                            // The connection error's localized message is shown as is and is
                            // asserted non-null.
                            view!!.onErrorRequestNewDevice(throwable.localizedMessage!!)
                        } else {
                            // A null or empty message, such as from an exception built without
                            // one, falls back to "Unknown Error".
                            if (throwable.localizedMessage == null || throwable.localizedMessage == "")
                                view!!.onErrorRequestNewDevice("Unknown Error")
                            else
                                view!!.onErrorRequestNewDevice(throwable.localizedMessage!!)
                        }
                    }
                })
        )
    }

}
