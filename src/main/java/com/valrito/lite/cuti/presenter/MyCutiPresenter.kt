/*
 * Loads the user's own leave data through apiService.myLeave(token) and reports it to a
 * MyCutiView. Work runs on the subscribeOn scheduler and results arrive on observeOn, both
 * supplied by the constructor. The subscription joins the inherited disposable. A reply flagged
 * status true is handed to onSuccessLeave. All failure paths (a false status, HTTP errors, a
 * NoConnectionException, anything else) end in either onErrorLeave with a message or
 * onUnAuthorize. Every callback first checks isViewAttached.
 */
package com.valrito.lite.cuti.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.cuti.view.MyCutiView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import io.reactivex.Scheduler
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

class MyCutiPresenter(var apiService: ApiService, var subscribeOn: Scheduler, var observeOn: Scheduler) : BasePresenter<MyCutiView>() {
    /**
     * Calls showLoading at once, so a view has to be attached when this is invoked. dismissLoading
     * happens in either callback, but only if the view is still attached then.
     */
    fun myLeave(token: String) {
        getView()!!.showLoading()
        // After the disposable container is disposed, no callback of this request runs.
        disposable!!.add(apiService.myLeave(token)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({
                    if (isViewAttached) {
                        getView()!!.dismissLoading()
                        // The HTTP call succeeded here, but the server can still refuse through
                        // status false. That case is shown as an error whose text comes from
                        // getMessages over the reply's messages.
                        if (it.status!!) {
                            getView()!!.onSuccessLeave(it)
                        } else {
                            getView()!!.onErrorLeave(getMessages(it.messages))
                        }
                    }
                },{
                    // Logged whether or not a view is attached.
                    it.printStackTrace()
                    if (isViewAttached) {
                        getView()!!.dismissLoading()
                        // HTTP status selects the handling. 401 triggers onUnAuthorize, 502 and
                        // 503 both show the same fixed text, and 500 shows its own. Every other
                        // status, such as 400 or 404, is explained from the JSON error body.
                        if (it is HttpException) {
                            when (it.code()) {
                                401 -> {getView()!!.onUnAuthorize()}
                                503 ->{getView()!!.onErrorLeave("Sistem dalam perbaikan")}
                                502 ->{getView()!!.onErrorLeave("Sistem dalam perbaikan")}
                                500 ->{getView()!!.onErrorLeave("Internal Server Error")}

                                else -> {
                                    val errorBody = it.response().errorBody()
                                    try {
                                        // With a body of {"messages":["y"]} the view gets "y". A
                                        // non-JSON body, or one lacking a messages array, throws
                                        // JSONException, and reading the body can throw
                                        // IOException.
                                        val jObjError = JSONObject(errorBody!!.string())
                                        val arr = jObjError.getJSONArray("messages")
                                        var message = ""
                                        // A single message stays plain text. Two or more become
                                        // HTML bullets: ["x","y"] gives "&#8226; x<br/>&#8226;
                                        // y<br/>". An empty array yields an empty message.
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

                                        getView()!!.onErrorLeave(message)
                                    } catch (e: JSONException) {
                                        // When the body cannot be used, the exception's HTTP
                                        // status message is shown instead.
                                        getView()!!.onErrorLeave(it.message())
                                        e.printStackTrace()
                                    } catch (e: IOException) {
                                        getView()!!.onErrorLeave(it.message())
                                        e.printStackTrace()
                                    }
                                }
                            }
                        } else if (it is NoConnectionException) {
                            // Shows the connection exception's own localized text.
                            getView()!!.onErrorLeave(it.localizedMessage!!)
                        } else {
                            // Remaining errors show their localized message, or the fixed fallback
                            // when that message is null or empty.
                            if (it.localizedMessage == null || it.localizedMessage == "") {
                                getView()!!.onErrorLeave("Unknown Error")
                            } else {
                                getView()!!.onErrorLeave(it.localizedMessage!!)
                            }
                        }
                    }
                })
        )
    }
}
