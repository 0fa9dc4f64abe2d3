/*
 * Submits an overtime request through ApiService and reports the outcome to an attached
 * PostOvertimeView. postOvertime shows loading, runs the call on the subscribeOn scheduler,
 * delivers results on observeOn, and adds the subscription to the inherited disposable. A response
 * is split by its status flag into the success or error callback. A failure becomes a display
 * message chosen by exception type and HTTP code, except 401, which goes to onUnAuthorize. The
 * view only receives callbacks while it is still attached.
 */
package com.valrito.lite.lembur.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass
import com.valrito.lite.lembur.view.PostOvertimeView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException

import io.reactivex.Scheduler

import java.io.IOException

import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

/**
 * The schedulers are injected, so the network work runs on subscribeOn and every callback runs on
 * observeOn.
 */
class PostOvertimePresenter(
    var apiService: ApiService,
    var subscribeOn: Scheduler,
    var observeOn: Scheduler
) :
    BasePresenter<PostOvertimeView>() {

    /**
     * The data map holds named request parts, and the four lists hold per-entry values. All of
     * them are passed unchanged to apiService.postOvertime.
     */
    fun postOvertime(
        token: String,
        data: HashMap<String, RequestBody>,
        dates: List<RequestBody>,
        reasons: List<RequestBody>,
        time_starts: List<RequestBody>,
        time_ends: List<RequestBody>
    ) {
        // This runs before the view-attached check, so the view must be attached when the call
        // starts. Each attached outcome below calls dismissLoading.
        getView()!!.showLoading()
        // The disposable field comes from BasePresenter and must be non-null here, or the !!
        // throws before any request is made.
        disposable!!.add(
            apiService.postOvertime(
                token,
                data,
                dates,
                reasons,
                time_starts,
                time_ends
            )
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe(
                    fun(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass) {
                        // The view may detach while the request is in flight. In that case the
                        // result is dropped and loading is not dismissed.
                        if (isViewAttached()) {
                            getView()!!.dismissLoading()
                            // A status of true counts as success. False sends the response
                            // messages through the inherited getMessages to the error callback.
                            if (responWithoutSpecificDataClass.status!!) {
                                getView()!!.onSuccessPostOvertime(responWithoutSpecificDataClass)
                            } else {
                                getView()!!.onErrorPostOvertime(getMessages(responWithoutSpecificDataClass.messages))
                            }
                        }
                    },
                    fun(throwable: Throwable) {
                        // The stack trace is printed whether or not the view is still attached.
                        throwable.printStackTrace()
                        if (isViewAttached()) {
                            getView()!!.dismissLoading()
                            // HTTP errors are matched by status code. 502 and 503 share the same
                            // fixed text, and all other codes fall through to parsing the error
                            // body.
                            if (throwable is HttpException) {
                                var messages = ""
                                when (throwable.code()) {
                                    401 -> {
                                        // A 401 does not call dismissLoading's partner error
                                        // callback. Only onUnAuthorize is invoked.
                                        getView()!!.onUnAuthorize()
                                    }
                                    500 -> {
                                        getView()!!.onErrorPostOvertime("Internal Server Error")
                                    }
                                    502 -> {
                                        getView()!!.onErrorPostOvertime("Sistem dalam perbaikan")
                                    }
                                    503 -> {
                                        getView()!!.onErrorPostOvertime("Sistem dalam perbaikan")
                                    }
                                    else ->
                                        try {
                                            // The error body is expected to be JSON with a
                                            // "messages" array. A missing key or non-JSON body
                                            // raises JSONException, and a failed body read raises
                                            // IOException.
                                            val response = throwable.response().errorBody()!!
                                                .string()
                                            val jsonObject = JSONObject(response)
                                            val jsonArray = jsonObject.getJSONArray("messages")

                                            // A single message is shown as is, several as an HTML bullet list
                                            if (jsonArray.length() == 1) {
                                                messages = jsonArray[0].toString()
                                            } else {
                                                // For ["a","b"] this builds "&#8226; a<br/>&#8226;
                                                // b<br/>"; an empty array leaves messages as "".
                                                for (i in 0 until jsonArray.length()) {
                                                    messages += "&#8226; " + jsonArray[i] + "<br/>"
                                                }
                                            }
                                            getView()!!.onErrorPostOvertime(messages)
                                        } catch (e: JSONException) {
                                            // Both catch branches fall back to the HTTP
                                            // exception's own message.
                                            messages = throwable.message()!!
                                            getView()!!.onErrorPostOvertime(messages)
                                            e.printStackTrace()
                                        } catch (e: IOException) {
                                            messages = throwable.message()!!
                                            getView()!!.onErrorPostOvertime(messages)
                                            e.printStackTrace()
                                        }
                                }
                            } else if (throwable is NoConnectionException) {
                                // The connection exception's localized message is shown as is.
                                getView()!!.onErrorPostOvertime(throwable.localizedMessage!!)
                            } else {
                                // Any other throwable with a null or empty localized message is
                                // reported as "Unknown Error".
                                if (throwable.localizedMessage == null || throwable.localizedMessage == "") {
                                    getView()!!.onErrorPostOvertime("Unknown Error")
                                } else {
                                    getView()!!.onErrorPostOvertime(throwable.localizedMessage!!)
                                }
                            }
                        }
                    }
                )
        )
    }

}
