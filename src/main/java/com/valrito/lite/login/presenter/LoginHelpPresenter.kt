/*
 * Fetches global help content and reports the outcome to a LoginHelpView. getGlobalHelp shows
 * loading, then runs apiService.getGlobalHelp on subscribeOn and delivers results on observeOn. It
 * adds the subscription to the inherited disposable so it can be disposed with the presenter. Both
 * callbacks touch the view only while isViewAttached holds, and failures are turned into user
 * messages by exception type and HTTP status code.
 */
package com.valrito.lite.login.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.login.view.LoginHelpView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException

import io.reactivex.Scheduler

import java.io.IOException
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

class LoginHelpPresenter(var apiService: ApiService, var subscribeOn: Scheduler, var observeOn: Scheduler) :
    BasePresenter<LoginHelpView>() {

    fun getGlobalHelp(data: HashMap<String, Any>) {
        // A view must be attached before calling. Every outcome that reaches an attached view also
        // calls dismissLoading.
        view!!.showLoading()
        disposable!!.add(
            apiService.getGlobalHelp(data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({ respon ->
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        // A true status counts as success. Otherwise the server messages are
                        // merged into one string by getMessages.
                        if (respon.status!!) {
                            view!!.onSuccessGetHelp(respon)
                        } else {
                            view!!.onErrorGetHelp(getMessages(respon.messages))
                        }
                    }
                }, { e ->
                    e.printStackTrace()

                    // If the view has detached by the time a failure arrives, the only effect is
                    // the printed stack trace.
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        when (e) {
                            is HttpException -> {
                                when (e.code()) {
                                    // An HTTP 401 goes to a separate unauthorized callback instead
                                    // of an error message.
                                    401 -> view!!.onUnAuthorize()
                                    500 -> view!!.onErrorGetHelp("Internal Server Error")
                                    502 -> view!!.onErrorGetHelp("Sistem dalam perbaikan")
                                    503 -> view!!.onErrorGetHelp("Sistem dalam perbaikan")
                                    else -> {
                                        // For any other code, the error body is read as a JSON
                                        // object with a "messages" array, e.g. {"messages":["a"]}
                                        // shows "a".
                                        val body = e.response().errorBody()
                                        try {
                                            val errors = body!!.string()
                                            val json = JSONObject(errors)
                                            val jsonArray = json.getJSONArray("messages")
                                            var msg = ""
                                            // One entry is shown as is; several become HTML bullet
                                            // lines, e.g. ["a","b"] gives "&#8226; a<br/>&#8226;
                                            // b<br/>". An empty array yields an empty message.
                                            if (jsonArray.length() == 1) {
                                                msg = "${jsonArray[0]}"
                                            } else {
                                                msg = ""
                                                for (i in 0 until jsonArray.length()) {
                                                    msg = "$msg&#8226; ${jsonArray[i]}<br/>"
                                                }
                                            }
                                            view!!.onErrorGetHelp(msg)
                                        } catch (elx: JSONException) {
                                            view!!.onErrorGetHelp(e.message())
                                            elx.printStackTrace()
                                        } catch (elx: IOException) {
                                            view!!.onErrorGetHelp(e.message())
                                            elx.printStackTrace()
                                        }
                                    }
                                }
                            }
                            is NoConnectionException -> {
                                view!!.onErrorGetHelp(e.localizedMessage!!)
                            }
                            else -> {
                                // Other errors show their localized message, or "Unknown Error"
                                // when that message is null or empty.
                                if (e.localizedMessage == null || e.localizedMessage == "")
                                    view!!.onErrorGetHelp("Unknown Error")
                                else
                                    view!!.onErrorGetHelp(e.localizedMessage!!)
                            }
                        }
                    }
                })
        )
    }


}
