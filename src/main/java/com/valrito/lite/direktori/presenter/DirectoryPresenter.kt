/*
 * Requests the employee directory through apiService and reports the outcome to the attached
 * DirectoryView. The request runs on the subscribeOn scheduler and both callbacks run on
 * observeOn. The subscription goes into the inherited disposable container, which must be non-null
 * when directoryEmployees is called. Every failure ends in onErrorDirectory with a text, except
 * HTTP 401, which calls onUnAuthorize.
 */
package com.valrito.lite.direktori.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.direktori.view.DirectoryView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import io.reactivex.Scheduler
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

class DirectoryPresenter(var apiService: ApiService, var subscribeOn: Scheduler, var observeOn: Scheduler) : BasePresenter<DirectoryView>() {
    /**
     * token and data are passed to getDirectory unchanged. Unlike the filter presenter's methods,
     * this one never calls showLoading, yet both outcomes call dismissLoading.
     */
    fun directoryEmployees(token:String, data:HashMap<String, Any>){
        this.disposable!!.add(apiService.getDirectory(token, data).subscribeOn(subscribeOn).observeOn(observeOn)
            .subscribe({
                directory ->
                if (isViewAttached()){
                    this.view!!.dismissLoading()
                    // status!! throws if the server leaves status null. A false status is a
                    // handled failure: its messages pass through the inherited getMessages before
                    // reaching the view.
                    if (directory.status!!){
                        this.view!!.onSuccessDirectory(directory)
                    }else{
                        this.view!!.onErrorDirectory(getMessages(directory.messages))
                    }
                }
            },{
                error ->
                error.printStackTrace()
                if (isViewAttached()){
                    this.view!!.dismissLoading()
                    if (error is HttpException) {
                        var statusCode: Int = error.code()
                        // 502 and 503 share one fixed text, 500 gets its own, and 401 goes to
                        // onUnAuthorize; every other code reads the server's error body.
                        when (statusCode) {
                            503 -> {
                                this.view!!.onErrorDirectory("Sistem dalam perbaikan")
                            }
                            401 -> {
                                this.view!!.onUnAuthorize()
                            }
                            500 -> {
                                this.view!!.onErrorDirectory("Internal Server Error")
                            }
                            502 -> {
                                this.view!!.onErrorDirectory("Sistem dalam perbaikan")
                            }
                            else -> {
                                try {
                                    // A 400 with body {"messages":["Invalid"]} shows "Invalid". A
                                    // body that is not JSON or lacks the messages array throws
                                    // JSONException, and a failed read throws IOException; both
                                    // fall back to the HTTP reason phrase from error.message().
                                    val jsonObject = JSONObject(error.response().errorBody()!!.string())
                                    val array = jsonObject.getJSONArray("messages")
                                    var message = ""
                                    // A single message is shown as is. Otherwise each becomes a
                                    // bullet line: ["A","B"] gives "&#8226; A<br/>&#8226; B<br/>".
                                    // An empty array gives "".
                                    if (array.length() == 1) {
                                        for (x in 0..array.length() - 1) {
                                            message = "${array.get(x)}"
                                        }
                                    } else {
                                        for (x in 0..array.length() - 1) {
                                            message += "&#8226; ${array.get(x)}<br/>"
                                        }
                                    }
                                    this.view!!.onErrorDirectory(message)
                                } catch (e: JSONException) {
                                    this.view!!.onErrorDirectory("${error.message()}")
                                    e.printStackTrace()
                                } catch (e: IOException) {
                                    this.view!!.onErrorDirectory("${error.message()}")
                                    e.printStackTrace()
                                }
                            }
                        }
                    }else if (error is NoConnectionException){
                        this.view!!.onErrorDirectory (error.localizedMessage!!)
                    } else {
                        // A null or empty message becomes the fixed "Unknown Error", so the view
                        // never gets a blank text.
                        if (error.localizedMessage == null || error.localizedMessage == ""){
                            this.view!!.onErrorDirectory("Unknown Error")
                        }else{
                            this.view!!.onErrorDirectory(error.localizedMessage!!)
                        }
                    }
                }
            }))
    }
}
