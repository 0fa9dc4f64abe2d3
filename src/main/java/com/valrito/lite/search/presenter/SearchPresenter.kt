/*
 * Runs a search request through ApiService and routes the outcome to the attached SearchView. A
 * call shows the loading indicator, subscribes on one scheduler and delivers on the other, and
 * adds the subscription to the disposable collection from BasePresenter. On success, the status
 * flag decides between handing over the whole response or reducing its messages to one string via
 * getMessages. On failure, HTTP status codes, the error body's messages array or the exception's
 * message become one error string or an unauthorized callback. Results that arrive while no view
 * is attached are not passed on.
 */
package com.valrito.lite.search.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.search.view.SearchView
import io.reactivex.Scheduler
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

class SearchPresenter(
        var apiService: ApiService,
        var subscribeOn: Scheduler,
        var observeOn: Scheduler): BasePresenter<SearchView>(){

    /**
     * Both view and disposable are dereferenced with !!, so a detached view or a missing container
     * throws before any request starts; token and data go to ApiService.search unchanged.
     */
    fun search(token: String, data: HashMap<String,Any>){
        view!!.showLoading()
        // Holding the subscription in disposable lets it be disposed together with the others kept
        // there.
        disposable!!.add(
                apiService.search(token, data)
                        .subscribeOn(subscribeOn)
                        .observeOn(observeOn)
                        .subscribe(
                                {it ->
                                    if (isViewAttached()) {
                                        view!!.dismissLoading()
                                        // A false status means the request completed but the
                                        // server reported failure, so its messages become the
                                        // error text.
                                        if (it.status!!) {
                                            view!!.onSuccessSearch(it)
                                        } else {
                                            view!!.onErrorSearch(getMessages(it.messages))
                                        }
                                    }

                                }, {it ->
                            it.printStackTrace()
                            if (isViewAttached()) {
                                view!!.dismissLoading()
                                // Only HTTP errors are sorted by status code; every other failure
                                // takes the branch below.
                                if (it is HttpException) {
                                    when (it.code()) {
                                        401 -> {
                                            view!!.onUnAuthorize()
                                        }
                                        502, 503 -> {
                                            // bad gateway / service unavailable
                                            view!!.onErrorSearch("Sistem dalam perbaikan")
                                        }
                                        500 -> {
                                            // internal server error
                                            view!!.onErrorSearch("Internal Server Error")
                                        }
                                        else -> {
                                            // For the remaining codes the error body is parsed as
                                            // JSON with a messages array: ["A","B"] becomes
                                            // "&#8226; A<br/>&#8226; B<br/>", a single entry is
                                            // used as is, and an empty array yields an empty
                                            // message.
                                            val body = it.response().errorBody()
                                            try {
                                                val string = body!!.string()
                                                val jo = JSONObject(string)
                                                val ja = jo.getJSONArray("messages")
                                                var message = ""
                                                // several messages are joined as an HTML bullet list
                                                if (ja.length() == 1) {
                                                    message = ja[0].toString()
                                                } else {
                                                    for (i in 0 until ja.length()) {
                                                        message += "&#8226; " + ja[i] + "<br/>"
                                                    }
                                                }
                                                view!!.onErrorSearch(message)
                                            } catch (e: JSONException) {
                                                view!!.onErrorSearch(it.message())
                                                e.printStackTrace()
                                            } catch (e: IOException) {
                                                view!!.onErrorSearch(it.message())
                                                e.printStackTrace()
                                            }
                                        }
                                    }
                                } else {
                                    // NoConnectionException shows its own message, while other
                                    // errors whose message is null or empty get the generic text.
                                    if (it is NoConnectionException) {
                                        view!!.onErrorSearch(it.localizedMessage!!)
                                    } else if (it.localizedMessage == null || it.localizedMessage == "") {
                                        view!!.onErrorSearch("Unknown Error")
                                    } else {
                                        view!!.onErrorSearch(it.localizedMessage!!)
                                    }
                                }
                            }
                        }
                        ))
    }
}
