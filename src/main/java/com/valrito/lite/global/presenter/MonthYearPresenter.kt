/*
 * Loads month-year data for a token from apiService.getMonthYear and sends the outcome to
 * MonthYearView, showing a loading indicator while the request runs. showLoading is called on the
 * calling thread before subscribing. dismissLoading is called first on both the success and the
 * error path, but only while isViewAttached is true. The request runs on subscribeOn, callbacks
 * run on observeOn, and the subscription is kept in the inherited disposable container.
 */
package com.valrito.lite.global.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.global.view.MonthYearView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import io.reactivex.Scheduler
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

class MonthYearPresenter(
    var apiService: ApiService,
    var subscribeOn: Scheduler,
    var observeOn: Scheduler
) : BasePresenter<MonthYearView>() {

    /**
     * The view is force-unwrapped before the request starts, so an attached view must exist when
     * this is called. The token is passed on as given.
     */
    fun getMonthYear(token: String) {

        view!!.showLoading()
        disposable!!.add(
            apiService.getMonthYear(token)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe(
                    { version ->
                        if (isViewAttached) {
                            // Loading is dismissed before any branch is taken, so the indicator
                            // closes whether the body reports success or failure.
                            view!!.dismissLoading()
                            // A true status sends the whole response to onSuccessGetMonthYear; a
                            // false status goes on to build an error text from messages.
                            if (version.status!!) {
                                view!!.onSuccessGetMonthYear(version)
                            } else {
                                var stringError = ""
                                // For example, messages ["x"] gives "x", while ["x", "y", "z"]
                                // gives "x y z " with a trailing space.
                                if (version.messages!!.size == 1) {
                                    stringError = version.messages!!.get(0)
                                } else {
                                    for (i in version.messages!!) {
                                        stringError += i + " "
                                    }
                                }
                                view!!.onErrorGetMonthYear(stringError)
                            }
                        }
                    },
                    { t ->
                        t.printStackTrace()
                        if (isViewAttached) {
                            // The error path also dismisses loading. If the view detached in the
                            // meantime, neither dismissLoading nor any error callback runs.
                            view!!.dismissLoading()
                            var stringError = ""
                            if (t is HttpException) {
                                val response = t
                                // 401 calls onUnAuthorize and shows no error text. 500, 502 and
                                // 503 map to fixed texts without reading the response body.
                                when (response.code()) {
                                    401 -> {
                                        view!!.onUnAuthorize()
                                    }
                                    500 -> {
                                        view!!.onErrorGetMonthYear("Internal Server Error")
                                    }
                                    503 -> {
                                        view!!.onErrorGetMonthYear("Sistem dalam perbaikan")
                                    }
                                    502 -> {
                                        view!!.onErrorGetMonthYear("Sistem dalam perbaikan")
                                    }
                                    else -> {
                                        // For all other status codes, the JSON error body's
                                        // messages array supplies the text, joined like the
                                        // success-path messages.
                                        val responseBody = response.response()!!.errorBody()
                                        try { //get errors in clean string
                                            val jObjError = JSONObject(responseBody!!.string())
                                            val json = jObjError.getJSONArray("messages")
                                            //looping messages[] if exists more than 1 value
                                            if (json.length() == 1) {
                                                stringError = json.get(0).toString()
                                            } else {
                                                for (i in 0 until json.length()) {
                                                    stringError += json.get(i).toString() + " "
                                                }
                                            }
                                            view!!.onErrorGetMonthYear(stringError)
                                        } catch (e1: JSONException) {
                                            // A JSON parse failure or a body read failure falls
                                            // back to the HTTP status message.
                                            view!!.onErrorGetMonthYear(response.message())
                                            e1.printStackTrace()
                                        } catch (e1: IOException) {
                                            view!!.onErrorGetMonthYear(response.message())
                                            e1.printStackTrace()
                                        }

                                    }
                                }
                            } else if (t is NoConnectionException) {
                                // A NoConnectionException shows its own localized message.
                                view!!.onErrorGetMonthYear(t.localizedMessage!!)
                            } else if (t!!.localizedMessage == null || t!!.localizedMessage == "") {
                                // Other throwables fall back to a generic text only when their
                                // localized message is null or empty.
                                view!!.onErrorGetMonthYear("Unknown Error")
                            } else {
                                view!!.onErrorGetMonthYear(t!!.localizedMessage!!)
                            }
                        }
                    }
                )
        )
    }
}
