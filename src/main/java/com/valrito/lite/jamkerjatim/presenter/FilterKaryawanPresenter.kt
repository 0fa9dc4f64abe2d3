/*
 * Loads the employee filter data for a token and reports each outcome to the view through exactly
 * one callback. getFilterKaryawan shows the loading state, subscribes to
 * apiService.getFilterEmployee on the subscribeOn scheduler, delivers on observeOn, and adds the
 * subscription to the presenter's disposable. When a result or error arrives, the code first
 * checks that the view is still attached, then dismisses loading and reports success, an error
 * text, or an unauthorized state. A view must be attached before the call, because view and
 * disposable are dereferenced with !! right away.
 */
package com.valrito.lite.jamkerjatim.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.jamkerjatim.view.FilterKaryawanView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException

import io.reactivex.Scheduler

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

/**
 * The caller supplies both schedulers, so the thread that runs the request and the thread that
 * runs the callbacks are chosen outside this class.
 */
class FilterKaryawanPresenter(var apiService: ApiService, var subscribeOn: Scheduler,
                              var observeOn: Scheduler): BasePresenter<FilterKaryawanView>() {

    /**
     * The token goes to the API unchanged. The response's status flag decides between
     * onSuccessGetFilterKaryawan and onErrorGetFilterKaryawan, and getMessages formats the error
     * text.
     */
    fun getFilterKaryawan(token: String){
        view!!.showLoading()
        disposable!!.add(
                apiService.getFilterEmployee(token)
                        .subscribeOn(subscribeOn)
                        .observeOn(observeOn)
                        .subscribe(
                                {
                                    // The response can arrive after the view has gone. In that
                                    // case nothing is shown, and dismissLoading is not called
                                    // either.
                                    if (isViewAttached){
                                        view!!.dismissLoading()

                                        // The response must carry a status. True hands the whole
                                        // response to the success callback, and false sends its
                                        // messages to the error callback.
                                        if (it.status!!){
                                            view!!.onSuccessGetFilterKaryawan(it)
                                        } else {
                                            view!!.onErrorGetFilterKaryawan(getMessages(it.messages))
                                        }
                                    }
                                },
                                {
                                    // Every failure is printed, whether or not a view is still
                                    // attached.
                                    it.printStackTrace()

                                    if (isViewAttached){
                                        view!!.dismissLoading()

                                        when(it){
                                            is HttpException ->{
                                                // Status codes are matched by exact value. 500 gets
                                                // a fixed server-error text, 502 and 503 share one
                                                // text, and 401 skips the error text and goes to
                                                // onUnAuthorize.
                                                when(it.code()){
                                                    500 -> {
                                                        view!!.onErrorGetFilterKaryawan("Internal Server Error")
                                                    }
                                                    502 -> {
                                                        view!!.onErrorGetFilterKaryawan("Sistem dalam perbaikan")
                                                    }
                                                    503 -> {
                                                        view!!.onErrorGetFilterKaryawan("Sistem dalam perbaikan")
                                                    }
                                                    401 -> {
                                                        view!!.onUnAuthorize()
                                                    }
                                                    else -> {
                                                        // Any other code, for example 400 or 422, is read as
                                                        // a JSON error body written by the server.
                                                        var responObj = it.response().errorBody()

                                                        // The error body carries a "messages" array; several messages become an HTML bullet list
                                                        try {
                                                            var msgError = ""
                                                            val jsonObjectError = JSONObject(responObj!!.string())
                                                            val jsonArray = jsonObjectError.getJSONArray("messages")

                                                            // With one message it is shown bare; otherwise each
                                                            // entry becomes "&#8226; text<br/>", so ["A","B"]
                                                            // gives "&#8226; A<br/>&#8226; B<br/>". An empty
                                                            // array reaches the view as an empty string.
                                                            if (jsonArray.length() == 1){

                                                                // With exactly one entry the loop runs once, so
                                                                // msgError is simply element 0 as a string.
                                                                for (i in 0 until jsonArray.length()){
                                                                    msgError = jsonArray.get(i).toString()
                                                                }
                                                            }else{
                                                                for (i in 0 until jsonArray.length()){
                                                                    msgError += "&#8226; " + jsonArray.get(i) + "<br/>"
                                                                }
                                                            }

                                                            view!!.onErrorGetFilterKaryawan(msgError)


                                                        } catch (e: JSONException){
                                                            // This branch runs when the body is not JSON or has
                                                            // no "messages" array. The view then gets the HTTP
                                                            // status message from the exception.
                                                            view!!.onErrorGetFilterKaryawan(it.message())
                                                            e.printStackTrace()
                                                        } catch (e: IOException){
                                                            // Reading the body can fail with an IOException, and
                                                            // the same status-message fallback applies.
                                                            view!!.onErrorGetFilterKaryawan(it.message())
                                                            e.printStackTrace()
                                                        }

                                                    }
                                                }
                                            }
                                            is NoConnectionException ->{
                                                // Connection failures show the exception's own
                                                // message as it is.
                                                view!!.onErrorGetFilterKaryawan(it.localizedMessage!!)
                                            }
                                            else -> {
                                                // Any other throwable shows its message, or "Unknown
                                                // Error" when that message is null or empty, e.g. an
                                                // exception created with no text.
                                                if (it.localizedMessage == null || it.localizedMessage == ""){
                                                    view!!.onErrorGetFilterKaryawan("Unknown Error")
                                                } else {
                                                    view!!.onErrorGetFilterKaryawan(it.localizedMessage!!)
                                                }
                                            }
                                        }
                                    }
                                }
                        )
        )
    }
}
