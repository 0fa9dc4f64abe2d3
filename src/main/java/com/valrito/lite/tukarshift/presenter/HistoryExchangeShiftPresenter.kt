/*
 * Loads the shift-exchange history through ApiService and hands the result to
 * HistoryExchangeShiftView. The call subscribes on subscribeOn, delivers on observeOn, and its
 * subscription joins the disposable container from BasePresenter. Each callback first checks
 * isViewAttached and dismisses the loading indicator before reporting anything. Success requires a
 * true status flag; a false status and every failure except HTTP 401 are reported through
 * onErrorGetHistoryExchange, while a 401 calls onUnAuthorize.
 */
package com.valrito.lite.tukarshift.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.tukarshift.model.ResponHistoryExchangeShift
import com.valrito.lite.tukarshift.view.HistoryExchangeShiftView
import io.reactivex.Scheduler
import java.io.IOException
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

class HistoryExchangeShiftPresenter(
    var apiService: ApiService,
    var subscribeOn: Scheduler,
    var observeOn: Scheduler
) : BasePresenter<HistoryExchangeShiftView>() {

    /**
     * Calls showLoading before subscribing and passes token and data untouched to
     * apiService.historyExchangeShift; nothing here dismisses the indicator if the view detaches
     * before a callback runs.
     */
    fun historyExchangeShift(token: String, data: HashMap<String, Any>) {
        getView()!!.showLoading()
        getDisposable()!!.add(
            apiService.historyExchangeShift(token, data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe(
                    fun(it: ResponHistoryExchangeShift) {
                        // Results delivered after the view detaches are ignored, so no view method
                        // is called on a gone screen.
                        if (isViewAttached()) {
                            getView()!!.dismissLoading()
                            // A false status turns the server's messages into error text via
                            // getMessages instead of showing the history.
                            if (it.status!!) {
                                getView()!!.onSuccessGetHistoryExchange(it)
                            } else {
                                getView()!!.onErrorGetHistoryExchange(getMessages(it.messages))
                            }
                        }
                    },
                    fun(e: Throwable) {
                        e.printStackTrace()
                        if (isViewAttached()) {
                            getView()!!.dismissLoading()
                            if (e is HttpException) {

                                // Status codes decide the text: 502 and 503 give one fixed text,
                                // 500 gives a fixed server error, and remaining codes other than
                                // 401 use the server's own messages.
                                when (e.code()) {
                                    401 ->{
                                        getView()!!.onUnAuthorize()
                                    }
                                    503,502 -> {
                                        getView()!!
                                            .onErrorGetHistoryExchange("Sistem dalam perbaikan")
                                    }
                                    500 -> {
                                        getView()!!
                                            .onErrorGetHistoryExchange("Internal Server Error")
                                    }
                                    else -> {
                                        // Any other code, for example 409, has its error body read
                                        // as JSON, and the messages array in that JSON becomes the
                                        // shown text.
                                        val errorBody = e.response().errorBody()
                                        try {
                                            val objResponse = JSONObject(errorBody!!.string())
                                            val arrayMessages = objResponse.getJSONArray("messages")
                                            var strMessage = ""

                                            // A single message is passed as is. Two or more are
                                            // joined as HTML bullets, e.g. ["X","Y"] gives
                                            // "&#8226; X<br/>&#8226; Y<br/>". An empty array gives
                                            // "".
                                            strMessage = if (arrayMessages.length() == 1)
                                                arrayMessages.get(0).toString()
                                            else {
                                                var i = 0
                                                val len = arrayMessages.length()
                                                if (len > 0) {
                                                    do {
                                                        strMessage += ("&#8226; " + arrayMessages.get(i) + "<br/>")
                                                        i++
                                                    } while (i < len)
                                                }
                                                strMessage
                                            }

                                            getView()!!
                                                .onErrorGetHistoryExchange(strMessage)
                                        } catch (e2: JSONException) {
                                            // Falls back to the HTTP status message when the body
                                            // is not valid JSON or has no messages array.
                                            getView()!!
                                                .onErrorGetHistoryExchange(e.message())
                                            e2.printStackTrace()
                                        } catch (e2: IOException) {
                                            // An IOException while reading the body stream gets
                                            // the same status-message fallback.
                                            getView()!!
                                                .onErrorGetHistoryExchange(e.message())
                                            e2.printStackTrace()
                                        }
                                    }
                                }
                            } else if (e is NoConnectionException) {
                                // For a missing connection, the exception's localized message is
                                // shown unchanged.
                                getView()!!.onErrorGetHistoryExchange(e.localizedMessage!!)
                            } else if (e.localizedMessage == null || e.localizedMessage == "") {
                                // Other errors with a null or empty message get a fixed text, so
                                // this path never sends a blank string to the view.
                                getView()!!.onErrorGetHistoryExchange("Unknown Error")
                            } else {
                                // Otherwise the error's own localized message is shown.
                                getView()!!.onErrorGetHistoryExchange(e.localizedMessage!!)
                            }
                        }
                    }
                )
        )

    }
}
