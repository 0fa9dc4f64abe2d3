/*
 * Sends a login request and routes its outcome to a LoginView. login shows loading, runs the
 * ApiService call on the subscribeOn scheduler and delivers results on observeOn, and adds the
 * subscription to the inherited disposable. Both callbacks first check isViewAttached, so a view
 * that detached while the request was in flight receives nothing. Each callback path that reaches
 * the view dismisses loading and then reports one outcome.
 */
package com.valrito.lite.login.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.login.view.LoginView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import io.reactivex.Scheduler
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException
import java.util.HashMap

class LoginPresenter(
    var apiService: ApiService,
    var subscribeOn: Scheduler,
    var observeOn: Scheduler
)  : BasePresenter<LoginView>(){

    /**
     * data is passed unchanged to ApiService.login. A view must be attached when this is called,
     * because showLoading goes through view!! before any attachment check.
     */
    fun login(data : HashMap<String, Any>) {
        view!!.showLoading()
        // disposable must already be non-null here.
        disposable!!.add(
            apiService.login(data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({ login ->
                         if (isViewAttached) {
                             view!!.dismissLoading()
                             // status must not be null. When it is false, the response's messages
                             // go through getMessages to onErrorLogin.
                             if (login.status!!) {
                                 view!!.onSuccessLogin(login)
                             } else {
                                 view!!.onErrorLogin(getMessages(login.messages))
                             }
                         }
                },{throwable ->
                    throwable.printStackTrace()
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        // Errors are split by kind in this order: HTTP status errors, then
                        // NoConnectionException, then anything else.
                        if (throwable is HttpException) {
                            val httpErrException: HttpException = throwable
                            // A 401 goes to onUnAuthorize with no text. 500, 502 and 503 get fixed
                            // texts, and 502 and 503 share one. Any other code falls through to
                            // reading the error body.
                            when(httpErrException.code()) {
                                401 -> view!!.onUnAuthorize()
                                500 -> view!!.onErrorLogin("Internal Server Error")
                                502 -> view!!.onErrorLogin("Sistem dalam perbaikan")
                                503 -> view!!.onErrorLogin("Sistem dalam perbaikan")
                                else -> {

                                    val errBody = httpErrException.response().errorBody()
                                    val jsonObject: JSONObject
                                    var errMsg = ""
                                    try {
                                        // The body is expected to be JSON with a "messages" array.
                                        // For example, {"messages":["Wrong password"]} yields
                                        // "Wrong password".
                                        jsonObject = JSONObject(errBody!!.string())
                                        val errArrMsg = jsonObject.getJSONArray("messages")
                                        // A single message is passed as plain text. Several become
                                        // HTML: ["a","b"] gives "&#8226; a<br/>&#8226; b<br/>". An
                                        // empty array leaves errMsg as "".
                                        if (errArrMsg.length()==1){
                                            errMsg = errArrMsg.get(0).toString()
                                        } else {
                                            for (i in 0 until errArrMsg.length()) {
                                                errMsg += "&#8226; " + errArrMsg[i] + "<br/>"
                                            }
                                        }
                                        view!!.onErrorLogin(errMsg)
                                    } catch (e: JSONException) {
                                        view!!.onErrorLogin(httpErrException.message())
                                        e.printStackTrace()
                                    } catch (e: IOException) {
                                        view!!.onErrorLogin(httpErrException.message())
                                        e.printStackTrace()
                                    }
                                }
                            }
                        } else if (throwable is NoConnectionException) {
                            view!!.onErrorLogin(throwable.localizedMessage!!)
                        } else {
                            // An exception with a null or empty message is reported as "Unknown
                            // Error", so the view never gets a blank error text.
                            if (throwable.localizedMessage == null || throwable.localizedMessage == "")
                                view!!.onErrorLogin("Unknown Error")
                            else
                                view!!.onErrorLogin(throwable.localizedMessage!!)
                        }
                    }
                })
        )
    }

}
