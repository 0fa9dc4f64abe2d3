/*
 * Sends the forgot-password verification data through apiService and reports the result to a
 * SendVerificationForgotView. sendVerificationForgot shows loading, subscribes on subscribeOn,
 * delivers on observeOn and keeps the subscription in disposable. One of two callbacks then runs,
 * and each touches the view only while it is attached. A body whose status is false, or any failed
 * call, becomes a single message string for onErrorVerification. A 401 response goes to
 * onUnAuthorize instead.
 */
package com.valrito.lite.forgotpassword.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.forgotpassword.view.SendVerificationForgotView
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import io.reactivex.Scheduler
import java.io.IOException
import java.util.HashMap
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

class SendVerificationForgotPresenter(
    var apiService: ApiService,
    var subscribeOn: Scheduler,
    var observeOn: Scheduler
) : BasePresenter<SendVerificationForgotView>() {

    fun sendVerificationForgot(data: HashMap<String, Any>) {
        // view!! throws a NullPointerException if no view is set, so a view must be attached
        // before this is called.
        view!!.showLoading()
        disposable!!.add(
            apiService.sendVerificationForgot(data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe(
                    { onVerificationSuccess(it) },
                    { onVerificationError(it) }
                )
        )
    }

    private fun onVerificationSuccess(response: ResponWithoutSpecificDataClass) {
        // The response can arrive after the view has detached, and then all view work is skipped,
        // including dismissLoading.
        if (isViewAttached()) {
            view!!.dismissLoading()
            if (response.status!!) {
                view!!.onSuccessVerification(response)
            } else {
                // A response can succeed at the HTTP level and still fail, so status false is
                // reported as an error with the messages passed through getMessages.
                view!!.onErrorVerification(getMessages(response.messages))
            }
        }
    }

    private fun onVerificationError(e: Throwable) {
        // The stack trace is printed even when no view is attached.
        e.printStackTrace()
        if (isViewAttached()) {
            view!!.dismissLoading()
            if (e is HttpException) {
                val err = e
                // The status code picks the message: 500 and 502/503 get fixed text, 401 goes to
                // onUnAuthorize, and every other code has its message read from the error body.
                when (err.code()) {
                    500 -> {
                        view!!.onErrorVerification("Internal Server Error")
                    }
                    502, 503 -> {
                        view!!.onErrorVerification("Sistem dalam perbaikan")
                    }
                    401 -> {
                        view!!.onUnAuthorize()
                    }
                    else -> {
                        val body: ResponseBody? = err.response().errorBody()
                        try {
                            // The body can be read only once, so it is turned into a string a
                            // single time and parsed as a JSON object.
                            val jsonObj = JSONObject(body!!.string())
                            var msgBody = ""
                            // getJSONArray throws a JSONException when "messages" is missing or
                            // not an array, and the catch below then shows the HTTP status
                            // message.
                            val msgData: JSONArray = jsonObj.getJSONArray("messages")
                            val lenMsg: Int = msgData.length()
                            // One message is shown as is. Several become an HTML bullet list, so
                            // ["a","b"] gives "&#8226; a<br/>&#8226; b<br/>". An empty array
                            // leaves an empty string.
                            if (lenMsg == 1) {
                                msgBody = msgData[0].toString()
                            } else {
                                if (msgData.length() > 0) {
                                    for (i in 0 until msgData.length()) {
                                        msgBody += "&#8226; " + msgData[i] + "<br/>"
                                    }
                                }
                            }
                            view!!.onErrorVerification(msgBody)
                        } catch (e: JSONException) {
                            // err.message() is the HTTP reason phrase of the response.
                            view!!.onErrorVerification(err.message())
                            e.printStackTrace()
                        } catch (e: IOException) {
                            view!!.onErrorVerification(err.message())
                            e.printStackTrace()
                        }
                    }
                }
            } else if (e is NoConnectionException) {
                view!!.onErrorVerification(e.localizedMessage!!)
            } else {
                // A null or empty message is replaced by "Unknown Error", so the view never gets a
                // blank string.
                if (e.localizedMessage == null || e.localizedMessage == "") {
                    view!!.onErrorVerification("Unknown Error")
                } else {
                    view!!.onErrorVerification(e.localizedMessage!!)
                }
            }
        }
    }
}
