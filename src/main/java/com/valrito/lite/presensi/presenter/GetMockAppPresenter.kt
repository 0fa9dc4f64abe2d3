/*
 * Fetches mock-app data for a token and reports the outcome to a GetMockAppView. getMockApp shows
 * loading, runs the ApiService call on the injected subscribe scheduler and handles results on the
 * observe scheduler. Responses are split on their status flag. Failures are sorted by HTTP code,
 * by the parsed error body or by the exception message. Each callback first checks that the view
 * is still attached and dismisses loading before it reports.
 */
package com.valrito.lite.presensi.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.presensi.view.GetMockAppView

import io.reactivex.Scheduler

import java.io.IOException

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

class GetMockAppPresenter(
    var apiService: ApiService,
    var subscribeOn: Scheduler,
    var observeOn: Scheduler
) : BasePresenter<GetMockAppView>() {

    /**
     * Call only while a view is attached, since the view and the disposable container are
     * dereferenced with !! before any attachment check.
     */
    fun getMockApp(token: String) {
        getView()!!.showLoading()
        // The subscription joins the presenter's shared disposable container, so it is held with
        // the presenter's other subscriptions.
        disposable!!.add(
            apiService.mockApp(token)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({
                    // Guards against a response arriving after the view has detached; in that case
                    // nothing is reported and loading is not dismissed here.
                    if (isViewAttached()) {
                        getView()!!.apply {
                            dismissLoading()

                            // A true status counts as success. A false status routes the
                            // response's messages through getMessages into the error callback.
                            if (it.status!!) {
                                onSuccessGetMock(it)
                            } else
                                onErrorGetMock(getMessages(it.messages))
                        }
                    }
                }, { throwable ->
                    throwable.printStackTrace()
                    if (isViewAttached()) {
                        getView()!!.dismissLoading()
                        // HTTP failures map by code: 401 signals an unauthorized session, and 500,
                        // 502 and 503 get fixed texts. Any other code falls through to reading the
                        // server's error body.
                        if (throwable is HttpException) {
                            when (throwable.code()) {
                                401 -> getView()!!.onUnAuthorize()
                                500 -> getView()!!.onErrorGetMock("Internal Server Error")
                                502 -> getView()!!.onErrorGetMock("Sistem dalam perbaikan")
                                503 -> getView()!!.onErrorGetMock("Sistem dalam perbaikan")
                                else -> {
                                    val errorBody = throwable.response()?.errorBody()
                                    val getResponse: String?
                                    try {
                                        val msg = ""
                                        getResponse = errorBody!!.string()
                                        val jObjError = JSONObject(getResponse)
                                        // The body must be a JSON object with a "messages" array.
                                        // A missing key or a non-JSON body throws JSONException
                                        // and falls back to the HTTP exception's message.
                                        val responseMsg: JSONArray = jObjError.getJSONArray("messages")

                                        if (responseMsg.length() == 1)
                                            getView()!!.onErrorGetMock(responseMsg.get(0).toString())
                                        else if (responseMsg.length() > 1) {
                                            // Several messages each become an HTML bullet line, so
                                            // ["A","B"] gives "&#8226; A<br/>&#8226; B<br/>".
                                            responseMsg.length().let { size ->
                                                var msg = ""
                                                for (i in 0 until size) {
                                                    msg += "&#8226; ${responseMsg.get(i)}<br/>"
                                                }
                                                getView()!!.onErrorGetMock(msg)
                                            }
                                        } else {
                                            // A "messages" array with zero entries lands here and
                                            // passes the outer msg.
                                            getView()!!.onErrorGetMock(msg)
                                        }
                                    } catch (e: JSONException) {
                                        getView()!!.onErrorGetMock(throwable.message())
                                        e.printStackTrace()
                                    } catch (e: IOException) {
                                        // Reading the error body stream can throw IOException,
                                        // which is reported the same way as unparsable JSON.
                                        getView()!!.onErrorGetMock(throwable.message())
                                        e.printStackTrace()
                                    }

                                }
                            }
                        } else {
                            // For non-HTTP failures, a NoConnectionException passes its own
                            // message. Other errors use their localized message, or "Unknown
                            // Error" when that message is null or empty.
                            when (throwable) {
                                is NoConnectionException -> getView()!!.onErrorGetMock(throwable.localizedMessage!!)
                                else -> {
                                    if (throwable.localizedMessage == null || throwable.localizedMessage == "") {
                                        getView()!!.onErrorGetMock("Unknown Error")
                                    } else {
                                        getView()!!.onErrorGetMock(throwable.localizedMessage!!)
                                    }
                                }
                            }
                        }
                    }
                })
        )
    }
}
