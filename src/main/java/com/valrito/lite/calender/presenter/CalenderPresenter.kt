/*
 * Fetches calendar data through ApiService in two variants and reports each outcome to the
 * attached CalenderView. Each call shows loading, runs the request on subscribeOn, delivers
 * results on observeOn, and adds the subscription to disposable. A response with status true goes
 * to onSuccessGetCalender, while status false passes the server's messages through getMessages as
 * the error. Thrown errors are sorted by type and HTTP code into onUnAuthorize or an error string.
 * A view must be set before either method is called, because showLoading runs before any
 * isViewAttached check.
 */
package com.valrito.lite.calender.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.calender.model.ResponseCalender
import com.valrito.lite.calender.view.CalenderView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import io.reactivex.Scheduler
import java.io.IOException
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Both schedulers are injected so callers choose where the request runs and where its results
 * reach the view; they are mutable and read anew on each call.
 */
class CalenderPresenter(var apiService: ApiService, var subscribeOn: Scheduler, var observeOn: Scheduler) : BasePresenter<CalenderView>() {

    /**
     * data is copied into a new HashMap because the API call takes a HashMap while callers may
     * pass any Map.
     */
    fun getCalender(accessToken:String,data:Map<String, Any>){
        // There is no attached check here, so a null view throws before any request is made.
        view!!.showLoading()
        disposable!!.add(
            apiService.getCalender(accessToken,HashMap(data)).subscribeOn(subscribeOn).observeOn(observeOn)
                .subscribe({calender ->
                    if (isViewAttached()){
                        view!!.dismissLoading()
                        // status must be non-null; false means the server refused the request and
                        // its messages become the error text.
                        if (calender.status!!){
                            view!!.onSuccessGetCalender(calender)
                        }else{
                            view!!.onErrorGetCalender(getMessages(calender.messages))
                        }
                    }
                },{
                    // Every error is logged, even when no view is attached to show it.
                    it.printStackTrace()
                    if (isViewAttached()) {
                        view!!.dismissLoading()
                        if (it is HttpException) {
                            val httpException = it
                            // 401 goes to onUnAuthorize instead of an error message, and 500, 502
                            // and 503 get fixed texts; any other code reads the server's error
                            // body.
                            when (httpException.code()){
                                401-> view!!.onUnAuthorize()
                                500 -> view!!.onErrorGetCalender("Internal Server Error")
                                503,502-> view!!.onErrorGetCalender("Sistem dalam perbaikan")
                                else -> {
                                    var msg = ""
                                    // The error body is expected to be JSON holding a messages
                                    // array, so {"messages":["Date required"]} shows "Date
                                    // required".
                                    val body = httpException.response()?.errorBody()
                                    try {
                                        val jObjError = JSONObject(body!!.string())
                                        val messages = jObjError.getJSONArray("messages")
                                        // A single message is shown as is, several as an HTML bullet list
                                        msg =  if (messages.length()==1){
                                            messages.get(0).toString()
                                        }else{
                                            // Two or more messages such as ["a","b"] become
                                            // "&#8226; a<br/>&#8226; b<br/>", and an empty array
                                            // yields an empty string.
                                            var data  = ""
                                            for (i in 0 until  messages.length()){
                                                data += "&#8226; ${messages.get(i)}<br/>"
                                            }
                                            data
                                        }
                                        view!!.onErrorGetCalender(msg)
                                    } catch (e1: JSONException) {
                                        view!!.onErrorGetCalender(httpException.message()!!)
                                        e1.printStackTrace()
                                    } catch (e1: IOException) {
                                        view!!.onErrorGetCalender(httpException.message()!!)
                                        e1.printStackTrace()
                                    }
                                }
                            }
                        } else if (it is NoConnectionException) {
                            // A missing connection shows the exception's own text.
                            view!!.onErrorGetCalender(it.localizedMessage!!)
                        } else if (it.localizedMessage == null || it.localizedMessage == ""){
                            view!!.onErrorGetCalender("Unknown Error")
                        }else {
                            view!!.onErrorGetCalender(it.localizedMessage!!)
                        }
                    }
                })
        )
    }

    /**
     * Follows the same flow as getCalender but calls getCalenderEmpId, and it passes the caller's
     * HashMap on directly instead of a copy.
     */
    fun getCalenderEmpId(accessToken:String,data:HashMap<String, Any>){
        view!!.showLoading()
        disposable!!.add(
            apiService.getCalenderEmpId(accessToken,data).subscribeOn(subscribeOn).observeOn(observeOn)
                .subscribe({calender ->
                    if (isViewAttached()){
                        view!!.dismissLoading()
                        // As in getCalender, status must be non-null, and false routes the
                        // server's messages to the error callback.
                        if (calender.status!!){
                            view!!.onSuccessGetCalender(calender)
                        }else{
                            view!!.onErrorGetCalender(getMessages(calender.messages))
                        }
                    }
                },{
                    it.printStackTrace()
                    if (isViewAttached()) {
                        view!!.dismissLoading()
                        if (it is HttpException) {
                            val httpException = it
                            // Codes are handled as in getCalender: 401 signals an unauthorized
                            // session, and 500, 502 and 503 use fixed texts.
                            when (httpException.code()){
                                401-> view!!.onUnAuthorize()
                                500 -> view!!.onErrorGetCalender("Internal Server Error")
                                503,502-> view!!.onErrorGetCalender("Sistem dalam perbaikan")
                                else -> {
                                    var msg = ""
                                    val body = httpException.response()?.errorBody()
                                    try {
                                        val jObjError = JSONObject(body!!.string())
                                        val messages = jObjError.getJSONArray("messages")
                                        // A single message is shown as is, several as an HTML bullet list
                                        msg =  if (messages.length()==1){
                                            messages.get(0).toString()
                                        }else{
                                            // An empty messages array also reaches this branch and
                                            // yields an empty error string.
                                            var data  = ""
                                            for (i in 0 until  messages.length()){
                                                data += "&#8226; ${messages.get(i)}<br/>"
                                            }
                                            data
                                        }
                                        view!!.onErrorGetCalender(msg)
                                    } catch (e1: JSONException) {
                                        view!!.onErrorGetCalender(httpException.message()!!)
                                        e1.printStackTrace()
                                    } catch (e1: IOException) {
                                        view!!.onErrorGetCalender(httpException.message()!!)
                                        e1.printStackTrace()
                                    }
                                }
                            }
                        } else if (it is NoConnectionException) {
                            view!!.onErrorGetCalender(it.localizedMessage!!)
                        } else if (it.localizedMessage == null || it.localizedMessage == ""){
                            view!!.onErrorGetCalender("Unknown Error")
                        }else {
                            view!!.onErrorGetCalender(it.localizedMessage!!)
                        }
                    }
                })
        )
    }


}
