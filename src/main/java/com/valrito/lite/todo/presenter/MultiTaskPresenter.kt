/*
 * Loads task lists through ApiService.getTask for three screens of a MultiTaskView: favorites, all
 * tasks and search results. Each public method shows a loading state and runs the request on the
 * subscribeOn scheduler. Results arrive on observeOn, and the subscription is registered with the
 * disposable inherited from BasePresenter. The three methods send the same request and differ only
 * in which success callback gets the response, so the caller's data map is what tells the queries
 * apart. Every failure, whether a false status in the body or a thrown error, dismisses the
 * loading state and ends in onErrorTask or onUnAuthorize.
 */
package com.valrito.lite.todo.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.todo.model.ResponseTaskModel
import com.valrito.lite.todo.view.MultiTaskView
import io.reactivex.Scheduler
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException
import java.util.HashMap

/**
 * apiService and both schedulers are public vars read when a request starts, so replacing one
 * affects only requests started afterwards.
 */
class MultiTaskPresenter
constructor(
    var apiService: ApiService,
    var subscribeOn: Scheduler,
    var observeOn: Scheduler
) : BasePresenter<MultiTaskView>() {
    // Requests tasks with the given token and query map and passes a successful body to
    // onSuccessFavoriteTask. view must be non-null when this is called, because showLoading runs
    // before any attach check. The later callbacks check isViewAttached and drop the result
    // without telling the view if it has gone.
    fun getFavoriteTask(token: String, data : HashMap<String, Any>) {
        view!!.showLoading()
        // Adding the subscription to the inherited disposable ties its lifetime to the presenter's
        // other subscriptions; disposable must already be non-null here.
        disposable!!.add(
            apiService.getTask(token,data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe(
                    { response: ResponseTaskModel ->
                        if (isViewAttached()) {
                            view!!.dismissLoading()
                            // A body with status true counts as success; status false means the
                            // server answered but refused, and its messages become the error text.
                            // A null status or a null messages list throws here.
                            if (response.status!!) {
                                view!!.onSuccessFavoriteTask(response)
                            } else {
                                var messaging = ""
                                // A single message is passed unchanged; otherwise each message is
                                // followed by a space, so ["Invalid date", "Retry"] becomes
                                // "Invalid date Retry " and an empty list gives an empty string.
                                messaging = if (response.messages!!.size == 1) {
                                    response.messages!![0]!!
                                } else {
                                    var message = ""
                                    for (i in response.messages!!) message += i + " "
                                    message
                                }
                                view!!.onErrorTask(messaging)
                            }
                        }
                    },
                    { error: Throwable ->
                        if (isViewAttached()) {
                            // Loading is dismissed before the error is classified, so every branch
                            // below leaves the view out of its loading state.
                            view!!.dismissLoading()
                            if (error is HttpException) {
                                val exception = error
                                // 401 goes to onUnAuthorize instead of an error message, and 500,
                                // 502 and 503 map to fixed texts. Any other code has its message
                                // read from the response body.
                                when (exception.code()) {
                                    401 -> view!!.onUnAuthorize()
                                    500 -> view!!.onErrorTask("Internal Server Error")
                                    503, 502 -> view!!.onErrorTask("Sistem dalam perbaikan")
                                    else -> {
                                        // string() consumes the error body, so it can be read only
                                        // once; the JSON is expected to be an object holding a
                                        // "messages" array.
                                        val errorBody = exception.response()!!.errorBody()
                                        try {
                                            var result = ""
                                            val array =
                                                JSONObject(errorBody!!.string())
                                                    .getJSONArray("messages")

                                            var i = 0
                                            val length = array.length()
                                            // The length check keeps the do-while from reading
                                            // index 0 of an empty array; ["Title required", "Date
                                            // invalid"] yields "Title required Date invalid ".
                                            if (length > 0) {
                                                do {
                                                    result += "${array[i]} "
                                                    i++
                                                } while (i < length)
                                            }
                                            view!!.onErrorTask(result)
                                        } catch (e: JSONException) {
                                            // If the body is not JSON, lacks "messages" or cannot
                                            // be read, the HTTP status message that Retrofit took
                                            // from the response is shown instead.
                                            view!!.onErrorTask(exception.message())
                                            e.printStackTrace()
                                        } catch (e: IOException) {
                                            view!!.onErrorTask(exception.message())
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            } else if (error is NoConnectionException) {
                                // NoConnectionException is reported with its own localized
                                // message, which must not be null.
                                view!!.onErrorTask(error.getLocalizedMessage()!!)
                            } else if (error.localizedMessage == null || error.localizedMessage == "") {
                                // Any other error is shown by its localized message, with "Unknown
                                // Error" used when that message is null or empty.
                                view!!.onErrorTask("Unknown Error")
                            } else {
                                view!!.onErrorTask(error.localizedMessage!!)
                            }
                        }
                    }
                )
        )
    }

    // Same request and error handling as getFavoriteTask; only the success target differs, here
    // onSuccessAllTask.
    fun getAllTask(token: String, data : HashMap<String, Any>) {
        view!!.showLoading()
        disposable!!.add(
            apiService.getTask(token,data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe(
                    { response: ResponseTaskModel ->
                        if (isViewAttached()) {
                            view!!.dismissLoading()
                            if (response.status!!) {
                                view!!.onSuccessAllTask(response)
                            } else {
                                var messaging = ""
                                // Same joining rule: one message unchanged, several each followed
                                // by a space, none giving an empty string.
                                messaging = if (response.messages!!.size == 1) {
                                    response.messages!![0]!!
                                } else {
                                    var message = ""
                                    for (i in response.messages!!) message += i + " "
                                    message
                                }
                                view!!.onErrorTask(messaging)
                            }
                        }
                    },
                    { error: Throwable ->
                        if (isViewAttached()) {
                            view!!.dismissLoading()
                            if (error is HttpException) {
                                val exception = error
                                when (exception.code()) {
                                    // Sending 401 to onUnAuthorize rather than onErrorTask lets
                                    // the view handle a rejected token apart from ordinary errors.
                                    401 -> view!!.onUnAuthorize()
                                    500 -> view!!.onErrorTask("Internal Server Error")
                                    503, 502 -> view!!.onErrorTask("Sistem dalam perbaikan")
                                    else -> {
                                        val errorBody = exception.response()!!.errorBody()
                                        try {
                                            var result = ""
                                            val array =
                                                JSONObject(errorBody!!.string())
                                                    .getJSONArray("messages")

                                            var i = 0
                                            val length = array.length()
                                            // An empty "messages" array leaves result empty, so
                                            // onErrorTask receives an empty string.
                                            if (length > 0) {
                                                do {
                                                    result += "${array[i]} "
                                                    i++
                                                } while (i < length)
                                            }
                                            view!!.onErrorTask(result)
                                        } catch (e: JSONException) {
                                            view!!.onErrorTask(exception.message())
                                            e.printStackTrace()
                                        } catch (e: IOException) {
                                            view!!.onErrorTask(exception.message())
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            } else if (error is NoConnectionException) {
                                view!!.onErrorTask(error.getLocalizedMessage()!!)
                            } else if (error.localizedMessage == null || error.localizedMessage == "") {
                                view!!.onErrorTask("Unknown Error")
                            } else {
                                view!!.onErrorTask(error.localizedMessage!!)
                            }
                        }
                    }
                )
        )
    }

    // Same flow as the other two methods, with a successful body sent to onSuccessSearchTask.
    // Search terms can only travel in data, since nothing else in the request differs.
    fun getSearchTask(token: String, data : HashMap<String, Any>) {
        view!!.showLoading()
        disposable!!.add(
            apiService.getTask(token,data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe(
                    { response: ResponseTaskModel ->
                        if (isViewAttached()) {
                            view!!.dismissLoading()
                            if (response.status!!) {
                                view!!.onSuccessSearchTask(response)
                            } else {
                                var messaging = ""
                                messaging = if (response.messages!!.size == 1) {
                                    response.messages!![0]!!
                                } else {
                                    var message = ""
                                    for (i in response.messages!!) message += i + " "
                                    message
                                }
                                view!!.onErrorTask(messaging)
                            }
                        }
                    },
                    { error: Throwable ->
                        if (isViewAttached()) {
                            view!!.dismissLoading()
                            if (error is HttpException) {
                                val exception = error
                                when (exception.code()) {
                                    401 -> view!!.onUnAuthorize()
                                    500 -> view!!.onErrorTask("Internal Server Error")
                                    503, 502 -> view!!.onErrorTask("Sistem dalam perbaikan")
                                    else -> {
                                        // Only codes other than 401, 500, 502 and 503 reach this
                                        // body parsing; response() is asserted non-null.
                                        val errorBody = exception.response()!!.errorBody()
                                        try {
                                            var result = ""
                                            val array =
                                                JSONObject(errorBody!!.string())
                                                    .getJSONArray("messages")

                                            var i = 0
                                            val length = array.length()
                                            if (length > 0) {
                                                do {
                                                    result += "${array[i]} "
                                                    i++
                                                } while (i < length)
                                            }
                                            // The joined text keeps its trailing space when it is
                                            // passed to onErrorTask.
                                            view!!.onErrorTask(result)
                                        } catch (e: JSONException) {
                                            view!!.onErrorTask(exception.message())
                                            e.printStackTrace()
                                        } catch (e: IOException) {
                                            view!!.onErrorTask(exception.message())
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            } else if (error is NoConnectionException) {
                                // As in the other methods, a NoConnectionException skips the
                                // null-or-empty check and relies on its message being set.
                                view!!.onErrorTask(error.getLocalizedMessage()!!)
                            } else if (error.localizedMessage == null || error.localizedMessage == "") {
                                view!!.onErrorTask("Unknown Error")
                            } else {
                                view!!.onErrorTask(error.localizedMessage!!)
                            }
                        }
                    }
                )
        )
    }
}
