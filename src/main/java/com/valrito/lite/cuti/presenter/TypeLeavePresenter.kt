/*
 * Fetches the available leave types for a token and hands them to a TypeLeaveView. The ApiService
 * request is subscribed on the subscribeOn scheduler and observed on the observeOn scheduler. The
 * subscription is added to the inherited disposable container. Both callbacks do nothing unless
 * the view is still attached; otherwise they dismiss loading first. They then report success, or a
 * single error message built from the HTTP status, the JSON error body or the exception text; a
 * 401 instead goes to onUnAuthorize.
 */
package com.valrito.lite.cuti.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.cuti.view.TypeLeaveView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException

import io.reactivex.Scheduler

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

class TypeLeavePresenter(var apiService: ApiService, var subscribeOn: Scheduler, var observeOn: Scheduler) : BasePresenter<TypeLeaveView>() {
    fun getTypeLeave(token:String){
        // Requires an attached view: unlike the callbacks, this call does not check isViewAttached
        // before dereferencing getView().
        getView()!!.showLoading()
        disposable!!.add(apiService.getTypeLeave(token).subscribeOn(subscribeOn).observeOn(observeOn)
                .subscribe({
                    // Guards against a view that detached while the request was in flight; in that
                    // case the result is dropped without any view call.
                    if (isViewAttached()){
                        getView()!!.dismissLoading()
                        // The server can answer successfully with status false; its messages are
                        // then combined by the inherited getMessages.
                        if (it.status!!){
                            getView()!!.onSuccessGetTypeLeave(it)
                        }
                        else
                            getView()!!.onErrorGetTypeLeave(getMessages(it.messages))
                    }
                }, {
                    // The stack trace is printed whether or not a view is still attached.
                    it.printStackTrace()
                    if (isViewAttached()) {
                        getView()!!.dismissLoading()

                        if (it is retrofit2.HttpException) {
                            when (it.code()) {
                                // Statuses 503 and 502 share one maintenance message, and 500 has
                                // a separate one.
                                503 -> {
                                    getView()!!.onErrorGetTypeLeave("Sistem dalam perbaikan")
                                }
                                502 -> {
                                    getView()!!.onErrorGetTypeLeave("Sistem dalam perbaikan")
                                }
                                500 -> {
                                    getView()!!.onErrorGetTypeLeave("Internal Server Error")
                                }
                                // An unauthorized response is passed to onUnAuthorize instead of
                                // being shown as an error string.
                                401 -> getView()!!.onUnAuthorize()
                                else -> {
                                    // Remaining statuses are read as JSON with a "messages" array;
                                    // for example, 400 with {"messages":["X","Y"]} produces two
                                    // bullet lines.
                                    val errorxBody = it.response().errorBody()

                                    try {
                                        var message = ""

                                        // Reading the body with string() may throw an IOException;
                                        // malformed JSON or a missing "messages" key throws a
                                        // JSONException.
                                        val jsonObj = JSONObject(errorxBody!!.string())

                                        val messages = jsonObj.getJSONArray("messages")

                                        // A single message stays plain; several become HTML
                                        // bullets, e.g. two give "&#8226; A<br/>&#8226; B<br/>".
                                        if (messages.length() == 1) {
                                            message = messages.get(0).toString()
                                        } else {
                                            // Several messages are joined as an HTML bullet list
                                            if (messages.length() > 0) for (i in 0 until messages.length()) {
                                                message += "&#8226; ${messages.get(i)}<br/>"
                                            }
                                        }
                                        getView()!!.onErrorGetTypeLeave(message)
                                    } catch (e: JSONException) {
                                        // If the body cannot be parsed, the HTTP reason phrase
                                        // from the response is shown instead.
                                        getView()!!.onErrorGetTypeLeave(it.message())
                                        e.printStackTrace()
                                    } catch (e: IOException) {
                                        getView()!!.onErrorGetTypeLeave(it.message())
                                        e.printStackTrace()
                                    }
                                }
                            }
                        } else if (it is NoConnectionException) {
                            // The no-connection error is shown using its own message.
                            getView()!!.onErrorGetTypeLeave(it.localizedMessage!!)
                        } else {
                            // Other errors use their localized message, or "Unknown Error" when it
                            // is null or empty.
                            if (it.localizedMessage != null && it.localizedMessage != "") {
                                getView()!!.onErrorGetTypeLeave(it.localizedMessage!!)
                            } else {
                                getView()!!.onErrorGetTypeLeave("Unknown Error")
                            }
                        }
                    }
                }))
    }
}
