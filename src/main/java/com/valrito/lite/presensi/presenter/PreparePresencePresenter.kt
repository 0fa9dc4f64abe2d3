/*
 * Fetches the data needed before recording presence and hands it to an attached
 * PreparePresenceView. getPreparePresence shows loading, subscribes to
 * apiService.getPreparePresence on the subscribeOn scheduler, observes on observeOn, and keeps the
 * subscription in the inherited disposable. Results are ignored if the view detached meanwhile;
 * otherwise loading is dismissed and one of the success, error or unauthorized callbacks follows.
 * Errors are mapped by HTTP status, then by NoConnectionException, then by the throwable's
 * localized message.
 */
package com.valrito.lite.presensi.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.presensi.model.ResponPreparePresence
import com.valrito.lite.presensi.view.PreparePresenceView

import io.reactivex.Scheduler

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

/**
 * The schedulers are injected, so the thread that runs the request and the thread that receives
 * callbacks are chosen by whoever builds the presenter.
 */
class PreparePresencePresenter(var apiService: ApiService,
                               var subscribeOn: Scheduler,
                               var observeOn: Scheduler) : BasePresenter<PreparePresenceView>() {

    /**
     * Only the token is sent; view and disposable are used with !! at once, so the view must
     * already be attached.
     */
    fun getPreparePresence(token: String) {
        view!!.showLoading()
        disposable!!.add(apiService.getPreparePresence(token)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({ responPreparePresence: ResponPreparePresence ->
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        // status false means the server answered but refused, so the messages go
                        // through getMessages to the error callback instead of the success
                        // callback.
                        if (responPreparePresence.status!!) {
                            view!!.onSuccessGetPreparePresence(responPreparePresence)
                        } else {
                            view!!.onErrorGetPreparePresence(getMessages(responPreparePresence.messages))
                        }
                    }
                }, { throwable: Throwable ->
                    throwable.printStackTrace()
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        if (throwable is HttpException) {
                            when (throwable.code()) {
                                // 401 reports onUnAuthorize with no message text, unlike every
                                // other error path here.
                                401 -> {
                                    view!!.onUnAuthorize()
                                }
                                // Bad gateway and unavailable statuses share one fixed text; 500
                                // uses Internal Server Error; neither reads the body.
                                502, 503 -> {
                                    view!!.onErrorGetPreparePresence("Sistem dalam perbaikan")
                                }
                                500 -> {
                                    view!!.onErrorGetPreparePresence("Internal Server Error")
                                }
                                else -> {
                                    // For any other status the error body is parsed as JSON and
                                    // its messages array becomes the text passed to the view.
                                    var errorMessage: String = ""
                                    val responseBody: ResponseBody? = throwable.response().errorBody()
                                    try {
                                        // string() drains the body, which OkHttp allows only once,
                                        // so it is kept in errorMsg for parsing.
                                        val errorMsg: String = responseBody!!.string()
                                        val jsonObject: JSONObject = JSONObject(errorMsg)
                                        val errors: JSONArray = jsonObject.getJSONArray("messages")
                                        // A single message is shown as is, several as an HTML bullet list
                                        if (errors.length() == 1) {
                                            // One entry such as ["Shift not found"] is passed as
                                            // Shift not found, without a bullet.
                                            errorMessage = errors[0].toString()
                                        } else {
                                            for (i in 0 until errors.length()) {
                                                // Messages ["A", "B"] give "&#8226; A<br/>&#8226;
                                                // B<br/>"; an empty array leaves the message empty.
                                                errorMessage += "&#8226; " + errors[i] + """<br/>"""
                                            }
                                        }

                                        view!!.onErrorGetPreparePresence(errorMessage)
                                    } catch (e: JSONException) {
                                        // JSON that fails to parse or lacks a messages array falls
                                        // back to Retrofit's status message for the response; a
                                        // read failure below does the same.
                                        view!!.onErrorGetPreparePresence(throwable.message())
                                        e.printStackTrace()
                                    } catch (e: IOException) {
                                        view!!.onErrorGetPreparePresence(throwable.message())
                                        e.printStackTrace()
                                    }
                                }
                            }
                        } else if (throwable is NoConnectionException) {
                            // NoConnectionException supplies its own localized message, which is
                            // forwarded directly.
                            view!!.onErrorGetPreparePresence(throwable.localizedMessage!!)
                        } else {
                            if (throwable.localizedMessage == null || throwable.localizedMessage == "") {
                                view!!.onErrorGetPreparePresence("Unknown Error")
                            } else {
                                view!!.onErrorGetPreparePresence(throwable.localizedMessage!!)
                            }
                        }
                    }
                }))
    }
}
