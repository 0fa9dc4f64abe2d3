/*
 * Requests the detail of an exchange shift and routes the outcome to DetailExchangeShiftView,
 * showing loading first and dismissing it once a result or error arrives while a view is still
 * attached. The API call subscribes on one injected scheduler and observes on the other. The
 * subscription is tracked in BasePresenter's disposable, and the view is read from the same base
 * class. Failures are split into HTTP codes (401 unauthorized, 500, 502 and 503 fixed texts,
 * others parsed from the error body's "messages"), connection loss, and other errors.
 */
package com.valrito.lite.tukarshift.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.tukarshift.view.DetailExchangeShiftView
import io.reactivex.Scheduler
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException

/**
 * The two schedulers decide where the request runs and where the view callbacks run, and both are
 * applied to each call.
 */
class DetailExchangeShiftPresenter(
    var apiService: ApiService,
    var subscribeOn: Scheduler,
    var observeOn: Scheduler
) : BasePresenter<DetailExchangeShiftView>() {
    /*detailExchangeShift*/
    fun detailExchangeShift(token: String, data: HashMap<String, Any>) {
        // Throws at once if no view is attached, because view is dereferenced with !! before the
        // request starts.
        view!!.showLoading()
        // Registering the subscription lets the presenter cancel it, after which neither callback
        // fires.
        disposable!!
            .add(
                apiService.detailExchangeShift(token, data)
                    .subscribeOn(subscribeOn)
                    .observeOn(observeOn)
                    .subscribe({
                        // Results that arrive after the view detached are dropped without any
                        // callback.
                        if (isViewAttached()) {
                            view!!.dismissLoading()

                            // The response's status flag separates success from a server-reported
                            // failure. A failure's messages pass through getMessages.
                            if (it?.status!!) {
                                view!!.onSuccessDetailExchangeShift(it)
                            } else {
                                view!!.onErrorDetailExchangeShift(getMessages(it.messages))
                            }
                        }
                    }, {
                        // Every error is printed before the attachment check.
                        it?.printStackTrace()
                        if (isViewAttached()) {
                            view!!.dismissLoading()

                            // Only HttpException carries a status code, so the other error types
                            // are handled in the later branches.
                            if (it is HttpException) {
                                when (it.code()) {
                                    // 401 gets its own view callback rather than an error text.
                                    401 -> view!!.onUnAuthorize()
                                    502 -> {
                                        view!!.onErrorDetailExchangeShift("Sistem dalam perbaikan")
                                    }
                                    503 -> {
                                        view!!.onErrorDetailExchangeShift("Sistem dalam perbaikan")
                                    }
                                    // 500 gets its own fixed message, separate from the
                                    // maintenance text for 502 and 503.
                                    500 -> {
                                        view!!.onErrorDetailExchangeShift("Internal Server Error")
                                    }
                                    else -> {
                                        // Starts empty because the loop below appends to it when
                                        // the array has more than one entry.
                                        var messageResponse = ""
                                        val error = it.response()?.errorBody()
                                        try {
                                            // string() reads the error body, which is then parsed
                                            // as a JSON object.
                                            val responseBody = error!!.string()
                                            val jsonObject = JSONObject(responseBody)
                                            val data = jsonObject.getJSONArray("messages")
                                            // A single message is passed unchanged. More are
                                            // joined as HTML bullets, e.g. ["X","Y"] becomes
                                            // "&#8226; X<br/>&#8226; Y<br/>". An empty array
                                            // yields "".
                                            messageResponse = if (data.length() == 1) {
                                                data.get(0).toString()
                                            } else {
                                                if (data.length() > 0) {
                                                    for (i in 0 until data.length()) {
                                                        messageResponse += "&#8226; "+data.get(i)+"<br/>"
                                                    }
                                                }
                                                messageResponse
                                            }
                                            view!!.onErrorDetailExchangeShift(messageResponse)
                                        } catch (e: JSONException) {
                                            // Unparseable JSON falls back to the exception's HTTP
                                            // reason phrase.
                                            view!!.onErrorDetailExchangeShift(it.message())
                                            e.printStackTrace()
                                        } catch (e: IOException) {
                                            // An I/O failure while reading the body uses the same
                                            // fallback.
                                            view!!.onErrorDetailExchangeShift(it.message())
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            } else if (it is NoConnectionException) {
                                // NoConnectionException's localized message is shown directly, and
                                // the !! requires it to be non-null.
                                view!!.onErrorDetailExchangeShift(it.localizedMessage!!)
                            } else if (it.localizedMessage==null || it.localizedMessage== "") {
                                    // A generic text stands in when the error has no usable
                                    // localized message.
                                    view!!.onErrorDetailExchangeShift("Unknown Error")
                            } else {
                                // Otherwise the error's own localized message reaches the view
                                // unchanged.
                                view!!.onErrorDetailExchangeShift(it.localizedMessage!!)
                            }
                        }
                    })
            )
    }
}
