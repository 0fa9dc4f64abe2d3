/*
 * Runs a task request through the API on the injected schedulers and reports the outcome to an
 * attached TaskView. getTask shows loading and adds its subscription to the shared disposable
 * container. Each result that reaches an attached view first dismisses loading, then goes to
 * either the success callback or a single error string built from server messages, the HTTP status
 * or the exception text.
 */
package com.valrito.lite.todo.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.todo.view.TaskView
import io.reactivex.Scheduler
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Schedulers are injected so callers choose where the request runs and where callbacks are
 * delivered.
 */
class TaskPresenter(var apiService: ApiService,
                    var subscribeOn: Scheduler,
                    var observeOn: Scheduler) : BasePresenter<TaskView>() {
    /**
     * The view and the disposable container must already be set, since both are dereferenced with
     * !! before the request starts.
     */
    fun getTask(token: String, data: HashMap<String, Any>) {
        view!!.showLoading()
        disposable!!.add(apiService.getTask(token, data).subscribeOn(subscribeOn).observeOn(observeOn).subscribe({ response ->
            if (isViewAttached) {
                view!!.dismissLoading()
                if (response.status!!) {
                    view!!.onSuccessTask(response)
                } else {
                    // A single message is passed as is; otherwise each message gets a trailing
                    // space, so ["a","b"] gives "a b " and an empty list gives "".
                    var error = if (response.messages!!.size == 1) {
                        response.messages!![0]!!
                    } else {
                        var error = ""
                        for (msg in response.messages!!) {
                            error += msg + " "
                        }
                        error
                    }
                    view!!.onErrorTask(error)
                }
            }
        }) { throwable ->
            if (isViewAttached) {
                view!!.dismissLoading()
                if (throwable is HttpException) {
                    // Statuses 401, 500, 502 and 503 get fixed handling; every other status falls
                    // through to parsing the error body.
                    when (throwable.code()) {
                        401 -> view!!.onUnAuthorize()
                        500 -> view!!.onErrorTask("Internal Server Error")
                        502 -> view!!.onErrorTask("Sistem dalam perbaikan")
                        503 -> view!!.onErrorTask("Sistem dalam perbaikan")
                        else -> {
                            val responseBody = throwable.response().errorBody()
                            try {
                                val err = responseBody!!.string()
                                // Expects a body like {"messages":["x","y"]}, which yields "x y ".
                                val jError = JSONObject(err)
                                val jMsg = jError.getJSONArray("messages")
                                var error = ""
                                val len = jMsg.length()
                                if (len > 0) {
                                    for (i in 0 until len) {
                                        error += jMsg.get(i).toString() + " "
                                    }
                                }
                                view!!.onErrorTask(error)
                            } catch (e: JSONException) {
                                view!!.onErrorTask(throwable.message())
                                e.printStackTrace()
                            } catch (e: IOException) {
                                view!!.onErrorTask(throwable.message())
                                e.printStackTrace()
                            }
                        }
                    }
                } else {
                    if (throwable is NoConnectionException) {
                        view!!.onErrorTask(throwable.localizedMessage!!)
                    } else if (throwable.localizedMessage == null || throwable.localizedMessage == ""){
                        view!!.onErrorTask("Unknown Error")
                    } else {
                        view!!.onErrorTask(throwable.localizedMessage!!)
                    }
                }
            }
        })
    }
}
