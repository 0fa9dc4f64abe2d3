/*
 * Requests the leave history from ApiService and passes the outcome to a HistoryLeaveView.
 * historyLeave shows loading, runs the call on the subscribeOn scheduler, handles it on observeOn
 * and registers the subscription with the base presenter's disposable. Results and errors reach
 * the view only while it is attached: loading is dismissed first, then the status flag, HTTP code
 * or exception type selects which callback runs.
 */
package com.valrito.lite.cuti.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.cuti.view.HistoryLeaveView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import io.reactivex.Scheduler
import java.io.IOException
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

class HistoryLeavePresenter(var apiService: ApiService,
                            var subscribeOn: Scheduler,
                            var observeOn: Scheduler
                            ) : BasePresenter<HistoryLeaveView>(){

    /**
     * view and disposable are both dereferenced with !! before the call, so they must be set
     * first; token and data are forwarded directly to ApiService.historyLeave.
     */
    fun historyLeave(token: String, data: HashMap<String, Any>){
        view!!.showLoading()
        disposable!!.add(apiService.historyLeave(token,data)
            .subscribeOn(subscribeOn)
            .observeOn(observeOn)
            .subscribe({
                if (isViewAttached()){
                    view!!.dismissLoading()
                    // A false status means the server refused despite a normal response; status
                    // must be non-null, and the error text comes from getMessages on its messages.
                    if (it.status!!){
                        view!!.onSuccessGetHistoryLeave(it)
                    }else{
                        view!!.onErrorGetHistoryLeave(getMessages(it.messages))
                    }
                }
            },{
                // Printed unconditionally, ahead of the check for an attached view.
                it.printStackTrace()
                if (isViewAttached()){
                    view!!.dismissLoading()
                    if (it is HttpException) {
                        when (it.code()) {
                            // Only 401 triggers onUnAuthorize; 500 shows one fixed text, while 502
                            // and 503 both show another.
                            401 -> view!!.onUnAuthorize()
                            500 -> view!!.onErrorGetHistoryLeave("Internal Server Error")
                            503 -> view!!.onErrorGetHistoryLeave("Sistem dalam perbaikan")
                            502 -> view!!.onErrorGetHistoryLeave("Sistem dalam perbaikan")
                            else -> {
                                try {
                                    // Remaining codes read the error body, which must be non-null,
                                    // and expect a JSON object with a "messages" array in it.
                                    val errorJsonString = it.response().errorBody()!!.string()
                                    var pesan : String
                                    pesan = ""
                                    var messages: JSONArray
                                    messages = JSONObject(errorJsonString)
                                        .getJSONArray("messages")


                                    // Exactly one message stays plain. Any other count builds HTML
                                    // bullet lines, e.g. ["A","B"] gives "&#8226; A<br/>&#8226;
                                    // B<br/>", and an empty array gives "".
                                    if(messages.length() == 1){
                                        pesan = messages.get(0).toString()
                                    }else{

                                        for (i in 0 until messages.length()){
                                            pesan += "&#8226; "+messages.get(i)+"<br/>"
                                        }
                                    }
                                    view!!.onErrorGetHistoryLeave(pesan)
                                }catch (e: JSONException) {
                                    // On a malformed or unreadable body, the message from the
                                    // HttpException itself is shown instead of the server's list.
                                    view!!.onErrorGetHistoryLeave(it.message())
                                    e.printStackTrace()
                                }catch (e: IOException){
                                    view!!.onErrorGetHistoryLeave(it.message())
                                    e.printStackTrace()
                                }
                            }
                        }
                    }else {
                        // Failures other than HTTP ones: the connection exception's message must
                        // be non-null and is shown as it is.
                        if (it is NoConnectionException) {
                            view!!.onErrorGetHistoryLeave(it.localizedMessage!!)
                        }else {
                            // For any other throwable, e.g. one whose localizedMessage is null or
                            // "", the fixed text "Unknown Error" is shown; otherwise its own
                            // message is.
                            if (it.localizedMessage == null || it.localizedMessage == ""){
                                view!!.onErrorGetHistoryLeave("Unknown Error")
                            }else{
                                view!!.onErrorGetHistoryLeave(it.localizedMessage!!)
                            }
                        }
                    }
                }
            }))

    }

}
