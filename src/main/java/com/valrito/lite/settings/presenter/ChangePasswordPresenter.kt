/*
 * Submits a password change through the API service and passes the result to the attached
 * ChangePasswordView. changePassword shows a loading indicator, subscribes the call on the
 * injected subscribeOn scheduler, observes it on observeOn and registers the subscription with the
 * presenter's disposable container. Each outcome first checks that the view is still attached,
 * then dismisses loading and calls one view callback: success, unauthorized, or error text.
 */
package com.valrito.lite.settings.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.settings.view.ChangePasswordView

import io.reactivex.Scheduler

import java.io.IOException
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

/**
 * The schedulers are injected, so the caller decides which thread performs the request and which
 * one runs the result handlers.
 */
class ChangePasswordPresenter(var apiService: ApiService, var subscribeOn: Scheduler, var observeOn: Scheduler): BasePresenter<ChangePasswordView>() {

    /**
     * A view must be attached and disposable must be non-null before calling, since both are used
     * with !! right away. token and data are forwarded as given to apiService.changePassword.
     */
    fun changePassword(token:String, data:HashMap<String, Any>){

        view!!.showLoading()
        disposable!!.add(apiService.changePassword(token, data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({
                    // The callback can fire after the view has detached. This check skips all view
                    // calls in that case, which would otherwise fail on view!!.
                    if (isViewAttached()){
                        view!!.dismissLoading()
                        // status is required to be non-null. When it is false, the messages field
                        // is converted by getMessages and shown as the error.
                        if (it.status!!){
                            view!!.onSuccessChangePassword(it)
                        }else{
                            view!!.onErrorChangePassword(getMessages(it.messages))
                        }
                    }
                },{
                    // The error is logged unconditionally, even if the view is gone.
                    it.printStackTrace()

                    if (isViewAttached()){

                        view!!.dismissLoading()

                        var msg = ""
                        if (it is HttpException){

                            // For example, 401 goes to onUnAuthorize, 502 and 503 show the same
                            // fixed text, and 500 shows "Internal Server Error". Other codes, such
                            // as 422, take their message from the error body.
                            when (it.code()){
                                401 -> {
                                    view!!.onUnAuthorize()
                                }
                                503 -> {
                                    view!!.onErrorChangePassword("Sistem dalam perbaikan")
                                }
                                502 -> {
                                    view!!.onErrorChangePassword("Sistem dalam perbaikan")
                                }
                                500 -> {
                                    view!!.onErrorChangePassword("Internal Server Error")
                                }
                                else -> {
                                    // The ?. yields null when the exception carries no response.
                                    val errorBody = it.response()?.errorBody()

                                    try{
                                        // Expects a JSON object holding a "messages" array. For
                                        // example, a 400 with {"messages":["Wrong password"]}
                                        // leaves msg as "Wrong password".
                                        val messages = JSONObject(errorBody!!.string()).getJSONArray("messages")

                                        // A single entry is passed through. Two or more become
                                        // HTML bullets, e.g. ["X","Y"] gives "&#8226;
                                        // X<br/>&#8226; Y<br/>". An empty array yields "".
                                        if (messages.length() == 1){
                                            msg = messages.get(0).toString()
                                        }else{
                                            if (messages.length() > 0){
                                                for (i in 0 until messages.length()){
                                                    msg += "&#8226; ${messages.get(i)}<br/>"
                                                }
                                            }
                                        }

                                        view!!.onErrorChangePassword(msg)

                                    }catch (e: JSONException){
                                        // A body that is not JSON, or that lacks "messages", falls
                                        // back to the HTTP status message of the exception.
                                        view!!.onErrorChangePassword(it.message())
                                        e.printStackTrace()
                                    }catch (e: IOException){
                                        // An IOException while reading the body falls back to the
                                        // same status message.
                                        view!!.onErrorChangePassword(it.message())
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }else{
                            if (it is NoConnectionException){
                                // A connection failure shows its own localized message as-is.
                                view!!.onErrorChangePassword(it.localizedMessage!!)
                            }else{
                                // Any other exception shows its localized message, or "Unknown
                                // Error" when that message is null or empty.
                                if (it.localizedMessage == null || it.localizedMessage == ""){
                                    view!!.onErrorChangePassword("Unknown Error")
                                }else{
                                    view!!.onErrorChangePassword(it.localizedMessage!!)
                                }
                            }
                        }
                    }
                }))
    }


}
