/*
 * Fetches one content item's detail for a ContentDetailView. getDetail copies the request map,
 * calls apiService.getContentDetail on the subscribeOn scheduler, observes on observeOn and keeps
 * the subscription in the inherited disposable. Each handler acts only while isViewAttached and
 * dismisses loading first. It then calls onSuccessContentDetail, onErrorContentDetail or, for HTTP
 * 401, onUnAuthorize. Error text for a false status comes from getMessages, while HTTP error
 * bodies are parsed here.
 */
package com.valrito.lite.content.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.content.view.ContentDetailView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import io.reactivex.Scheduler
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException
import java.util.HashMap

class ContentDetailPresenter(var apiService: ApiService,
                               var subscribeOn: Scheduler,
                               var observeOn: Scheduler): BasePresenter<ContentDetailView>() {
    /**
     * data is copied into a new HashMap before the call, so changes the caller makes to its map
     * afterwards are not sent.
     */
    fun getDetail(token: String, data: Map<String, Any>) {
        // Loading is shown before subscribing, and view!! throws when no view is set.
        view!!.showLoading()
        disposable!!.add(
            apiService.getContentDetail(token, HashMap(data))
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({
                               detail ->
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        // status!! requires the detail response to carry a status. A false one
                        // sends detail.messages through getMessages to the error callback.
                        if (detail.status!!) view!!.onSuccessContentDetail(detail)
                        else view!!.onErrorContentDetail(getMessages(detail.messages))
                    }
                }, {
                    // Printed before checking the view, so failures are logged even after the view
                    // is gone.
                    it.printStackTrace()
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        if (it is HttpException) {
                            val response = it.response()
                            // 401 is handled first and is the only case that calls onUnAuthorize
                            // rather than onErrorContentDetail.
                            if (it.code() == 401){ // Unauthorize
                                view!!.onUnAuthorize()
                            }else{
                                when(it.code()){
                                    // Both gateway codes share one fixed text and skip the error
                                    // body entirely.
                                    503, 502 -> view!!.onErrorContentDetail("Sistem dalam perbaikan") // Service Unavailable
                                    500 -> view!!.onErrorContentDetail("Internal Server Error") // Internal Server Error
                                    else -> { // Any Error
                                        try {
                                            // Other codes read the body and need it to be a JSON
                                            // object holding a messages array. Otherwise the
                                            // catches below fall back to the HTTP status message.
                                            val json = response!!.errorBody()!!.string()
                                            val jsonRoot = JSONObject(json)
                                            val messages = jsonRoot.getJSONArray("messages")
                                            var showMessage = ""
                                            // One message is shown plain. Several become HTML
                                            // bullet lines, e.g. ["a","b"] gives "&#8226;
                                            // a<br/>&#8226; b<br/>", so the text is meant for an
                                            // HTML-aware display.
                                            if (messages.length() == 1) showMessage = messages.get(0).toString()
                                            else for (msg in 0 until messages.length()) showMessage =  "$showMessage&#8226; ${messages.get(msg)}<br/>"
                                            view!!.onErrorContentDetail(showMessage)
                                        }catch (e: JSONException){
                                            view!!.onErrorContentDetail(it.message())
                                            e.printStackTrace()
                                        }catch (e: IOException) {
                                            view!!.onErrorContentDetail(it.message())
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }
                        } else if (it is NoConnectionException){ // No Internet
                            // The no-connection throwable's own message is shown, and
                            // localizedMessage!! requires one to be set.
                            view!!.onErrorContentDetail(it.localizedMessage!!)
                        } else if (it.localizedMessage == null || it.localizedMessage == ""){
                            // A null or empty message falls back to a fixed text, so this branch
                            // never passes an empty string.
                            view!!.onErrorContentDetail("Unknown Error")
                        }else{
                            view!!.onErrorContentDetail(it.localizedMessage!!)
                        }
                    }
                })
        )
    }
}
