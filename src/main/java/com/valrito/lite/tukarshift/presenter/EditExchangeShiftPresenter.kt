/*
 * Requests an edit of a shift exchange through ApiService and reports the outcome to
 * EditExchangeShiftView. The request is subscribed on the subscribeOn scheduler, its callbacks run
 * on observeOn, and the subscription is added to the disposable container obtained from
 * BasePresenter. Both callbacks check isViewAttached before touching the view, and they hide the
 * loading indicator first. A response with status false, and every failure other than HTTP 401,
 * ends in onErrorGetEditExchangeShift, while a 401 goes to onUnAuthorize instead.
 */
package com.valrito.lite.tukarshift.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.tukarshift.model.ResponEditExchangeShift
import com.valrito.lite.tukarshift.view.EditExchangeShiftView
import io.reactivex.Scheduler
import java.io.IOException
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

class EditExchangeShiftPresenter(
    var apiService: ApiService,
    var subscribeOn: Scheduler,
    var observeOn: Scheduler
) : BasePresenter<EditExchangeShiftView>() {

    /**
     * Shows the loading indicator before subscribing and forwards token and data unchanged to
     * apiService.getEditExchangeShift; the indicator is dismissed only by a callback that finds
     * the view attached.
     */
    fun getEditExchangeShift(token: String, data: HashMap<String, Any>) {
        getView()!!.showLoading()
        getDisposable()!!.add(
            apiService.getEditExchangeShift(token, data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe(
                    fun(it: ResponEditExchangeShift) {
                        // A result that arrives after the view has detached is dropped without any
                        // call to the view.
                        if (isViewAttached()) {
                            getView()!!.dismissLoading()
                            // The body's status flag picks the branch; when it is false, the
                            // server's messages go through getMessages to build the error text.
                            if (it.status!!) {
                                getView()!!.onSuccessGetEditExchangeShift(it)
                            } else {
                                getView()!!.onErrorGetEditExchangeShift(getMessages(it.messages))
                            }
                        }
                    },
                    fun(e: Throwable) {
                        e.printStackTrace()
                        if (isViewAttached()) {
                            getView()!!.dismissLoading()
                            // HTTP failures are sorted by status code: 502 and 503 share one fixed
                            // text, 500 has its own, and any other code except 401 takes its text
                            // from the error body.
                            if (e is HttpException) {
                                when (e.code()) {
                                    401 ->{
                                        getView()!!.onUnAuthorize()
                                    }
                                    503,502 -> {
                                        getView()!!
                                            .onErrorGetEditExchangeShift("Sistem dalam perbaikan")
                                    }
                                    500 -> {
                                        getView()!!
                                            .onErrorGetEditExchangeShift("Internal Server Error")
                                    }
                                    else -> {
                                        // For a code such as 404, the error body is read as JSON
                                        // and its messages array is turned into the text shown.
                                        val errorBody = e.response().errorBody()
                                        try {
                                            val objResponse = JSONObject(errorBody!!.string())
                                            val arrayMessages = objResponse.getJSONArray("messages")
                                            var strMessage = ""

                                            // One message is shown as plain text; several become
                                            // an HTML bullet list, e.g. ["A","B"] gives "&#8226;
                                            // A<br/>&#8226; B<br/>". An empty array yields "".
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
                                                .onErrorGetEditExchangeShift(strMessage)
                                        } catch (e2: JSONException) {
                                            // A body that is not JSON, or that lacks a messages
                                            // array, lands here and falls back to the HTTP status
                                            // message from e.message().
                                            getView()!!
                                                .onErrorGetEditExchangeShift(e.message())
                                            e2.printStackTrace()
                                        } catch (e2: IOException) {
                                            // Reading the body stream can fail with IOException,
                                            // and the same status-message fallback applies.
                                            getView()!!
                                                .onErrorGetEditExchangeShift(e.message())
                                            e2.printStackTrace()
                                        }
                                    }
                                }
                            } else if (e is NoConnectionException) {
                                // Connection failures show the exception's own localized message.
                                getView()!!.onErrorGetEditExchangeShift(e.localizedMessage!!)
                            } else if (e.localizedMessage == null || e.localizedMessage == "") {
                                // A null or empty message from any other error is replaced, so
                                // this branch never passes blank text to the view.
                                getView()!!.onErrorGetEditExchangeShift("Unknown Error")
                            } else {
                                // Otherwise the error's own localized message is passed through as
                                // is.
                                getView()!!.onErrorGetEditExchangeShift(e.localizedMessage!!)
                            }
                        }
                    }
                )
        )

    }
}
