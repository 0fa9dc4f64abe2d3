/*
 * Loads notifications for the attached view by calling the timeline endpoint, with subscription on
 * subscribeOn and results delivered on observeOn. Loading is shown before the request, and both
 * outcomes dismiss it, but only if the view is still attached when the result arrives. A response
 * with status true goes to onSuccessGetNotification. A false status, or a failure, becomes one
 * error string for onErrorGetNotification, and HTTP 401 goes to onUnAuthorize instead. The
 * subscription is added to the composite returned by getDisposable().
 */
package com.valrito.lite.notifikasi.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.notifikasi.view.NotificationView
import io.reactivex.Scheduler
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException

class NotificationPresenter(var apiService: ApiService, var subscribeOn: Scheduler, var observeOn: Scheduler
) : BasePresenter<NotificationView>() {

    /**
     * A view must be attached before calling, because getView() is force-unwrapped before the
     * request starts; data is copied into a new HashMap for the call.
     */
    fun getNotification(token: String, data: Map<String, Any>) {

        getView()!!.showLoading()

        getDisposable()!!.add(
            apiService.getTimeline(token, HashMap(data))
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({

                    // The view may have detached while the request was running, so in that case
                    // the result is dropped without any callback.
                    if (isViewAttached()) {

                        getView()!!.dismissLoading()

                        // Only a status of true counts as success; false takes the message path
                        // below.
                        if (it.status!!)
                            getView()!!.onSuccessGetNotification(it)
                        else {

                            val messageError = it.messages!!

                            // A single message is passed unchanged; otherwise each message gets a
                            // trailing space, so ["a","b"] gives "a b " and an empty list gives
                            // "".
                            getView()!!.onErrorGetNotification(
                                if (messageError.size == 1) messageError[0]
                                else {
                                    var error = ""
                                    for (errorMsg in messageError) error += "$errorMsg "
                                    error
                                }
                            )
                        }
                    }

                }, { error ->

                    if (isViewAttached()) {

                        getView()!!.dismissLoading()

                        // HTTP failures are split by status code; every other throwable falls to
                        // the branches further down.
                        if (error is HttpException) {
                            when (error.code()) {

                                // An unauthorized token goes to its own callback, not to
                                // onErrorGetNotification.
                                401 -> getView()!!.onUnAuthorize()
                                500 -> getView()!!.onErrorGetNotification("Internal Server Error")
                                // 502 and 503 show the same maintenance text.
                                502 -> getView()!!.onErrorGetNotification("Sistem dalam perbaikan")
                                503 -> getView()!!.onErrorGetNotification("Sistem dalam perbaikan")

                                else -> {

                                    var errorMessage = ""
                                    // For any other code, the server's JSON error body is parsed
                                    // and its "messages" array is shown.
                                    val errorBody = error.response()!!.errorBody()

                                    try {

                                        // A body that is not JSON or has no "messages" array
                                        // throws JSONException, and a failed read throws
                                        // IOException; both fall back to the HTTP status message.
                                        val errorMsg = JSONObject(errorBody!!.string())
                                        val errorMsgArray: JSONArray = errorMsg.getJSONArray("messages")
                                        errorMessage = ""
                                        // join every message from the error body, each followed by a space
                                        run { var i = 0; val len = errorMsgArray.length(); if (len > 0) do { errorMessage += "${errorMsgArray[i]} "} while (++i < len) }

                                        // An empty "messages" array yields an empty string here.
                                        getView()!!.onErrorGetNotification(errorMessage)

                                    } catch (e: JSONException) {
                                        getView()!!.onErrorGetNotification(error.message()!!)
                                        e.printStackTrace()
                                    } catch (e: IOException) {
                                        getView()!!.onErrorGetNotification(error.message()!!)
                                        e.printStackTrace()
                                    }
                                }
                            }
                        } else if (error is NoConnectionException) {
                            // The connection exception's own localized message is shown as it is.
                            getView()!!.onErrorGetNotification(error.localizedMessage!!)
                        } else {
                            // A failure whose message is null or empty is reported as "Unknown
                            // Error".
                            if (error.localizedMessage == null ||
                                error.localizedMessage == ""
                            )
                                getView()!!.onErrorGetNotification("Unknown Error")
                            else
                                getView()!!.onErrorGetNotification(error.localizedMessage!!)
                        }
                    }
                })
        )
    }
}
