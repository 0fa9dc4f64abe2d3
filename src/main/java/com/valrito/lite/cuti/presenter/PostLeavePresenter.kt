/*
 * Submits a leave request through apiService.postLeave and reports the outcome to a PostLeaveView.
 * The call takes form fields, a list of date parts and an optional file part, and forwards them as
 * given. Work runs on the injected subscribeOn scheduler and results arrive on observeOn, and the
 * subscription is added to the inherited disposable. A reply with status true reaches
 * onSuccessPostLeave. Other outcomes become onErrorPostLeave with text, or onUnAuthorize for 401,
 * and every callback first checks isViewAttached.
 */
package com.valrito.lite.cuti.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.cuti.view.PostLeaveView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import io.reactivex.Scheduler
import java.io.IOException
import java.util.HashMap
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

class PostLeavePresenter(var apiService: ApiService, var subscribeOn: Scheduler, var observeOn: Scheduler) : BasePresenter<PostLeaveView>(){
    /**
     * The data map, the dates list and file are sent unchanged. A null file is passed straight to
     * postLeave, so whether it is omitted from the request depends on that call.
     */
    fun postLeave(token: String, data: HashMap<String, RequestBody>, dates: List<RequestBody>, file: MultipartBody.Part?) {
        // The loading indicator appears before the request starts, so the view must be attached
        // here. The indicator is dismissed only in a callback that finds the view still attached.
        view!!.showLoading()
        // No callback runs for this submission once the disposable container is disposed.
        disposable!!.add(apiService.postLeave(token, data, dates, file)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        // A false status means the server answered over HTTP but refused the
                        // submission. The refusal's messages are turned into text by getMessages
                        // and reported as an error.
                        if (it.status!!) {
                            view!!.onSuccessPostLeave(it)
                        } else {
                            view!!.onErrorPostLeave(getMessages(it.messages))
                        }
                    }
                },{
                    // The trace is printed even if the view has detached.
                    it.printStackTrace()
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        // HTTP failures split by code. 401 calls onUnAuthorize, 502 and 503 give
                        // one fixed text, and 500 gives another. Any other code, such as 422 for a
                        // rejected form, takes its text from the JSON error body.
                        if (it is HttpException) {
                            when (it.code()) {
                                401 -> {view!!.onUnAuthorize()}
                                503 ->{view!!.onErrorPostLeave("Sistem dalam perbaikan")}
                                502 ->{view!!.onErrorPostLeave("Sistem dalam perbaikan")}
                                500 ->{view!!.onErrorPostLeave("Internal Server Error")}

                                else -> {
                                    val errorBody = it.response().errorBody()
                                    try {
                                        // A body {"messages":["z"]} yields "z". If the body is not
                                        // JSON or lacks a messages array, JSONException is thrown,
                                        // and a failed body read raises IOException.
                                        val jObjError = JSONObject(errorBody!!.string())
                                        val arr = jObjError.getJSONArray("messages")
                                        var message = ""
                                        // Exactly one message is shown as is. Otherwise each entry
                                        // becomes an HTML bullet line: ["a","b"] gives "&#8226;
                                        // a<br/>&#8226; b<br/>". Zero entries give an empty
                                        // message.
                                        if (arr.length() == 1) {
                                            message = arr.get(0).toString()
                                        }else{
                                            val jml = arr.length()
                                            var num = 0
                                            if (jml > 0) {
                                                do {
                                                    message += "&#8226; " + arr.get(num) + "<br/>"
                                                    num++
                                                } while (num < jml)
                                            }
                                        }

                                        view!!.onErrorPostLeave(message)
                                    } catch (e: JSONException) {
                                        // Falls back to the HTTP status message carried by the
                                        // exception, not the body.
                                        view!!.onErrorPostLeave(it.message())
                                        e.printStackTrace()
                                    } catch (e: IOException) {
                                        view!!.onErrorPostLeave(it.message())
                                        e.printStackTrace()
                                    }
                                }
                            }
                        } else if (it is NoConnectionException) {
                            // The connection exception's localized text is shown as it is.
                            view!!.onErrorPostLeave(it.localizedMessage!!)
                        } else {
                            // Any other error uses its localized message, and "Unknown Error"
                            // replaces a null or empty one.
                            if (it.localizedMessage == null || it.localizedMessage == "") {
                                view!!.onErrorPostLeave("Unknown Error")
                            } else {
                                view!!.onErrorPostLeave(it.localizedMessage!!)
                            }
                        }
                    }
                })
        )
    }
}
