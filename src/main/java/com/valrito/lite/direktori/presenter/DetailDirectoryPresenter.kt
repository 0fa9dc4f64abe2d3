/*
 * Fetches one directory entry through ApiService and turns the outcome into calls on the attached
 * DetailDirectoryView. The request runs on the subscribeOn scheduler and its result is handled on
 * observeOn, and the subscription is kept in the base presenter's disposable container. On every
 * handled outcome the view's loading state is dismissed first, and then exactly one result
 * callback is called. A reply whose status is true goes to onSuccessDirectory. A false status, an
 * HTTP failure, a missing connection or any other error is turned into message text for
 * onErrorDirectory, except HTTP 401, which goes to onUnAuthorize.
 */
package com.valrito.lite.direktori.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.direktori.view.DetailDirectoryView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException

import io.reactivex.Scheduler

import java.io.IOException
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

/**
 * Both schedulers come from the caller, so the threads used for the request and for the callbacks
 * are chosen outside this class.
 */
class DetailDirectoryPresenter(
    var apiService: ApiService,
    var subscribeOn: Scheduler,
    var observeOn: Scheduler
) : BasePresenter<DetailDirectoryView>() {

    /**
     * The token and the request map go to getDirectoryDetail unchanged, and each call starts a
     * separate request.
     */
    fun directoryEmployees(token: String, data: HashMap<String, Any>) {
        // The receiver disposable!! is evaluated before the request is built, so a null container
        // throws before any call is made.
        disposable!!.add(
            apiService.getDirectoryDetail(token, data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe(
                    {
                        // If no view is attached, the result is dropped, and loading is not
                        // dismissed either.
                        if (isViewAttached) {
                            view!!.dismissLoading()
                            // With a false status, the server's messages array is joined into one
                            // text by getMessages.
                            if (it.status!!) {
                                view!!.onSuccessDirectory(it)
                            } else {
                                view!!.onErrorDirectory(getMessages(it.messages))
                            }
                        }
                    },
                    {
                        it.printStackTrace()
                        // errMsg is only assigned in the branch that parses the error body.
                        var errMsg: String
                        if (isViewAttached) {
                            view!!.dismissLoading()

                            if (it is HttpException) {
                                // For 401, 500, 502 and 503 the error body is never read. Each
                                // other status code falls through to parse the body's messages.
                                when (it.code()) {
                                    401 -> view!!.onUnAuthorize()
                                    500 -> view!!.onErrorDirectory("Internal Server Error")
                                    502, 503 -> view!!.onErrorDirectory("Sistem dalam perbaikan")
                                    else ->
                                        // Build the message from the "messages" array of the error body
                                        try {
                                            // string() reads the body stream, so a read failure
                                            // lands in the IOException catch.
                                            val errBody = it.response().errorBody()!!.string()
                                            val jsonObject = JSONObject(errBody)
                                            // A missing messages key, or one that is not an array,
                                            // throws JSONException and takes the fallback below.
                                            val messages = jsonObject.getJSONArray("messages")
                                            errMsg = ""
                                            // One message is shown as plain text. Several become
                                            // an HTML bullet list, so ["a","b"] gives "&#8226;
                                            // a<br/>&#8226; b<br/>". An empty array gives "".
                                            if (messages.length() == 1) {
                                                errMsg = messages.get(0).toString()
                                            } else {
                                                var i = 0
                                                val l = messages.length()
                                                // Without this guard, the do-while would read index
                                                // 0 of an empty array.
                                                if (l > 0) {
                                                    do {
                                                        errMsg += "&#8226; " + messages.get(i) + "<br/>"
                                                        i++
                                                    } while (i < l)
                                                }
                                            }
                                            view!!.onErrorDirectory(errMsg)
                                        } catch (e: JSONException) {
                                            // The fallback uses HttpException.message(), the HTTP
                                            // reason text of the response.
                                            view!!.onErrorDirectory(it.message())
                                            e.printStackTrace()
                                        } catch (e: IOException) {
                                            view!!.onErrorDirectory(it.message())
                                            e.printStackTrace()
                                        }
                                }
                            } else if (it is NoConnectionException) {
                                // The exception's own localized message is shown as is.
                                view!!.onErrorDirectory(it.localizedMessage!!)
                            } else if (it.localizedMessage == null || it.localizedMessage == "") {
                                view!!.onErrorDirectory("Unknown Error")
                            } else {
                                view!!.onErrorDirectory(it.localizedMessage!!)
                            }
                        }
                    }
                )
        )
    }

}
