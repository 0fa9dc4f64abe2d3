/*
 * Uploads one multipart file part through the API, subscribing on subscribeOn and delivering
 * results on observeOn, and reports the outcome to the attached UploadFileView. A response whose
 * status is true goes to onSuccessUploadFile, and a false status turns the server messages into
 * one error string. Failures are mapped by type: HTTP 401 goes to onUnAuthorize, 500, 502 and 503
 * get fixed texts, and other HTTP codes read a "messages" array from the error body. A view must
 * be attached before calling, because showLoading runs unconditionally, and both callbacks do
 * nothing once the view is detached.
 */
package com.valrito.lite.profile.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.profile.view.UploadFileView
import io.reactivex.Scheduler
import okhttp3.MultipartBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException

class UploadFilePresenter(
    var apiService: ApiService,
    var subscribeOn: Scheduler,
    var observeOn: Scheduler
) : BasePresenter<UploadFileView>() {

    fun uploadFile(token: String, data: MultipartBody.Part) {
        view!!.showLoading()
        // The subscription joins the inherited disposable container, so whatever clears that
        // container also cancels this upload.
        disposable!!.add(
            apiService.uploadFile(token, data).subscribeOn(subscribeOn).observeOn(observeOn)
                .subscribe({
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        // Success is decided by the body's status flag, not by the HTTP code
                        // alone, so a 2xx reply can still be reported as an error.
                        if (it.status!!) {
                            view!!.onSuccessUploadFile(it)
                        } else {
                            var errormessages = ""
                            // A single message is passed as is, and several are joined with a
                            // trailing space each, so ["a","b"] gives "a b " and an empty list
                            // gives "".
                            if (it.messages!!.size == 1) {
                                errormessages = it.messages!![0]!!
                            } else {
                                it.messages!!.forEach { data ->
                                    errormessages += "$data "
                                }
                            }
                            view!!.onErrorUploadFile(errormessages)
                        }
                    }
                }, {
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        var kode_error = ""
                        if (it is HttpException) {
                            when (it.code()) {
                                500 -> {
                                    view!!.onErrorUploadFile("Internal Server Error")

                                }
                                401 -> view!!.onUnAuthorize()

                                502 -> {
                                    view!!.onErrorUploadFile("Sistem dalam perbaikan")
                                }
                                503 -> {
                                    view!!.onErrorUploadFile("Sistem dalam perbaikan")
                                }
                                else -> {
                                    // Other HTTP codes expect a JSON error body with a "messages"
                                    // array, and each entry is appended with a trailing space, so
                                    // ["x"] gives "x ".
                                    val koderesult_js_data = it.response().errorBody()
                                    try {
                                        val jsonObjRoot =
                                            JSONObject(koderesult_js_data!!.string())
                                        val js_data = jsonObjRoot.getJSONArray("messages")
                                        var length = js_data.length()
                                        // The do-while runs at least once, so this check keeps an
                                        // empty array from reading index 0; an empty array sends
                                        // "".
                                        if (length > 0) {
                                            var i = 0

                                            do {
                                                kode_error += js_data.get(i).toString() + " "
                                                i++
                                            } while (i < length)
                                        }
                                        view!!.onErrorUploadFile(kode_error)
                                    } catch (e: JSONException) {
                                        view!!.onErrorUploadFile(it.message())
                                        e.printStackTrace()
                                    } catch (e: IOException) {
                                        view!!.onErrorUploadFile(it.message())
                                        e.printStackTrace()
                                    }
                                }
                            }

                        } else if (it is NoConnectionException) {
                            view!!.onErrorUploadFile(it.localizedMessage!!)
                        } else if (it.localizedMessage == null || it.localizedMessage == "") {
                            view!!.onErrorUploadFile("Unknown Error")
                        } else {
                            view!!.onErrorUploadFile(it.localizedMessage!!)
                        }
                    }
                })
        )
    }

}
