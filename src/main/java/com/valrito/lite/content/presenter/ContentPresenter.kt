/*
 * Loads content for a ContentView from a copied request map. getContent shows loading, subscribes
 * to apiService.getContent on subscribeOn, observes on observeOn and adds the subscription to the
 * inherited disposable. While isViewAttached, both handlers dismiss loading and then pick one
 * callback: onSuccessContent for a true status, onUnAuthorize for HTTP 401, and onErrorContent for
 * every other outcome. Its HTTP error handling matches the detail presenter, including the HTML
 * bullet formatting of several messages.
 */
package com.valrito.lite.content.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.content.view.ContentView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import io.reactivex.Scheduler
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException
import java.util.HashMap

class ContentPresenter(var apiService: ApiService,
                               var subscribeOn: Scheduler,
                               var observeOn: Scheduler): BasePresenter<ContentView>(){
    /**
     * The map is copied into a HashMap, so the request uses the entries present at this call.
     */
    fun getContent(token: String, data: Map<String, Any>){
        // Loading is shown before the request. The view must be set, since view!! throws
        // otherwise.
        view!!.showLoading()
        disposable!!.add(
            apiService.getContent(token, HashMap(data))
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({
                    content ->
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        // status!! requires a status in every body. A false status routes
                        // content.messages through getMessages.
                        if (content.status!!){ // If Success Get Content
                            view!!.onSuccessContent(content)
                        } else { // If Failed Get Content
                            var error = getMessages(content.messages)
                            view!!.onErrorContent(error)
                        }
                    }
                }, {
                    // Logged before the attach check, so errors are printed even with no view
                    // attached.
                    it.printStackTrace()
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        if (it is HttpException) {
                            val response = it.response()
                            // 401 comes first and is the only code that leads to onUnAuthorize. No
                            // body is read for it.
                            if (it.code() == 401) { // Unauthorize
                                view!!.onUnAuthorize()
                            } else {
                                when (it.code()) {
                                    // 502 and 503 show the same fixed text, and the body is not
                                    // read.
                                    503, 502 -> view!!.onErrorContent(
                                        "Sistem dalam perbaikan"
                                    ) // Service Unavailable
                                    500 -> view!!.onErrorContent("Internal Server Error") // Internal Server Error
                                    else -> { // Any Error
                                        try {
                                            // The remaining codes parse the error body. A body
                                            // without a messages array throws JSONException, and a
                                            // read failure throws IOException. Both fall back to
                                            // the HTTP status message.
                                            val json = response!!.errorBody()!!.string()
                                            val jsonRoot = JSONObject(json)
                                            val messages = jsonRoot.getJSONArray("messages")
                                            var showMessage = ""
                                            // A single message is shown plain. Several are built
                                            // into HTML bullets, e.g. ["a","b"] gives "&#8226;
                                            // a<br/>&#8226; b<br/>". This differs from the
                                            // category screen's space-joined text.
                                            if (messages.length() == 1) showMessage = messages.get(0).toString()
                                            else for (msg in 0 until messages.length()) showMessage =  "$showMessage&#8226; ${messages.get(msg)}<br/>"
                                            view!!.onErrorContent(showMessage)
                                        }catch (e: JSONException){
                                            view!!.onErrorContent(it.message())
                                            e.printStackTrace()
                                        }catch (e: IOException) {
                                            view!!.onErrorContent(it.message())
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }
                        } else if (it is NoConnectionException){ // No Internet
                            // The connection error's message is passed on, and localizedMessage!!
                            // assumes it is not null.
                            view!!.onErrorContent(it.localizedMessage!!)
                        } else if (it.localizedMessage == null || it.localizedMessage == ""){
                            // An empty or missing message is replaced by a fixed text, so this
                            // branch never passes an empty string to onErrorContent.
                            view!!.onErrorContent("Unknown Error")
                        }else{
                            view!!.onErrorContent(it.localizedMessage!!)
                        }
                    }
                })

        )
    }
}
