/*
 * Loads the policy categories through apiService.getPolicy with the given token and reports the
 * outcome to PolicyView. Loading is shown first, then the request runs on subscribeOn and its
 * results arrive on observeOn. A true status passes the whole ResponseGetPolicy to
 * onSuccessGetPolicy; a false one passes getMessages(...) of its messages to onErrorContent.
 * Errors map 401 to onUnAuthorize and every other case to an onErrorContent string, built from
 * fixed texts, the JSON error body, or the exception message. Callbacks only run while
 * isViewAttached holds, each after dismissLoading.
 */
package com.valrito.lite.about.presenter

import com.valrito.lite.about.view.PolicyView
import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import io.reactivex.Scheduler
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

class PolicyPresenter(
    var apiService: ApiService,
    var subscribeOn: Scheduler,
    var observeOn: Scheduler
): BasePresenter<PolicyView>() {
    fun getPolicy(token: String) {
        // An attached view is required: with view null this throws before any request is made.
        view!!.showLoading()
        // disposable must be non-null; holding the subscription there lets the presenter's
        // container manage it.
        disposable!!.add(apiService.getPolicy(token)
            .subscribeOn(subscribeOn)
            .observeOn(observeOn)
            .subscribe(
                { dataPolicy ->
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        if (dataPolicy.status!!) {
                            view!!.onSuccessGetPolicy(dataPolicy)
                        } else {
                            view!!.onErrorContent(
                                getMessages(dataPolicy.messages)
                            )
                        }
                    }
                },
                {
                    // Printed before the attached check, so errors are logged even without a view.
                    it.printStackTrace()
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        when (it) {
                            is HttpException -> {
                                // The code is bound so 500 can be told apart inside the shared
                                // branch: 500 shows "Internal Server Error", while 502 and 503
                                // show the other fixed message.
                                when (val code = it.code()) {
                                    401 -> view!!.onUnAuthorize()
                                    503, 502, 500 -> {
                                        if (code == 500) view!!.onErrorContent("Internal Server Error")
                                        else view!!.onErrorContent("Sistem dalam perbaikan")
                                    }
                                    else -> {
                                        // Other codes expect an error body that is a JSON object
                                        // with a "messages" array. One entry is shown as is;
                                        // ["a","b"] becomes "&#8226; a<br/>&#8226; b<br/>"; an
                                        // empty array yields "".
                                        val body = it.response()?.errorBody()
                                        try {
                                            var messages = ""
                                            val bodyString = body!!.string()
                                            // A non-object body or a missing or non-array
                                            // "messages" key throws JSONException, which is
                                            // handled below.
                                            val jsonArray = JSONObject(bodyString).getJSONArray("messages")
                                            // Several messages are joined as an HTML bullet list
                                            if (jsonArray.length() == 1) messages = jsonArray.get(0).toString()
                                            else if (jsonArray.length() > 0) {
                                                for (i in 0 until jsonArray.length()) {
                                                    messages += "&#8226; " + jsonArray[i] + "<br/>"
                                                }
                                            }
                                            view!!.onErrorContent(messages)
                                        } catch (e: JSONException) {
                                            // it.message() is the HTTP status message of the
                                            // response, not the body text, so it still works when
                                            // the body cannot be parsed.
                                            view!!.onErrorContent(it.message())
                                            e.printStackTrace()
                                        } catch (e: IOException) {
                                            view!!.onErrorContent(it.message())
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }
                            is NoConnectionException -> {
                                view!!.onErrorContent(it.localizedMessage!!)
                            }
                            else -> {
                                // A null or empty message is replaced by "Unknown Error", so the
                                // view always receives some text.
                                if (it.localizedMessage == null || it.localizedMessage == "") {
                                    view!!.onErrorContent("Unknown Error")
                                } else {
                                    view!!.onErrorContent(it.localizedMessage!!)
                                }
                            }
                        }
                    }
                }
            )
        )
    }
}
