/*
 * Loads the leave quota for a token and reports the result to an attached QuotaLeaveView. The
 * ApiService call runs on the subscribeOn scheduler, and its result is delivered on the observeOn
 * scheduler. The subscription is kept in the inherited disposable container. Each callback first
 * checks that the view is still attached, then dismisses the loading indicator. After that it
 * sends either the response or a single error string to the view, except on HTTP 401, which calls
 * onUnAuthorize instead.
 */
package com.valrito.lite.cuti.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.cuti.view.QuotaLeaveView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException

import io.reactivex.Scheduler

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

class QuotaLeavePresenter(var apiService: ApiService, var subscribeOn: Scheduler, var observeOn: Scheduler) : BasePresenter<QuotaLeaveView>() {
    fun getQuotaLeave(token:String){
        // The view must already be attached when this is called, because getView() is dereferenced
        // here without the isViewAttached check that the callbacks use.
        getView()!!.showLoading()
        disposable!!.add(apiService.getQuotaLeave(token).subscribeOn(subscribeOn).observeOn(observeOn)
                .subscribe({
                    // The response can arrive after the view has detached; in that case nothing is
                    // shown and no view method is called.
                    if (isViewAttached()){
                        getView()!!.dismissLoading()
                        // A false status means the request failed even though the body arrived;
                        // its messages are turned into one string by the inherited getMessages.
                        if (it.status!!){
                            getView()!!.onSuccessGetQuotaLeave(it)
                        }
                        else
                            getView()!!.onErrorGetQuotaLeave(getMessages(it.messages))
                    }
                }, {
                    // The error is printed before the attachment check, so it is logged even when
                    // no view remains.
                    it.printStackTrace()
                    if (isViewAttached()) {
                        getView()!!.dismissLoading()

                        if (it is retrofit2.HttpException) {
                            when (it.code()) {
                                // Statuses 502 and 503 both show the same maintenance text, while
                                // 500 gets its own message.
                                503 -> {
                                    getView()!!.onErrorGetQuotaLeave("Sistem dalam perbaikan")
                                }
                                502 -> {
                                    getView()!!.onErrorGetQuotaLeave("Sistem dalam perbaikan")
                                }
                                500 -> {
                                    getView()!!.onErrorGetQuotaLeave("Internal Server Error")
                                }
                                // A 401 shows no error text; the view decides how to react to the
                                // rejected token.
                                401 -> getView()!!.onUnAuthorize()
                                else -> {
                                    // Any other status is expected to carry a JSON body with a
                                    // "messages" array; for example, 422 with {"messages":["A"]}
                                    // shows "A".
                                    val errorxBody = it.response().errorBody()

                                    try {
                                        var message = ""

                                        // string() reads the error body; a body that is not JSON
                                        // or has no "messages" array throws a JSONException, which
                                        // is caught below.
                                        val jsonObj = JSONObject(errorxBody!!.string())

                                        val messages = jsonObj.getJSONArray("messages")

                                        // One message is shown as is; ["A","B"] becomes "&#8226;
                                        // A<br/>&#8226; B<br/>"; an empty array gives "".
                                        if (messages.length() == 1) {
                                            message = messages.get(0).toString()
                                        } else {
                                            // Several messages are joined as an HTML bullet list
                                            if (messages.length() > 0) for (i in 0 until messages.length()) {
                                                message += "&#8226; ${messages.get(i)}<br/>"
                                            }
                                        }
                                        getView()!!.onErrorGetQuotaLeave(message)
                                    } catch (e: JSONException) {
                                        // Falls back to the HTTP status message of the response,
                                        // for example "Bad Request".
                                        getView()!!.onErrorGetQuotaLeave(it.message())
                                        e.printStackTrace()
                                    } catch (e: IOException) {
                                        getView()!!.onErrorGetQuotaLeave(it.message())
                                        e.printStackTrace()
                                    }
                                }
                            }
                        } else if (it is NoConnectionException) {
                            // A NoConnectionException is reported with its own message unchanged.
                            getView()!!.onErrorGetQuotaLeave(it.localizedMessage!!)
                        } else {
                            // Any other failure shows its message, or "Unknown Error" when that
                            // message is null or empty.
                            if (it.localizedMessage != null && it.localizedMessage != "") {
                                getView()!!.onErrorGetQuotaLeave(it.localizedMessage!!)
                            } else {
                                getView()!!.onErrorGetQuotaLeave("Unknown Error")
                            }
                        }
                    }
                }))
    }
}
