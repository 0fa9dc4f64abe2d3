/*
 * Sends mock-app data to the server for a token and reports the outcome to a PostMockAppView.
 * postMock passes a map of named request bodies and two parallel-looking lists of app names and
 * package names to ApiService.postMockApp unchanged. It shows loading first, runs the call on the
 * injected subscribe scheduler and handles results on the observe scheduler. Success is decided by
 * the response's status flag. Failures are classified by HTTP code, then by the error body's
 * "messages" array, then by exception message. Results reach the view only while it is still
 * attached.
 */
package com.valrito.lite.presensi.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.presensi.view.PostMockAppView

import io.reactivex.Scheduler

import java.io.IOException
import java.util.HashMap

import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

class PostMockAppPresenter(
    var apiService: ApiService,
    var subscribeOn: Scheduler,
    var observeOn: Scheduler
) : BasePresenter<PostMockAppView>() {

    /**
     * Call only while a view is attached, because the view and the disposable container are
     * dereferenced with !! before the request starts.
     */
    fun postMock(
        token: String,
        params: HashMap<String, RequestBody>,
        appName: MutableList<RequestBody>,
        packageName: MutableList<RequestBody>
    ) {
        getView()!!.showLoading()
        // The subscription is added to the presenter's shared disposable container alongside its
        // other subscriptions.
        disposable!!.add(
            apiService.postMockApp(token, params, appName, packageName)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({
                    // If the view detached before the response arrived, the result is dropped and
                    // no view method is called.
                    if (isViewAttached()) {
                        getView()!!.apply {
                            dismissLoading()

                            // A true status is reported as success. A false status turns the
                            // response's messages into one text via getMessages and reports it as
                            // an error.
                            if (it.status!!) {
                                onSuccessPostMock(it)
                            } else
                                onErrorPostMock(getMessages(it.messages))
                        }
                    }
                }, { throwable ->
                    throwable.printStackTrace()
                    if (isViewAttached()) {
                        getView()!!.dismissLoading()
                        // A 401 goes to onUnAuthorize rather than the error callback. 500, 502 and
                        // 503 get fixed texts, and every other HTTP code is resolved from the
                        // response's error body.
                        if (throwable is HttpException) {
                            when (throwable.code()) {
                                401 -> getView()!!.onUnAuthorize()
                                500 -> getView()!!.onErrorPostMock("Internal Server Error")
                                502 -> getView()!!.onErrorPostMock("Sistem dalam perbaikan")
                                503 -> getView()!!.onErrorPostMock("Sistem dalam perbaikan")
                                else -> {
                                    val errorBody = throwable.response()?.errorBody()
                                    val getResponse: String?
                                    try {
                                        val msg = ""
                                        getResponse = errorBody!!.string()
                                        val jObjError = JSONObject(getResponse)
                                        // The error body is parsed as a JSON object whose
                                        // "messages" key must hold an array. If it does not,
                                        // JSONException sends the HTTP exception's own message
                                        // instead.
                                        val responseMsg: JSONArray = jObjError.getJSONArray("messages")

                                        // A single message is passed as is, with no bullet markup.
                                        if (responseMsg.length() == 1)
                                            getView()!!.onErrorPostMock(responseMsg.get(0).toString())
                                        else if (responseMsg.length() > 1) {
                                            // Multiple messages are joined as HTML bullets with
                                            // line breaks, so ["X","Y","Z"] yields three "&#8226;
                                            // …<br/>" segments in array order.
                                            responseMsg.length().let { size ->
                                                var msg = ""
                                                for (i in 0 until size) {
                                                    msg += "&#8226; ${responseMsg.get(i)}<br/>"
                                                }
                                                getView()!!.onErrorPostMock(msg)
                                            }
                                        } else {
                                            // An empty "messages" array falls to this branch and
                                            // reports the outer msg.
                                            getView()!!.onErrorPostMock(msg)
                                        }
                                    } catch (e: JSONException) {
                                        getView()!!.onErrorPostMock(throwable.message())
                                        e.printStackTrace()
                                    } catch (e: IOException) {
                                        // An IOException while reading the error body stream is
                                        // handled like a parse failure, using the HTTP exception's
                                        // message.
                                        getView()!!.onErrorPostMock(throwable.message())
                                        e.printStackTrace()
                                    }

                                }
                            }
                        } else {
                            // Non-HTTP errors are reported with a NoConnectionException's message
                            // directly. Any other throwable uses its localized message, replaced
                            // by "Unknown Error" when that message is null or empty.
                            when (throwable) {
                                is NoConnectionException -> getView()!!.onErrorPostMock(throwable.localizedMessage!!)
                                else -> {
                                    if (throwable.localizedMessage == null || throwable.localizedMessage == "") {
                                        getView()!!.onErrorPostMock("Unknown Error")
                                    } else {
                                        getView()!!.onErrorPostMock(throwable.localizedMessage!!)
                                    }
                                }
                            }
                        }
                    }
                })
        )
    }
}
