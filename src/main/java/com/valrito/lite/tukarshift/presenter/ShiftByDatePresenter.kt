/*
 * Asks ApiService for the shifts on a given date and passes the result, or an error text, to the
 * attached ShiftByDateView. The request runs on the subscribeOn scheduler, its result is delivered
 * on observeOn, and the subscription is added to the inherited disposable container. Both outcomes
 * dismiss loading first, but only when a view is still attached. Message lists, from a
 * false-status response or from an HTTP error body, are joined into plain text with newline
 * separators. Status codes 401, 500, 502 and 503 and non-HTTP exceptions are handled the same way
 * as in the exchange presenter.
 */
package com.valrito.lite.tukarshift.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.tukarshift.view.ShiftByDateView

import io.reactivex.Scheduler

import java.io.IOException
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

class ShiftByDatePresenter (var apiService: ApiService, var subscribeOn: Scheduler, var observeOn: Scheduler) : BasePresenter<ShiftByDateView>() {

    /**
     * getView() and disposable are forced non-null, so a view must be attached before this is
     * called.
     */
    fun shiftByDate(token : String, data : HashMap<String, Any>){

        getView()!!.showLoading()

        disposable!!.add(
                apiService.shiftByDate(token, data)
                        .subscribeOn(subscribeOn)
                        .observeOn(observeOn)
                        .subscribe({
                            // A result that comes back after the view has detached is ignored.
                            if(isViewAttached){
                                getView()!!.dismissLoading()
                                // status must be present, because it is forced non-null.
                                if(it.status!!){
                                    getView()!!.onSuccessGetShiftByDate(it)
                                }else{
                                    var text = ""
                                    // messages is forced non-null. A single message is shown
                                    // unchanged. Otherwise each message is followed by a newline,
                                    // e.g. ["a","b"] gives "a\nb\n", and an empty list gives "".
                                    if(it.messages!!.size == 1){
                                        text ="${it.messages!![0]}"
                                    }else{
                                        for (string in it.messages!!) {
                                            text += "${string}\n"
                                        }
                                    }
                                    // The view gets the joined text even when it is empty.
                                    getView()!!.onErrorGetShiftByDate(text)
                                }
                            }
                        }, {
                            throwable ->
                            run {
                                // The trace is printed whether or not a view is attached.
                                throwable.printStackTrace()
                                if (isViewAttached) {
                                    getView()!!.dismissLoading()
                                    var errorMessage = ""
                                    if (throwable is HttpException) {
                                        when (throwable.code()) {
                                            // Unauthorized goes to onUnAuthorize, and no error
                                            // text is passed.
                                            401 -> getView()!!.onUnAuthorize()
                                            500 -> {
                                                getView()!!.onErrorGetShiftByDate("Internal Server Error")
                                            }
                                            // 502 and 503 share one fixed message.
                                            503 -> {
                                                getView()!!.onErrorGetShiftByDate("Sistem dalam perbaikan")
                                            }
                                            502 -> {
                                                getView()!!.onErrorGetShiftByDate("Sistem dalam perbaikan")
                                            }
                                            else -> {
                                                // Other codes carry their messages in the error body
                                                val body = throwable.response().errorBody()
                                                try {
                                                    // A body that is not valid JSON, or has no
                                                    // "messages" array, raises JSONException and falls
                                                    // back to the HTTP status message.
                                                    val `object` = JSONObject(body!!.string())
                                                    val jsonArrayError = `object`.getJSONArray("messages")
                                                    when {
                                                        // Several messages are joined with trailing newlines
                                                        // here, not as an HTML list, e.g. ["x","y"] gives
                                                        // "x\ny\n". An empty array leaves errorMessage as
                                                        // "".
                                                        jsonArrayError.length() == 1 -> errorMessage =
                                                                jsonArrayError.get(0).toString()
                                                        (jsonArrayError.length() > 0) -> {
                                                            for (i in 0 until jsonArrayError.length()) {
                                                                errorMessage += jsonArrayError.get(i)
                                                                        .toString() + "\n"
                                                            }
                                                        }
                                                    }
                                                    getView()!!.onErrorGetShiftByDate(errorMessage)
                                                } catch (jsonException: JSONException) {
                                                    getView()!!.onErrorGetShiftByDate(throwable.message())
                                                    jsonException.printStackTrace()
                                                } catch (e: IOException) {
                                                    // An IOException here means the error body stream
                                                    // could not be read.
                                                    getView()!!.onErrorGetShiftByDate(throwable.message())
                                                    e.printStackTrace()
                                                }
                                            }
                                        }
                                    } else {
                                        // localizedMessage is forced non-null for the
                                        // no-connection case.
                                        if (throwable is NoConnectionException) {
                                            getView()!!.onErrorGetShiftByDate(throwable.localizedMessage!!)
                                        } else if (throwable.localizedMessage == null || throwable.localizedMessage == "") {
                                            getView()!!.onErrorGetShiftByDate("Unknown Error")
                                        } else {
                                            getView()!!.onErrorGetShiftByDate(throwable.localizedMessage!!)
                                        }
                                    }

                                }
                            }
                        }))
    }
}
