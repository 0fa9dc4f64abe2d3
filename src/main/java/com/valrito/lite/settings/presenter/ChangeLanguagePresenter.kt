/*
 * Sends a language change request through the API service and reports the outcome to the attached
 * ChangeLanguageView. changeLanguage shows a loading indicator, runs the call on the injected
 * subscribeOn scheduler, delivers results on observeOn and keeps the subscription in the
 * presenter's disposable container. Both the success handler and the error handler check that the
 * view is still attached, dismiss loading, and then call exactly one view callback.
 */
package com.valrito.lite.settings.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.settings.view.ChangeLanguageView

import io.reactivex.Scheduler

import java.io.IOException
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

/**
 * The two schedulers are passed in, so callers choose which thread does the network work and which
 * thread receives the callbacks.
 */
class ChangeLanguagePresenter(var apiService: ApiService, var subscribeOn: Scheduler, var observeOn: Scheduler): BasePresenter<ChangeLanguageView>() {

    /**
     * Precondition: a view must be attached and disposable must be non-null when this is called,
     * because both are dereferenced with !! before the request starts. token and data go unchanged
     * to apiService.changeLanguage.
     */
    fun changeLanguage(token:String, data:HashMap<String, Any>){

        view!!.showLoading()
        disposable!!.add(apiService.changeLanguage(token, data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({
                    // The response arrives asynchronously and the view may have detached
                    // meanwhile. Without this check, the view!! calls below would throw.
                    if (isViewAttached()){
                        view!!.dismissLoading()
                        // status must be non-null. When it is false, the server's messages are
                        // converted by getMessages and shown as the error text.
                        if (it.status!!){
                            view!!.onSuccessChangeLanguage(it)
                        }else{
                            view!!.onErrorChangeLanguage(getMessages(it.messages))
                        }
                    }
                },{
                    // The stack trace is printed before the attach check, so errors are logged
                    // even when no view is left to show them.
                    it.printStackTrace()

                    if (isViewAttached()){

                        view!!.dismissLoading()

                        var msg = ""
                        if (it is HttpException){

                            // For example, 401 calls onUnAuthorize instead of showing a message,
                            // 502 and 503 share one fixed text, and 500 has its own. Any other
                            // code, such as 400 or 404, reads the server's message list from the
                            // body.
                            when (it.code()){
                                401 -> {
                                    view!!.onUnAuthorize()
                                }
                                503 -> {
                                    view!!.onErrorChangeLanguage("Sistem dalam perbaikan")
                                }
                                502 -> {
                                    view!!.onErrorChangeLanguage("Sistem dalam perbaikan")
                                }
                                500 -> {
                                    view!!.onErrorChangeLanguage("Internal Server Error")
                                }
                                else -> {
                                    // response() may be null, and the ?. call turns that into a
                                    // null errorBody.
                                    val errorBody = it.response()?.errorBody()

                                    try{
                                        // The body must be a JSON object with a "messages" array.
                                        // For example, a 404 with {"messages":["Not found"]} ends
                                        // with msg "Not found".
                                        val messages = JSONObject(errorBody!!.string()).getJSONArray("messages")

                                        // One entry is shown as-is. Several become an HTML bullet
                                        // list, e.g. ["A","B"] gives "&#8226; A<br/>&#8226;
                                        // B<br/>". An empty array leaves msg as "".
                                        if (messages.length() == 1){
                                            msg = messages.get(0).toString()
                                        }else{
                                            if (messages.length() > 0){
                                                for (i in 0 until messages.length()){
                                                    msg += "&#8226; ${messages.get(i)}<br/>"
                                                }
                                            }
                                        }

                                        view!!.onErrorChangeLanguage(msg)

                                    }catch (e: JSONException){
                                        // If the body is not JSON or has no "messages" array, for
                                        // example an HTML error page, the HTTP status message is
                                        // shown instead.
                                        view!!.onErrorChangeLanguage(it.message())
                                        e.printStackTrace()
                                    }catch (e: IOException){
                                        // Reading the body stream can fail with an IOException,
                                        // which gets the same fallback.
                                        view!!.onErrorChangeLanguage(it.message())
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }else{
                            if (it is NoConnectionException){
                                // A connection failure shows its own localized message unchanged.
                                view!!.onErrorChangeLanguage(it.localizedMessage!!)
                            }else{
                                // Any other exception shows its localized message, or "Unknown
                                // Error" when that message is null or empty.
                                if (it.localizedMessage == null || it.localizedMessage == ""){
                                    view!!.onErrorChangeLanguage("Unknown Error")
                                }else{
                                    view!!.onErrorChangeLanguage(it.localizedMessage!!)
                                }
                            }
                        }
                    }
                }))
    }


}
