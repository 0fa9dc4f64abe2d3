/*
 * Sends a prepare-upload request built from a token and a data map, then reports the outcome to
 * the attached PrepareUploadView. The request runs on the subscribeOn scheduler and its result is
 * delivered on observeOn. The subscription goes into the disposable container inherited from
 * BasePresenter. The view's loading dialog is shown before the call and dismissed in either
 * callback, but only while a view is still attached. Success responses with a false status, HTTP
 * errors and other failures are all reduced to one error string for onErrorGetPrepareUpload,
 * except HTTP 401, which goes to onUnAuthorize.
 */
package com.valrito.lite.global.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.global.view.PrepareUploadView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import io.reactivex.Scheduler
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException

class PrepareUploadPresenter(
    var apiService: ApiService,
    var subscribeOn: Scheduler,
    var observeOn: Scheduler
) : BasePresenter<PrepareUploadView>() {

    /**
     * Callers must attach a view first, since both view and disposable are dereferenced with !!
     * before any network work starts.
     */
    fun getPrepareUpload(token: String, data: HashMap<String, Any>) {
        view!!.showLoadingDialog()
        disposable!!.add(
            apiService.getPrepareUpload(token, data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({
                    // If the view detached while the request was running, the result is dropped
                    // and no callback or dialog dismissal happens.
                    if (isViewAttached()) {
                        view!!.dismissLoadingDialog()
                        if (it.status!!) {
                            view!!.onSuccessGetPrepareUpload(it)
                        } else {
                            // A single message is passed as-is. Otherwise each message gets a
                            // trailing space, so ["a","b"] becomes "a b " and an empty list
                            // becomes "".
                            val errorMessage: String = if (it.messages!!
                                    .size == 1
                            ) {
                                it.messages!![0]
                            } else {
                                var errorMessage = ""
                                for (message in it.messages!!) {
                                    errorMessage = "$errorMessage$message "
                                }
                                errorMessage
                            }
                            view!!.onErrorGetPrepareUpload(errorMessage)
                        }
                    }
                }, { throwable ->
                    throwable.printStackTrace()
                    if (isViewAttached()) {
                        view!!.dismissLoadingDialog()
                        if (throwable is HttpException) {
                            // 502 and 503 produce the same fixed text; 500 gets its own.
                            when (throwable.code()) {
                                401 -> {
                                    view!!.onUnAuthorize()
                                }
                                503 -> {
                                    view!!.onErrorGetPrepareUpload("Sistem dalam perbaikan")
                                }
                                502 -> {
                                    view!!.onErrorGetPrepareUpload("Sistem dalam perbaikan")
                                }
                                500 -> {
                                    view!!.onErrorGetPrepareUpload("Internal Server Error")
                                }
                                else -> {
                                    // For any other status, the error body is read as JSON whose
                                    // "messages" array supplies the text.
                                    var errorMessage = ""
                                    val response = throwable.response()?.errorBody()
                                    try {
                                        val responseBody = response!!.string()
                                        val jObjError = JSONObject(responseBody)
                                        val osArray = jObjError.getJSONArray("messages")
                                        // This joins messages the same way as the status-false
                                        // branch: one message stays plain, ["a","b"] gives "a b ",
                                        // and an empty array sends "".
                                        if (osArray.length() == 1) {
                                            errorMessage = osArray.get(0).toString()
                                        } else {
                                            var x = 0
                                            val y = osArray.length()
                                            if (y > 0) {
                                                do {
                                                    errorMessage =
                                                        errorMessage + osArray.get(x) + " "
                                                    x++
                                                } while (x < y)
                                            }
                                        }
                                        view!!.onErrorGetPrepareUpload(errorMessage)
                                    } catch (exception: JSONException) {
                                        view!!.onErrorGetPrepareUpload(throwable.message())
                                        exception.printStackTrace()
                                    } catch (exception: IOException) {
                                        view!!.onErrorGetPrepareUpload(throwable.message())
                                        exception.printStackTrace()
                                    }
                                }
                            }
                        } else if (throwable is NoConnectionException) {
                            view!!.onErrorGetPrepareUpload(throwable.localizedMessage!!)
                        } else if (throwable.localizedMessage == null || throwable.localizedMessage == "") {
                            view!!.onErrorGetPrepareUpload("Unknown Error")
                        } else {
                            view!!.onErrorGetPrepareUpload(throwable.localizedMessage!!)
                        }
                    }

                })
        )
    }


}
