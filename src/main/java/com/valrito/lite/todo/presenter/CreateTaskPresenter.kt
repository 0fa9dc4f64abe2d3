/*
 * Sends task creation and task edit requests through apiService and reports each outcome to the
 * attached CreateTaskView. createTask and editTask follow one sequence: show loading, run the
 * request on subscribeOn and receive the result on observeOn. Then, only while isViewAttached() is
 * true, they dismiss loading and report success, the server's joined messages, an unauthorized
 * signal or an error text. The two methods differ in endpoint, request model and view callbacks,
 * and share onUnAuthorize; each subscription is added to the inherited disposable.
 */
package com.valrito.lite.todo.presenter

import android.util.Log
import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.todo.model.CreateTask
import com.valrito.lite.todo.model.EditTask
import com.valrito.lite.todo.view.CreateTaskView
import io.reactivex.Scheduler
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException

class CreateTaskPresenter(
        var apiService: ApiService,
        var subscribeOn: Scheduler,
        var observeOn: Scheduler
) : BasePresenter<CreateTaskView>() {

    /**
     * Needs an attached view and a set disposable, because both are dereferenced before any check
     * is made.
     */
    fun createTask(token: String, data: CreateTask){

        view!!.showLoading()
        disposable!!.add(apiService.createTask(token, data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({ response ->

                    if (isViewAttached()) {

                        // This log runs only for attached views, while the error callback logs
                        // before its attachment check.
                        Log.d("KENALOG", "sukses task " + response)

                        view!!.dismissLoading()

                        // A true status goes to onSuccessCreate. A false one joins the server
                        // messages: a single message passes unchanged, and several are each
                        // followed by a space, e.g. ["a","b"] gives "a b ".
                        if (response.status!!) {
                            view!!.onSuccessCreate(response)
                        } else {
                            var messages = ""
                            if (response.messages!!.size == 1) {
                                messages = response.messages!![0]!!
                            } else {
                                for (mess in response.messages!!) {
                                    messages += mess + " "
                                }
                            }
                            view!!.onErrorCreate(messages)
                        }
                    }

                }, { throwable ->
                    Log.d("KENALOG", "error task " + throwable)
                    if (isViewAttached()) {

                        view!!.dismissLoading()
                        // 401 triggers onUnAuthorize, 500, 502 and 503 map to fixed texts, and
                        // other codes fall through to parsing the error body.
                        if (throwable is HttpException) {
                            val err = throwable
                            when (err.code()) {
                                401 -> view!!.onUnAuthorize()
                                500 -> view!!.onErrorCreate("Internal Server Error")
                                502, 503 -> view!!.onErrorCreate("Sistem dalam perbaikan")
                                else -> {
                                    // Expects a JSON body with a "messages" array; every entry
                                    // gets a trailing space, even a lone one, so ["x"] gives "x ".
                                    // If the body is unreadable (IOException), the JSON is
                                    // malformed or the array is missing (JSONException), the HTTP
                                    // status message is shown instead.
                                    val errorObj = err.response().errorBody()
                                    try {
                                        val responseGson = errorObj!!.string()
                                        var messages = ""

                                        val jsonResponse = JSONObject(responseGson)
                                        val arrayMessage = jsonResponse.getJSONArray("messages")
                                        for (i in 0 until arrayMessage.length()) {
                                            messages += arrayMessage.get(i).toString() + " "
                                        }
                                        view!!.onErrorCreate(messages)
                                    } catch (e: JSONException) {
                                        view!!.onErrorCreate(err.message())
                                        e.printStackTrace()
                                    } catch (e: IOException) {
                                        view!!.onErrorCreate(err.message())
                                        e.printStackTrace()
                                    }
                                }
                            }
                        } else if (throwable is NoConnectionException) {
                            // Connection failures pass the exception's own message through.
                            view!!.onErrorCreate(throwable.localizedMessage!!)
                        } else if ((throwable.localizedMessage == null) || (throwable.localizedMessage == "")) {
                            // Any other throwable shows its own message, or "Unknown Error" when
                            // that message is null or empty.
                            view!!.onErrorCreate("Unknown Error")
                        } else {
                            view!!.onErrorCreate(throwable.localizedMessage!!)
                        }
                    }
                }))
    }

    /**
     * Mirrors createTask for the edit endpoint, reporting through onSuccessEdit and onErrorEdit,
     * and shares only onUnAuthorize with it. It has the same precondition on view and disposable.
     */
    fun editTask(token: String, data: EditTask){

        view!!.showLoading()
        disposable!!.add(apiService.editTask(token, data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({ response ->

                    if (isViewAttached()) {

                        view!!.dismissLoading()

                        // Joins messages the same way as createTask: a single message passes
                        // unchanged, and several are each followed by a space.
                        if (response.status!!) {
                            view!!.onSuccessEdit(response)
                        } else {
                            var messages = ""
                            if (response.messages!!.size == 1) {
                                messages = response.messages!![0]!!
                            } else {
                                for (mess in response.messages!!) {
                                    messages += mess + " "
                                }
                            }
                            view!!.onErrorEdit(messages)
                        }
                    }

                }, { throwable ->
                    if (isViewAttached()) {

                        view!!.dismissLoading()
                        // The status-code mapping and error-body parsing match createTask, so the
                        // two stay consistent only if they are edited together.
                        if (throwable is HttpException) {
                            val err = throwable
                            when (err.code()) {
                                401 -> view!!.onUnAuthorize()
                                500 -> view!!.onErrorEdit("Internal Server Error")
                                502, 503 -> view!!.onErrorEdit("Sistem dalam perbaikan")
                                else -> {
                                    // Falls back to err.message() when the body can't be read or
                                    // has no JSON "messages" array.
                                    val errorObj = err.response().errorBody()
                                    try {
                                        val responseGson = errorObj!!.string()
                                        var messages = ""

                                        val jsonResponse = JSONObject(responseGson)
                                        val arrayMessage = jsonResponse.getJSONArray("messages")
                                        for (i in 0 until arrayMessage.length()) {
                                            messages += arrayMessage.get(i).toString() + " "
                                        }
                                        view!!.onErrorEdit(messages)
                                    } catch (e: JSONException) {
                                        view!!.onErrorEdit(err.message())
                                        e.printStackTrace()
                                    } catch (e: IOException) {
                                        view!!.onErrorEdit(err.message())
                                        e.printStackTrace()
                                    }
                                }
                            }
                        } else if (throwable is NoConnectionException) {
                            // For non-HTTP errors, connection failures show their own message, and
                            // others show theirs or "Unknown Error" when it is empty.
                            view!!.onErrorEdit(throwable.localizedMessage!!)
                        } else if ((throwable.localizedMessage == null) || (throwable.localizedMessage == "")) {
                            view!!.onErrorEdit("Unknown Error")
                        } else {
                            view!!.onErrorEdit(throwable.localizedMessage!!)
                        }
                    }
                }))
    }

}
