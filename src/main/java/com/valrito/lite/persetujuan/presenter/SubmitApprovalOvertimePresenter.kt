/*
 * Sends an overtime approval request through ApiService on the subscribeOn scheduler and reports
 * the outcome to the attached SubmitApprovalOvertimeView on observeOn. A loading indicator is
 * shown before the call and dismissed in both callbacks, but only while the view is still
 * attached. A successful call is split by its status flag. A failure is turned into one message
 * string for onErrorApprovalOvertime, chosen by HTTP code or exception type, except that a 401
 * calls onUnAuthorize instead.
 */
package com.valrito.lite.persetujuan.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.persetujuan.view.SubmitApprovalOvertimeView

import io.reactivex.Scheduler

import java.io.IOException
import java.net.HttpURLConnection
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

/**
 * The schedulers are passed in, so callers choose where the request runs and where the callbacks
 * land.
 */
class SubmitApprovalOvertimePresenter(var apiService: ApiService,
                                var subscribeOn: Scheduler,
                                var observeOn: Scheduler) : BasePresenter<SubmitApprovalOvertimeView>() {
    /**
     * A view must be attached and disposable set, since both are dereferenced with !! before the
     * request starts. token, data, dates and actionDates go to approveOvertime unchanged.
     */
    fun approveLeave(token: String, data: HashMap<String, Any>, dates: List<String>, actionDates: List<Int>){
        view!!.showLoading()
        // Keeps the subscription in the shared disposable container so it can be disposed along
        // with the others.
        disposable!!.add(
                apiService.approveOvertime(
                        token, data, dates, actionDates
                )
                        .subscribeOn(subscribeOn)
                        .observeOn(observeOn)
                        .subscribe({
                            // The result may arrive after the view has detached, so the view is
                            // only touched while it is still attached.
                            if (isViewAttached){
                                view!!.dismissLoading()
                                // status is forced non-null. A false status still arrives here as
                                // a completed call, and its messages are passed through
                                // getMessages.
                                if (it.status!!){
                                    view!!.onSuccessApprovalOvertime(it)
                                }else{
                                    view!!.onErrorApprovalOvertime(getMessages(it.messages))
                                }
                            }
                        },{
                            // The stack trace is printed before the attachment check, so errors
                            // are logged even when no view receives them.
                            it.printStackTrace()
                            if (isViewAttached){
                                view!!.dismissLoading()
                                if (it is HttpException){
                                    // A 401 goes to onUnAuthorize rather than to an error message.
                                    // A 500, 502 or 503 gets a fixed text, and 502 and 503 share
                                    // the same one.
                                    when(it.code()) {
                                        HttpURLConnection.HTTP_UNAUTHORIZED ->{
                                            view!!.onUnAuthorize()
                                        }
                                        HttpURLConnection.HTTP_INTERNAL_ERROR ->{
                                            view!!.onErrorApprovalOvertime("Internal Server Error")
                                        }
                                        HttpURLConnection.HTTP_BAD_GATEWAY ->{
                                            view!!.onErrorApprovalOvertime("Sistem dalam perbaikan")
                                        }
                                        HttpURLConnection.HTTP_UNAVAILABLE ->{
                                            view!!.onErrorApprovalOvertime("Sistem dalam perbaikan")
                                        }
                                        else ->{
                                            // For any other code, the error body is read as JSON
                                            // that is expected to hold a "messages" array.
                                            val response = it.response().errorBody()
                                            try {
                                                var message = response!!.string()
                                                val messageObject = JSONObject(message)
                                                var messageArray = messageObject.getJSONArray("messages")
                                                // message is reset, so an empty array ends up as an
                                                // empty string because neither branch below matches.
                                                message = ""
                                                // A single message is shown as is, several become an HTML bullet list
                                                when{
                                                    messageArray.length() == 1 ->{
                                                        message = messageArray.get(0).toString()
                                                    }
                                                    // This branch is reached only with two or more
                                                    // entries, since a single entry is caught above.
                                                    messageArray.length() > 0 ->{
                                                        for (i in 0 until messageArray.length()){
                                                            // For example, ["a","b"] gives "&#8226;
                                                            // a<br/>&#8226; b<br/>".
                                                            message += "&#8226; "+messageArray.get(i)+"<br/>"
                                                        }
                                                    }
                                                }
                                                view!!.onErrorApprovalOvertime(message)
                                            }  catch (e: JSONException){
                                                // If the body is not valid JSON or cannot be read,
                                                // the HTTP status message from the exception is
                                                // shown instead.
                                                view!!.onErrorApprovalOvertime(it.message())
                                                e.printStackTrace()
                                            } catch (e: IOException){
                                                view!!.onErrorApprovalOvertime(it.message())
                                                e.printStackTrace()
                                            }
                                        }
                                    }
                                }else{
                                    when(it){
                                        is NoConnectionException ->{
                                            // A NoConnectionException's localized message is shown
                                            // as is and forced non-null.
                                            view!!.onErrorApprovalOvertime(it.localizedMessage!!)
                                        }
                                        else ->{
                                            // Any other error shows its localized message when it
                                            // is non-null and non-empty, and "Unknown Error"
                                            // otherwise.
                                            if (it.localizedMessage!= null && it.localizedMessage!="")
                                                view!!.onErrorApprovalOvertime(it.localizedMessage!!)
                                            else
                                                view!!.onErrorApprovalOvertime("Unknown Error")
                                        }
                                    }
                                }
                            }
                        })
        )
    }
}
