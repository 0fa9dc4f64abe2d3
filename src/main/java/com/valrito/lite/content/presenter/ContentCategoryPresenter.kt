/*
 * Requests content categories and reports the outcome to a ContentCategoryView. contentCategory
 * shows loading, runs apiService.contentCategory on the subscribeOn scheduler, receives results on
 * observeOn, and adds the subscription to the inherited disposable. Both handlers do nothing
 * unless isViewAttached; otherwise they dismiss loading before calling one view callback. A false
 * status, any HTTP error other than 401, a missing connection or any other throwable ends in
 * onErrorContentCategory, while HTTP 401 calls onUnAuthorize instead.
 */
package com.valrito.lite.content.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.content.view.ContentCategoryView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import io.reactivex.Scheduler
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException

class ContentCategoryPresenter(var apiService: ApiService,
                               var subscribeOn: Scheduler,
                               var observeOn: Scheduler): BasePresenter<ContentCategoryView>(){
    fun contentCategory(token: String){
        // Loading is shown before the subscription starts, and view!! throws if no view is set
        // yet.
        view!!.showLoading()
        disposable!!.add(
            apiService.contentCategory(token)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({
                    category ->
                    if (isViewAttached){
                        view!!.dismissLoading()
                        if (category.status!!){ // Success
                            view!!.onSuccessContentCategory(category)
                        }else{
                            var error = ""
                            // One message is used as is. Several are joined, each followed by a
                            // space, e.g. ["a","b"] gives "a b ". An empty list yields an empty
                            // error.
                            if (category.messages!!.size == 1) error = category.messages!![0]!! else for(message in category.messages!!) error +=  "$message "
                            view!!.onErrorContentCategory(error)
                        }
                    }
                },{
                    // The trace is printed before the attach check, so it is logged even when no
                    // view is left to show it.
                    it.printStackTrace()
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        if (it is HttpException) {
                            val response = it.response()
                            // 401 is tested before the other codes, so it never reaches the body
                            // parsing below.
                            if (it.code() == 401){ // Unauthorize
                                view!!.onUnAuthorize()
                            }else{
                                when(it.code()){
                                    503, 502 -> view!!.onErrorContentCategory("Sistem dalam perbaikan") // Service Unavailable
                                    500 -> view!!.onErrorContentCategory("Internal Server Error") // Internal Server Error
                                    else -> { // Any Error
                                        try {
                                            val json = response!!.errorBody()!!.string()
                                            val jsonRoot = JSONObject(json)
                                            val messages = jsonRoot.getJSONArray("messages")
                                            var error = ""
                                            // Here even a single message gets a trailing space,
                                            // e.g. ["x"] gives "x ", unlike the single-message
                                            // case on the success path.
                                            for (msg in 0 until messages.length()) error +=  "${messages.get(msg)} "
                                            view!!.onErrorContentCategory(error)
                                        }catch (e: JSONException){
                                            // If the body is not a JSON object with a messages
                                            // array, the HTTP status message is shown instead.
                                            view!!.onErrorContentCategory(it.message())
                                            e.printStackTrace()
                                        }catch (e: IOException) {
                                            view!!.onErrorContentCategory(it.message())
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }
                        } else if (it is NoConnectionException){ // No Internet
                            view!!.onErrorContentCategory(it.localizedMessage!!)
                        } else if (it.localizedMessage == null || it.localizedMessage == ""){
                            view!!.onErrorContentCategory("Unknown Error")
                        }else{
                            view!!.onErrorContentCategory(it.localizedMessage!!)
                        }
                    }
                })
        )
    }
}
