/*
 * Submits a new password for the forgot-password flow through ApiService and reports the outcome
 * to a SendNewPasswordForgotView. sendNewPasswordForgot shows loading, subscribes on one scheduler
 * and observes on the other. A status-true reply goes to onSuccessNewPassword. A false status or
 * any error ends in exactly one onErrorNewPassword or onUnAuthorize call. The subscription is
 * added to the base presenter's disposable, and both callbacks check isViewAttached first, so
 * results arriving after the view detaches are dropped apart from the printed stack trace.
 */
package com.valrito.lite.forgotpassword.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.forgotpassword.view.SendNewPasswordForgotView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException

import io.reactivex.Scheduler

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

/**
 * Both schedulers are read when sendNewPasswordForgot is called, so changing them later does not
 * move a request already in flight.
 */
class SendNewPasswordForgotPresenter(var apiService: ApiService,
                                     var subscribeOn: Scheduler,
                                     var observeOn: Scheduler) : BasePresenter<SendNewPasswordForgotView>(){


    /**
     * The map is sent to ApiService as given; the method returns before any reply arrives.
     */
    fun sendNewPasswordForgot(data: HashMap<String, Any>){

        // A missing view makes view!! throw here, before the API call starts.
        view!!.showLoading()
        // disposable!! throws if the base presenter has no container to add the subscription to.
        disposable!!.add(apiService.sendNewPasswordForgot(data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({

                    resp ->
                    if(isViewAttached()){
                        view!!.dismissLoading()
                        // status!! throws on a null status; only true is treated as success.
                        if(resp.status!!){
                            view!!.onSuccessNewPassword(resp)
                        }else{
                            // A false status shows the reply's messages, joined by the base
                            // presenter's getMessages.
                            view!!.onErrorNewPassword(getMessages(resp.messages))
                        }
                    }
                }, {
                    it.printStackTrace()

                    if(isViewAttached()){
                        view!!.dismissLoading()

                        var message = ""

                        // Status codes are checked only for HttpException; connection and other
                        // errors are handled after this block.
                        if(it is HttpException){
                            val code = it.code()
                            // 401 goes to onUnAuthorize rather than to an error text; 502 and 503
                            // show the same fixed text, and 500 has its own.
                            when (code){
                                401 -> {
                                    view!!.onUnAuthorize()
                                }
                                503 -> {
                                    view!!.onErrorNewPassword("Sistem dalam perbaikan")
                                }
                                502 -> {
                                    view!!.onErrorNewPassword("Sistem dalam perbaikan")
                                }
                                500 -> {
                                    view!!.onErrorNewPassword("Internal Server Error")
                                }
                                else -> {
                                    // Unlisted codes, such as 400 with {"messages":["a"]}, show
                                    // the server's messages, here "a".
                                    val responseBody = it.response().errorBody()
                                    try {
                                        // The body is read once by string(); bad JSON or no
                                        // "messages" array throws JSONException, and a read error
                                        // throws IOException.
                                        var messageArray = JSONObject(responseBody!!.string()).getJSONArray("messages")
                                        // One message is shown plain. With ["a","b"] the text is
                                        // "&#8226; a<br/>&#8226; b<br/>". An empty array sends an
                                        // empty string.
                                        if(messageArray.length() == 1){
                                            message = messageArray.get(0).toString()
                                        }else{
                                            // Several messages are shown as an HTML bullet list
                                            if(messageArray.length() > 0){
                                                for(x in 0 until messageArray.length()){
                                                    message += "&#8226; ${messageArray.get(x)}<br/>"
                                                }
                                            }
                                        }
                                        view!!.onErrorNewPassword(message)
                                    } catch (e: JSONException) {
                                        // On either failure the view gets the HTTP status message
                                        // from HttpException.message().
                                        view!!.onErrorNewPassword(it.message())
                                        e.printStackTrace()
                                    } catch (e: IOException) {
                                        view!!.onErrorNewPassword(it.message())
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }else if(it is NoConnectionException){
                            // Connection errors show their own localized message, which !!
                            // requires to be non-null.
                            view!!.onErrorNewPassword(it.localizedMessage!!)
                        }else if(it.localizedMessage == null || it.localizedMessage == ""){
                            // Errors with a null or empty message get a fixed fallback text.
                            view!!.onErrorNewPassword("Unknown Error")
                        }else{
                            // Any remaining error shows its localized message unchanged.
                            view!!.onErrorNewPassword(it.localizedMessage!!)
                        }
                    }
                }))
    }

}
