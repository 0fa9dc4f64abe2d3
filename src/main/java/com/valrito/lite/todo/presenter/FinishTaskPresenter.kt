/*
 * Marks a task finished by posting a TaskDelete with the token through ApiService.finishTask and
 * reports the result to a FinishTaskView. Work is subscribed on subscribeOn and observed on
 * observeOn, and the subscription is kept in BasePresenter's disposable. Errors are checked in a
 * fixed order: the response's own status, then the HTTP code, then a lost connection, then
 * anything else.
 */
package com.valrito.lite.todo.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.todo.model.TaskDelete
import com.valrito.lite.todo.view.FinishTaskView
import io.reactivex.Scheduler
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException

class FinishTaskPresenter (
        var apiService: ApiService,
        var subscribeOn: Scheduler,
        var observeOn: Scheduler) :
        BasePresenter<FinishTaskView>(){
    fun finishTask (token: String, data: TaskDelete) {
        // Loading is shown first; every outcome that reaches an attached view calls dismissLoading
        // before anything else, while a detached view gets no callback at all.
        view!!.showLoading()
        disposable!!.add(apiService.finishTask(token, data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({ task ->
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        // status is always unwrapped, and messages only when status is false.
                        if (task.status!!) {
                            view!!.onSuccessFinishTask(task)
                        } else {
                            var text = ""
                            // A single message passes through unchanged; several are joined with a
                            // trailing space each, e.g. ["x","y"] becomes "x y ".
                            if (task.messages!!.size == 1) {
                                text = task.messages!![0]!!
                            } else {
                                text = ""
                                for (i in task.messages!!) {
                                    text += "$i "
                                }
                            }
                            view!!.onErrorTask(text)
                        }
                    }
                }, { e ->
                    if (isViewAttached) {
                        view!!.dismissLoading()

                        if (e is HttpException) {
                            when (e.code()) {
                                // Only 401 leads to onUnAuthorize; 500, 502 and 503 map to fixed
                                // strings without reading the body.
                                401 -> view!!.onUnAuthorize()
                                500 -> view!!.onErrorTask("Internal Server Error")
                                502 -> view!!.onErrorTask("Sistem dalam perbaikan")
                                503 -> view!!.onErrorTask("Sistem dalam perbaikan")
                                else -> {
                                    val bodyResponse = e.response()!!.errorBody()
                                    var a = ""

                                    try {
                                        // Other codes expect a JSON error body with a "messages"
                                        // array; a body that lacks that key or is not JSON raises
                                        // JSONException and falls back to the HTTP message.
                                        val jObjError = JSONObject(bodyResponse!!.string())
                                        val jObjArray = jObjError.getJSONArray("messages")

                                        if (jObjArray.length() > 0) {
                                            for (j in 0 until jObjArray.length()) {
                                                val errObj = jObjArray.get(j)
                                                a += "$errObj "
                                            }
                                        }
                                        view!!.onErrorTask(a)
                                    } catch (e1: JSONException) {
                                        view!!.onErrorTask(e.message())
                                        e1.printStackTrace()
                                    } catch (ioe: IOException) {
                                        view!!.onErrorTask(e.message())
                                        ioe.printStackTrace()
                                    }

                                }
                            }
                        } else if (e is NoConnectionException) {
                            // The connection exception's localized message is force-unwrapped, so
                            // it is expected to be non-null.
                            view!!.onErrorTask(e.localizedMessage!!)
                        } else if (e.localizedMessage == null || e.localizedMessage == "") {
                            view!!.onErrorTask("Unknown Error")
                        } else {
                            // Reached only with a non-empty localized message, which is shown
                            // directly.
                            view!!.onErrorTask(e.localizedMessage!!)
                        }
                    }
                }))
    }
}
