/*
 * Loads and creates task labels through ApiService, running each request on the subscribeOn
 * scheduler and delivering the result on observeOn before reporting to the attached LabelTaskView.
 * Both methods follow the same order: show loading, add the subscription to the inherited
 * disposable container, then dismiss loading and report only if the view is still attached. A
 * response whose status is false, or an HTTP error, is turned into one text for onErrorTask, while
 * 401 goes to onUnAuthorize instead. The view must be attached when either method is called, since
 * showLoading is reached through view!!.
 */
package com.valrito.lite.todo.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.todo.model.LabelSend
import com.valrito.lite.todo.view.LabelTaskView
import io.reactivex.Scheduler
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException

class LabelTaskPresenter(var apiService: ApiService, var subscribeOn: Scheduler, var observeOn: Scheduler) : BasePresenter<LabelTaskView>() {

    /**
     * Fetches all labels for the token. While the view stays attached, the outcome reaches it
     * through exactly one of onSuccessGetAllLabelTask, onUnAuthorize or onErrorTask, after
     * dismissLoading.
     */
    fun getAllLabelTask(token: String) {
        view!!.showLoading()
        // The subscription is kept in the inherited disposable container, so it can be disposed
        // along with the others held there.
        disposable!!.add(apiService.getLabelTask(token)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({ label ->
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        if (label.status!!) {
                            view!!.onSuccessGetAllLabelTask(label!!)
                        } else {
                            var message = ""
                            // The elvis binds before the comparison, so a null list counts as size
                            // 0. One message is used as is. Otherwise every message gets a
                            // trailing space: ["Name taken","Too long"] becomes "Name taken Too
                            // long ", and an empty list gives "".
                            message = if (label?.messages?.size ?: 0 == 1) {
                                label?.messages!![0]
                            } else {
                                for (msg in label?.messages!!) {
                                    message += "$msg "
                                }
                                message
                            }
                            view!!.onErrorTask(message)
                        }
                    }
                }, { e ->
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        if (e is HttpException) {
                            // Only 401 skips onErrorTask. 502 and 503 share one fixed text, 500
                            // gets its own text, and every other code falls through to parsing the
                            // error body.
                            when (e.code()) {
                                401 -> view!!.onUnAuthorize()
                                502 -> view!!.onErrorTask("Sistem dalam perbaikan")
                                503 -> view!!.onErrorTask("Sistem dalam perbaikan")
                                500 -> view!!.onErrorTask("Internal Server Error")
                                else -> {
                                    val response = e.response()
                                    val errorBody = response!!.errorBody()
                                    try {
                                        // The body is expected to be a JSON object with a
                                        // "messages" array. For example, {"messages":["a","b"]}
                                        // yields "a b ", and an empty array passes "".
                                        val strError = errorBody!!.string()
                                        val objError = JSONObject(strError)
                                        var message = ""
                                        val errors = objError.getJSONArray("messages")
                                        var i = 0
                                        val count = errors.length()
                                        // The count check keeps the do-while from reading index 0
                                        // of an empty array, because a do-while runs its body once
                                        // before testing.
                                        if (count > 0) {
                                            do {
                                                message += (errors.get(i).toString() + " ")
                                                i++
                                            } while (i < count)
                                        }
                                        view!!.onErrorTask(message)
                                    } catch (ex: JSONException) {
                                        view!!.onErrorTask(e.message())
                                        ex.printStackTrace()
                                    } catch (ex : IOException) {
                                        view!!.onErrorTask(e.message())
                                        ex.printStackTrace()
                                    }
                                }
                            }
                        } else {
                            // Failures that are not HTTP errors are reported by their localized
                            // message. A no-connection exception passes its message directly. For
                            // any other error, a null or empty message becomes "Unknown Error".
                            if (e is NoConnectionException) {
                                view!!.onErrorTask(e.localizedMessage!!)
                            } else {
                                if (e.localizedMessage == null || e.localizedMessage == "") {
                                    view!!.onErrorTask("Unknown Error")
                                } else {
                                    view!!.onErrorTask(e.localizedMessage!!)
                                }
                            }
                        }
                    }
                }))
    }

    /**
     * Sends the LabelSend data to create a label for the token. It follows the same loading,
     * attachment and error handling as getAllLabelTask, but reports success through
     * onSuccessCreateLabelTask.
     */
    fun createLabelTask(token: String, data : LabelSend) {
        view!!.showLoading()
        disposable!!.add(apiService.createNewLabel(token, data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({ label ->
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        if (label.status!!) {
                            view!!.onSuccessCreateLabelTask(label!!)
                        } else {
                            var message = ""
                            // The server's message list is joined the same way as in
                            // getAllLabelTask, so two messages give "first second " with a
                            // trailing space.
                            message = if (label?.messages?.size ?: 0 == 1) {
                                label?.messages!![0]
                            } else {
                                for (msg in label?.messages!!) {
                                    message += "$msg "
                                }
                                message
                            }
                            view!!.onErrorTask(message)
                        }
                    }
                }, { e ->
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        if (e is HttpException) {
                            // The status-code routing matches getAllLabelTask: 401 goes to
                            // onUnAuthorize, and any code other than 401, 500, 502 or 503 falls
                            // through to reading the "messages" array from the error body.
                            when (e.code()) {
                                401 -> view!!.onUnAuthorize()
                                502 -> view!!.onErrorTask("Sistem dalam perbaikan")
                                503 -> view!!.onErrorTask("Sistem dalam perbaikan")
                                500 -> view!!.onErrorTask("Internal Server Error")
                                else -> {
                                    val response = e.response()
                                    val errorBody = response!!.errorBody()
                                    try {
                                        val strError = errorBody!!.string()
                                        val objError = JSONObject(strError)
                                        var message = ""
                                        val errors = objError.getJSONArray("messages")
                                        var i = 0
                                        val count = errors.length()
                                        if (count > 0) {
                                            do {
                                                message += (errors.get(i).toString() + " ")
                                                i++
                                            } while (i < count)
                                        }
                                        view!!.onErrorTask(message)
                                    } catch (ex: JSONException) {
                                        view!!.onErrorTask(e.message())
                                        ex.printStackTrace()
                                    } catch (ex : IOException) {
                                        view!!.onErrorTask(e.message())
                                        ex.printStackTrace()
                                    }
                                }
                            }
                        } else {
                            if (e is NoConnectionException) {
                                view!!.onErrorTask(e.localizedMessage!!)
                            } else {
                                if (e.localizedMessage == null || e.localizedMessage == "") {
                                    view!!.onErrorTask("Unknown Error")
                                } else {
                                    view!!.onErrorTask(e.localizedMessage!!)
                                }
                            }
                        }
                    }
                }))
    }
}
