/*
 * Requests leave approval data from ApiService as an RxJava stream and reports the outcome to a
 * LeaveApprovalView. getLeaveApproval shows loading, runs the call on the subscribeOn scheduler
 * and delivers results on the observeOn scheduler. Each callback checks isViewAttached before it
 * dismisses loading and talks to the view. A response with status true goes to
 * onSuccessGetLeaveApproval. A false status or an error is turned into one text for
 * onErrorGetLeaveApproval, except HTTP 401, which goes to onUnAuthorize.
 */
package com.valrito.lite.persetujuan.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.persetujuan.model.ResponLeaveApproval
import com.valrito.lite.persetujuan.view.LeaveApprovalView
import io.reactivex.Scheduler
import java.io.IOException
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

/**
 * The schedulers are passed in so that the caller chooses which threads run the request and which
 * receive the callbacks.
 */
class LeaveApprovalPresenter(
    var apiService: ApiService,
    var subscribeOn: Scheduler,
    var observeOn: Scheduler
) : BasePresenter<LeaveApprovalView>() {
    fun getLeaveApproval(token: String, data: HashMap<String, Any>) {
        // Loading is shown before subscribing, and both callbacks below dismiss it, but only while
        // the view is still attached.
        view!!.showLoading()
        // The subscription is added to the disposable container inherited from BasePresenter.
        disposable!!.add(
            apiService.getLeaveApproval(token, data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({result: ResponLeaveApproval ->
                    if(isViewAttached) {
                        // The callback may arrive after the view has detached, so nothing is shown
                        // to the view unless isViewAttached is true.
                        view!!.dismissLoading()
                        // status is a nullable Boolean that is forced non-null here, and only true
                        // counts as success.
                        if (result.status!!) {
                            view!!.onSuccessGetLeaveApproval(result)
                        } else {
                            var message: String = ""
                            // A single message is used unchanged. Otherwise each message gets a
                            // trailing space, so ["a","b"] gives "a b ", and an empty list gives
                            // "".
                            if (result.messages!!.size == 1) {
                                message = result.messages!![0]
                            } else {
                                result.messages!!.forEach { s: String ->
                                    message += "$s "
                                }
                            }
                            view!!.onErrorGetLeaveApproval(message)
                        }
                    }
                }, {throwable: Throwable ->
                    throwable.printStackTrace()
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        when(throwable) {
                            is HttpException -> {
                                // Known status codes map to fixed texts, and 502 and 503 share the
                                // same text.
                                when(throwable.code()) {
                                    401 -> {
                                        // An expired or rejected token is handed to the view's own
                                        // unauthorized handling instead of an error message.
                                        view!!.onUnAuthorize()
                                    }
                                    500 -> {
                                        view!!.onErrorGetLeaveApproval("Internal Server Error")
                                    }
                                    502 -> {
                                        view!!.onErrorGetLeaveApproval("Sistem dalam perbaikan")
                                    }
                                    503 -> {
                                        view!!.onErrorGetLeaveApproval("Sistem dalam perbaikan")
                                    }
                                    else -> {
                                        // The error body carries a "messages" array that is joined into one text
                                        val errBody: ResponseBody? = throwable.response().errorBody()
                                        try {
                                            // Reading the body can throw IOException, and text
                                            // that is not a JSON object with a "messages" array
                                            // throws JSONException.
                                            val jsonObject: JSONObject = JSONObject(errBody!!.string())
                                            val jsonArray: JSONArray = jsonObject.getJSONArray("messages")
                                            var message: String = ""
                                            // For {"messages":["x","y"]} this builds "x y ". An
                                            // empty array leaves the message as "".
                                            if (jsonArray.length() > 0) {
                                                for (i in 0 until jsonArray.length()) {
                                                    message += "${jsonArray[i]} "
                                                }
                                            }
                                            view!!.onErrorGetLeaveApproval(message)
                                        } catch (e: JSONException) {
                                            // When the error body cannot be parsed, the HTTP
                                            // exception's own message is shown.
                                            view!!.onErrorGetLeaveApproval(throwable.message()!!)
                                            e.printStackTrace()
                                        } catch (e: IOException) {
                                            view!!.onErrorGetLeaveApproval(throwable.message()!!)
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }
                            is NoConnectionException -> {
                                // A missing connection is reported with that exception's localized
                                // message, unchanged.
                                view!!.onErrorGetLeaveApproval(throwable.localizedMessage!!)
                            }
                            else -> {
                                // Any other error without a usable localized message, whether null
                                // or empty, is reported as "Unknown Error".
                                if (throwable.localizedMessage == null || throwable.localizedMessage == "")
                                    view!!.onErrorGetLeaveApproval("Unknown Error")
                                else
                                    view!!.onErrorGetLeaveApproval(throwable.localizedMessage!!)
                            }
                        }
                    }
                })
        )
    }
}
