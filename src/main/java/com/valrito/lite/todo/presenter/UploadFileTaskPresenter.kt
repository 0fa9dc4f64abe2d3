/*
 * Uploads one multipart file part through the API and reports the result to an attached
 * UploadFileTaskView. uploadFileTask shows loading and registers its subscription in the shared
 * disposable container. Every outcome that reaches an attached view dismisses loading before
 * calling a success or error callback. Failures are reduced to one error string taken from the
 * response messages, the HTTP status or the exception text.
 */
package com.valrito.lite.todo.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.todo.view.UploadFileTaskView
import io.reactivex.Scheduler
import java.io.IOException
import okhttp3.MultipartBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

class UploadFileTaskPresenter(var apiService: ApiService,
                              var subscribeOn: Scheduler,
                              var observeOn: Scheduler) : BasePresenter<UploadFileTaskView>() {
    /**
     * The part is sent as given; the view and the disposable container must already be set, since
     * both are dereferenced with !! before subscribing.
     */
    fun uploadFileTask(token: String, data: MultipartBody.Part) {
        view!!.showLoading()
        disposable!!.add(apiService.uploadFileTask(token, data).subscribeOn(subscribeOn).observeOn(observeOn).subscribe({ response ->
            if (isViewAttached) {
                view!!.dismissLoading()
                // status must be non-null; true sends the whole response to the success callback.
                if (response.status!!) {
                    view!!.onSuccessUploadFileTask(response)
                } else {
                    // One message is used verbatim; several are joined with a space after each, so
                    // messages a, b and c give "a b c ".
                    var error = if (response.messages!!.size == 1) {
                        response.messages!![0]!!
                    } else {
                        var error = ""
                        for (msg in response.messages!!) {
                            error += msg + " "
                        }
                        error
                    }
                    view!!.onErrorUploadFileTask(error)
                }
            }
        }) { throwable ->
            if (isViewAttached) {
                view!!.dismissLoading()
                if (throwable is HttpException) {
                    when (throwable.code()) {
                        // 401 goes to onUnAuthorize instead of the error callback, so an
                        // unauthorized response is handled apart from ordinary errors.
                        401 -> view!!.onUnAuthorize()
                        500 -> view!!.onErrorUploadFileTask("Internal Server Error")
                        502 -> view!!.onErrorUploadFileTask("Sistem dalam perbaikan")
                        503 -> view!!.onErrorUploadFileTask("Sistem dalam perbaikan")
                        else -> {
                            // Reading the body with string() can throw an IOException; that case,
                            // like a JSONException from parsing, falls back to the HTTP status
                            // message.
                            val responseBody = throwable.response().errorBody()
                            try {
                                val err = responseBody!!.string()
                                val jError = JSONObject(err)
                                val jMsg = jError.getJSONArray("messages")
                                var error = ""
                                val len = jMsg.length()
                                // With an empty messages array the loop is skipped and an empty
                                // string reaches the view.
                                if (len > 0) {
                                    for (i in 0 until len) {
                                        error += jMsg.get(i).toString() + " "
                                    }
                                }
                                view!!.onErrorUploadFileTask(error)
                            } catch (e: JSONException) {
                                view!!.onErrorUploadFileTask(throwable.message())
                                e.printStackTrace()
                            } catch (e: IOException) {
                                view!!.onErrorUploadFileTask(throwable.message())
                                e.printStackTrace()
                            }
                        }
                    }
                } else {
                    // A NoConnectionException shows its own localized message as is; other
                    // exceptions with no text get "Unknown Error".
                    if (throwable is NoConnectionException) {
                        view!!.onErrorUploadFileTask(throwable.localizedMessage!!)
                    } else if (throwable.localizedMessage == null || throwable.localizedMessage == ""){
                        view!!.onErrorUploadFileTask("Unknown Error")
                    } else {
                        view!!.onErrorUploadFileTask(throwable.localizedMessage!!)
                    }
                }
            }
        })
    }
}
