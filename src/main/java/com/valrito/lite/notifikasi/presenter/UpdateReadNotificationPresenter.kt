/*
 * Marks notifications as read by calling the update endpoint for the attached view, with
 * subscription on subscribeOn and results delivered on observeOn. A loading dialog is shown before
 * the request and dismissed on either outcome, but only if the view is still attached when the
 * result arrives. A true status goes to onSuccessUpdateNotification. A false status, or a failure,
 * becomes one error string for onErrorUpdateNotification, and HTTP 401 goes to onUnAuthorize. The
 * subscription is added to the composite returned by getDisposable().
 */
package com.valrito.lite.notifikasi.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.notifikasi.view.UpdateReadNotificationView
import io.reactivex.Scheduler
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException

class UpdateReadNotificationPresenter(
    var apiService: ApiService,
    var subscribeOn: Scheduler,
    var observeOn: Scheduler
) : BasePresenter<UpdateReadNotificationView>() {

    /**
     * A view must be attached before calling, because getView() is force-unwrapped before the
     * request; data is copied into a new HashMap for the call.
     */
    fun updateNotification(token: String, data: Map<String, Any>) {

        getView()!!.showLoadingDialog()
        getDisposable()!!.add(
            apiService.updateNotification(token, HashMap(data))
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({

                    // If the view detached during the request, the result is dropped and the
                    // dialog is not dismissed through it.
                    if (isViewAttached()) {

                        getView()!!.dismissLoadingDialog()

                        // Only a status of true means the update succeeded; false reports the
                        // server's messages.
                        if (it.status!!)
                            getView()!!.onSuccessUpdateNotification(it)
                        else {
                            val messageError = it.messages!!

                            // One message is passed as is; several are each followed by a space,
                            // so ["x","y"] gives "x y ", and no messages gives "".
                            getView()!!.onErrorUpdateNotification(
                                if (messageError.size == 1) messageError[0]
                                else {
                                    var error = ""
                                    for (errorMsg in messageError) error += "$errorMsg "
                                    error
                                }
                            )
                        }
                    }

                }, {
                    // The stack trace is printed for every failure, even when no view is attached
                    // any more.
                    it.printStackTrace()

                    if (isViewAttached()) {

                        getView()!!.dismissLoadingDialog()

                        // HTTP errors are routed by status code; other throwables are handled
                        // below.
                        if (it is HttpException) {
                            when (it.code()) {

                                // An unauthorized token bypasses the error callback and goes to
                                // onUnAuthorize.
                                401 -> getView()!!.onUnAuthorize()
                                500 -> getView()!!.onErrorUpdateNotification("Internal Server Error")
                                // 502 and 503 both report the same maintenance message.
                                502 -> getView()!!.onErrorUpdateNotification("Sistem dalam perbaikan")
                                503 -> getView()!!.onErrorUpdateNotification("Sistem dalam perbaikan")

                                else -> {

                                    var errorMessage = ""
                                    // Other codes show the "messages" array from the server's JSON
                                    // error body.
                                    val errorBody = it.response()!!.errorBody()

                                    try {

                                        // If the body is not valid JSON or lacks "messages",
                                        // JSONException is thrown, and a failed read throws
                                        // IOException; either one falls back to the HTTP status
                                        // message.
                                        val errorMsg = JSONObject(errorBody!!.string())
                                        val errorMsgArray: JSONArray = errorMsg.getJSONArray("messages")
                                        errorMessage = ""
                                        // join every message from the error body, each followed by a space
                                        run { var i = 0; val len = errorMsgArray.length(); if (len > 0) do { errorMessage += "${errorMsgArray[i]} "} while (++i < len) }

                                        // With an empty "messages" array, the string passed here
                                        // is empty.
                                        getView()!!.onErrorUpdateNotification(errorMessage)

                                    } catch (e: JSONException) {
                                        getView()!!.onErrorUpdateNotification(it.message()!!)
                                        e.printStackTrace()

                                    } catch (e: IOException) {
                                        getView()!!.onErrorUpdateNotification(it.message()!!)
                                        e.printStackTrace()
                                    }
                                }
                            }
                        } else if (it is NoConnectionException) {
                            // The connection exception's localized message is shown unchanged.
                            getView()!!.onErrorUpdateNotification(it.localizedMessage!!)
                        } else {
                            // Any other failure with a null or empty message is reported as
                            // "Unknown Error".
                            if (it.localizedMessage == null || it.localizedMessage == "")
                                getView()!!.onErrorUpdateNotification("Unknown Error")
                            else
                                getView()!!.onErrorUpdateNotification(it.localizedMessage!!)
                        }
                    }
                })
        )
    }
}
