/*
 * Loads help content from the API service and hands it to the attached HelpView. getHelp shows a
 * loading indicator, runs the request on the injected subscribeOn scheduler, receives results on
 * observeOn and adds the subscription to the presenter's disposable container. On success or
 * failure the view's attachment is checked first, loading is dismissed, and then one callback
 * reports the help data, an unauthorized state or an error message.
 */
package com.valrito.lite.settings.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.settings.view.HelpView

import io.reactivex.Scheduler

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

/**
 * The injected schedulers let the caller pick the thread for the request and the thread for the
 * view callbacks.
 */
class HelpPresenter(var apiService: ApiService, var subscribeOn: Scheduler, var observeOn: Scheduler): BasePresenter<HelpView>() {

    /**
     * Requires an attached view and a non-null disposable at call time, because both are
     * dereferenced with !! immediately. Only the token is sent and no request data.
     */
    fun getHelp(token:String){

        view!!.showLoading()
        disposable!!.add(apiService.getHelp(token)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({
                    // The result may arrive after the view detached. Without this guard, view!!
                    // would throw.
                    if (isViewAttached()){
                        view!!.dismissLoading()
                        // status must be non-null. When it is false, the response messages are
                        // converted by getMessages into the error text.
                        if (it.status!!){
                            view!!.onSuccessGetHelp(it)
                        }else{
                            view!!.onErrorGetHelp(getMessages(it.messages))
                        }
                    }
                },{
                    // Errors are printed before the attach check, so they are logged even without
                    // a view.
                    it.printStackTrace()

                    if (isViewAttached()){

                        view!!.dismissLoading()

                        var msg = ""
                        if (it is HttpException){

                            // For example, 401 triggers onUnAuthorize, 502 and 503 share a fixed
                            // text, and 500 has its own. Any other code, such as 404, is read from
                            // the error body.
                            when (it.code()){
                                401 -> {
                                    view!!.onUnAuthorize()
                                }
                                503 -> {
                                    view!!.onErrorGetHelp("Sistem dalam perbaikan")
                                }
                                502 -> {
                                    view!!.onErrorGetHelp("Sistem dalam perbaikan")
                                }
                                500 -> {
                                    view!!.onErrorGetHelp("Internal Server Error")
                                }
                                else -> {
                                    // This is null when the exception has no response attached.
                                    val errorBody = it.response()?.errorBody()

                                    try{
                                        // The body has to be a JSON object with a "messages"
                                        // array. For example, {"messages":["Not found"]} gives msg
                                        // "Not found".
                                        val messages = JSONObject(errorBody!!.string()).getJSONArray("messages")

                                        // One entry is shown as-is. More become an HTML list, e.g.
                                        // ["P","Q"] gives "&#8226; P<br/>&#8226; Q<br/>". An empty
                                        // array gives "".
                                        if (messages.length() == 1){
                                            msg = messages.get(0).toString()
                                        }else{
                                            if (messages.length() > 0){
                                                for (i in 0 until messages.length()){
                                                    msg += "&#8226; ${messages.get(i)}<br/>"
                                                }
                                            }
                                        }

                                        view!!.onErrorGetHelp(msg)

                                    }catch (e: JSONException){
                                        // A non-JSON body, or one without "messages", shows the
                                        // HTTP status message instead.
                                        view!!.onErrorGetHelp(it.message())
                                        e.printStackTrace()
                                    }catch (e: IOException){
                                        // A failure while reading the body stream uses the same
                                        // fallback.
                                        view!!.onErrorGetHelp(it.message())
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }else{
                            if (it is NoConnectionException){
                                // A connection failure shows its own message unchanged.
                                view!!.onErrorGetHelp(it.localizedMessage!!)
                            }else{
                                // Any other exception shows its localized message, or "Unknown
                                // Error" when that message is null or empty.
                                if (it.localizedMessage == null || it.localizedMessage == ""){
                                    view!!.onErrorGetHelp("Unknown Error")
                                }else{
                                    view!!.onErrorGetHelp(it.localizedMessage!!)
                                }
                            }
                        }
                    }
                }))
    }


}
