/*
 * Fetches one task's detail through ApiService and reports the outcome to a DetailTaskView. The
 * call runs on the injected subscribeOn scheduler, results arrive on observeOn, and the
 * subscription is kept in BasePresenter's disposable. Both the view and the disposable must be set
 * before getDetailTask is called, or the !! accesses throw.
 */
package com.valrito.lite.todo.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.todo.view.DetailTaskView
import io.reactivex.Scheduler
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException

class DetailTaskPresenter (
        var apiService: ApiService,
        var subscribeOn: Scheduler,
        var observeOn: Scheduler) :
        BasePresenter<DetailTaskView>() {
    fun getDetailTask(token: String, data: HashMap<String, Any>) {
        view!!.showLoading()
        disposable!!.add(apiService.getDetailTask(token, data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({ task ->
                    if (isViewAttached) {
                        // Only reached while a view is attached; a response that arrives after
                        // detach is dropped.
                        view!!.dismissLoading()
                        // A false status is a rejection from the server rather than a transport
                        // failure, so its messages become the error text.
                        if (task.status!!) {
                            view!!.onSuccessDetailTask(task)
                        } else {
                            var text = ""
                            // One message is shown as is; otherwise each gets a trailing space, so
                            // ["a","b"] gives "a b " and an empty list gives "".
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
                            // 401 goes to onUnAuthorize, 500, 502 and 503 get fixed text, and any
                            // other code is read from the error body.
                            when (e.code()) {
                                401 -> view!!.onUnAuthorize()
                                500 -> view!!.onErrorTask("Internal Server Error")
                                502 -> view!!.onErrorTask("Sistem dalam perbaikan")
                                503 -> view!!.onErrorTask("Sistem dalam perbaikan")
                                else -> {
                                    val bodyResponse = e.response()!!.errorBody()
                                    var a = ""

                                    try {
                                        // The body must be JSON with a "messages" array, joined
                                        // the same way as above; if it cannot be read or parsed,
                                        // the HTTP exception's message is shown instead.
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
                            view!!.onErrorTask(e.localizedMessage!!)
                        } else if (e.localizedMessage == null || e.localizedMessage == "") {
                            view!!.onErrorTask("Unknown Error")
                        } else {
                            view!!.onErrorTask(e.toString())
                        }
                    }
                }))
    }
}
