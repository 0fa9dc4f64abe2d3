/*
 * Fetches a greeting for a token and reports it to an attached GreetingView. getGreeting shows
 * loading, subscribes on the injected schedulers, and keeps the subscription in the base
 * presenter's disposable container. A true status goes to onSuccessGetGreeting. A false status, or
 * a failed request, becomes a single message string for onErrorGetGreeting, except that a 401
 * calls onUnAuthorize.
 */
package com.valrito.lite.home.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.home.view.GreetingView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import io.reactivex.Scheduler
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException

class GreetingPresenter(var apiService: ApiService, var subscribeOn: Scheduler, var observeOn: Scheduler) :
    BasePresenter<GreetingView>() {
    /**
     * The token is passed to the API unchanged. The view must already be attached, because view is
     * force-unwrapped before the request starts.
     */
    fun getGreeting(token : String) {
        view!!.showLoading()
        disposable!!.add(
            apiService.getGreeting(token)
                .subscribeOn(subscribeOn).observeOn(observeOn)
                .subscribe({
                    if (isViewAttached()) {
                        view!!.dismissLoading()
                        // The response must have a non-null status, and a false status also
                        // requires non-null messages.
                        if (it.status!!) {
                            view!!.onSuccessGetGreeting(it)
                        } else {
                            var errMsg = ""
                            // A single message is used alone. Otherwise each message is followed
                            // by a space, so ["a","b"] gives "a b " and an empty list gives "".
                            if (it.messages!!.size == 1) {
                                errMsg = it.messages!![0]
                            } else {
                                it.messages!!.forEach {
                                    errMsg += it + " "
                                }
                            }
                            view!!.onErrorGetGreeting(errMsg)
                        }
                    }
                }, { throwable -> //Error function
                    throwable.printStackTrace()
                    if (isViewAttached()) {
                        view!!.dismissLoading()
                        var errorMesssage = ""
                        if (throwable is HttpException) {
                            val httpException : HttpException = throwable
                            // Status handling matches the birthday presenter: 401 means
                            // unauthorized, and 500, 502 and 503 get fixed texts. Any other status
                            // is read from the error body.
                            when (httpException.code()) {
                                401 -> view!!.onUnAuthorize()
                                500 -> view!!.onErrorGetGreeting("Internal Server Error")
                                502 -> view!!.onErrorGetGreeting("Sistem dalam perbaikan")
                                503 -> view!!.onErrorGetGreeting("Sistem dalam perbaikan")
                                else -> {
                                    val jsonObject =
                                        httpException.response().errorBody()
                                    // Malformed JSON, a missing "messages" array or a failed body
                                    // read all fall back to the HTTP status message.
                                    try {
                                        val jString = jsonObject!!.string()
                                        val obj = JSONObject(jString)
                                        val content = obj.getJSONArray("messages")
                                        var i = 0
                                        val l = content.length()
                                        // Unlike the success path, even one message gets a
                                        // trailing space here, so ["a"] gives "a ". An empty array
                                        // sends "".
                                        if (l > 0) {
                                            do {
                                                errorMesssage += content.get(i).toString() + " "
                                                i++
                                            } while (i < l)
                                        }
                                        view!!.onErrorGetGreeting(errorMesssage)
                                    } catch (e: JSONException) {
                                        view!!.onErrorGetGreeting(httpException.message())
                                        e.printStackTrace()
                                    } catch (e: IOException) {
                                        view!!.onErrorGetGreeting(httpException.message())
                                        e.printStackTrace()
                                    }

                                }
                            }
                        } else if (throwable is NoConnectionException) {
                            view!!.onErrorGetGreeting(throwable.localizedMessage!!)
                        } else {
                            // A null or empty localized message becomes "Unknown Error". Otherwise
                            // that message is shown.
                            if (throwable.localizedMessage == null || throwable.localizedMessage == "") {
                                view!!.onErrorGetGreeting("Unknown Error")
                            } else {
                                view!!.onErrorGetGreeting(throwable.localizedMessage!!)
                            }
                        }
                    }
                })
        )
    }
}
