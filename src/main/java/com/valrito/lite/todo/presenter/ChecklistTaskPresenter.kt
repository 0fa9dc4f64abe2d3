/*
 * Creates and updates checklist tasks through the API service and reports each outcome to the
 * attached ChecklistTaskView. Both methods follow the same path: show loading, run the request on
 * the subscribeOn scheduler, deliver on the observeOn scheduler, and map either the response body
 * or the error into one view callback. The create flow reports through onSuccessCreateCheckList
 * and onErrorCreateCheckList, and the edit flow through onSuccessEditCheckList and
 * onErrorEditCheckList. A 401 from either flow goes to the shared onUnAuthorize. Callbacks are
 * skipped once the view is no longer attached, so a late response never reaches a detached view.
 */
package com.valrito.lite.todo.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.todo.model.ChecklistSetupCreateModel
import com.valrito.lite.todo.model.ChecklistSetupUpdateModel
import com.valrito.lite.todo.model.ResponseCreateChecklist
import com.valrito.lite.todo.model.ResponseUpdateChecklist
import com.valrito.lite.todo.view.ChecklistTaskView
import io.reactivex.Scheduler
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

/**
 * The schedulers are public vars, so they can be swapped after construction; each call reads them
 * when it builds its chain.
 */
class ChecklistTaskPresenter(var apiService: ApiService, var subscribeOn: Scheduler, var observeOn: Scheduler) : BasePresenter<ChecklistTaskView>() {

    /**
     * Passes the token and create model straight to postNewChecklistTask and returns at once; the
     * result reaches the view later through the callbacks.
     */
    fun createChecklistTask(token: String, data: ChecklistSetupCreateModel) {
        // This call has no isViewAttached check, unlike the callbacks, so a view must already be
        // attached when the method is called.
        getView()!!.showLoading()
        // Adding the subscription to the presenter's disposable container keeps it with the
        // presenter's other subscriptions.
        getDisposable()!!.add(apiService.postNewChecklistTask(token, data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe ({
                    newChecklist: ResponseCreateChecklist ->
                    if (isViewAttached) {
                        getView()!!.dismissLoading()
                        // A delivered response with status false is treated as a failure and
                        // reported with the response's own messages.
                        if (newChecklist.status!!) {
                            getView()!!.onSuccessCreateCheckList(newChecklist)
                        } else {
                            var msgErrors = ""
                            // One message is used as is; several are joined with a trailing space
                            // after each, e.g. ["Name required","Date invalid"] becomes "Name
                            // required Date invalid ", and an empty list yields "".
                            if (newChecklist.messages!!.size == 1) {
                                msgErrors = newChecklist.messages!![0]
                            } else {
                                newChecklist.messages!!.forEach {
                                    msgErrors += "$it "
                                }
                            }
                            getView()!!.onErrorCreateCheckList(msgErrors)
                        }
                    }
                },{
                    if (isViewAttached) {
                        getView()!!.dismissLoading()
                        // Only HttpException carries a status code; 502 and 503 map to the same
                        // text, 500 to "Internal Server Error", and 401 skips the error callback
                        // entirely.
                        if (it is HttpException) {
                            when(it.code()) {
                                503 -> {
                                    getView()!!.onErrorCreateCheckList("Sistem dalam perbaikan")
                                }
                                502 -> {
                                    getView()!!.onErrorCreateCheckList("Sistem dalam perbaikan")
                                }
                                500 -> {
                                    getView()!!.onErrorCreateCheckList("Internal Server Error")
                                }
                                401 -> {
                                    getView()!!.onUnAuthorize()
                                }
                                else -> {
                                    // Other codes parse the error body as JSON and join every
                                    // entry of "messages" through a string template, so ["x", 3]
                                    // gives "x 3 " and an empty array gives "".
                                    val responseBody = it.response().errorBody()
                                    try {
                                        var msgErrors = ""
                                        val jsonObj = JSONObject(responseBody!!.string())
                                        val jsonArray = jsonObj.getJSONArray("messages")
                                        val size = jsonArray.length()
                                        if (size > 0) {
                                            for (i in 0 until size) {
                                                msgErrors += "${jsonArray[i]} "
                                            }
                                        }
                                        getView()!!.onErrorCreateCheckList(msgErrors)
                                    } catch (e: JSONException) {
                                        getView()!!.onErrorCreateCheckList(it.message())
                                        e.printStackTrace()
                                    } catch (e: IOException) {
                                        getView()!!.onErrorCreateCheckList(it.message())
                                        e.printStackTrace()
                                    }
                                }
                            }
                        } else if (it is NoConnectionException) {
                            getView()!!.onErrorCreateCheckList(it.localizedMessage!!)
                        } else if (it.localizedMessage == null || it.localizedMessage == "") {
                            getView()!!.onErrorCreateCheckList("Unknown Error")
                        } else {
                            getView()!!.onErrorCreateCheckList(it.localizedMessage!!)
                        }
                    }
                }))
    }

    /**
     * Mirrors createChecklistTask but sends the update model to postUpdateChecklistTask; only the
     * success and error callbacks it reports to differ.
     */
    fun editChecklistTask(token: String, data: ChecklistSetupUpdateModel) {
        getView()!!.showLoading()
        getDisposable()!!.add(apiService.postUpdateChecklistTask(token, data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({
                    editChecklist: ResponseUpdateChecklist ->
                    if (isViewAttached) {
                        getView()!!.dismissLoading()
                        // As in the create flow, a delivered response with status false is
                        // reported through the error callback rather than the success one.
                        if (editChecklist.status!!) {
                            getView()!!.onSuccessEditCheckList(editChecklist)
                        } else {
                            var msgErrors = ""
                            // Same joining rule: one message passes through unchanged; otherwise
                            // every message is followed by a space.
                            if (editChecklist.messages!!.size == 1) {
                                msgErrors = editChecklist.messages!![0]
                            } else {
                                editChecklist.messages!!.forEach {
                                    msgErrors += "$it "
                                }
                            }
                            getView()!!.onErrorEditCheckList(msgErrors)
                        }
                    }
                },{
                    if (isViewAttached) {
                        getView()!!.dismissLoading()
                        // Status-code mapping is identical to the create flow, including 401 going
                        // to the shared onUnAuthorize.
                        if (it is HttpException) {
                            when(it.code()) {
                                503 -> {
                                    getView()!!.onErrorEditCheckList("Sistem dalam perbaikan")
                                }
                                502 -> {
                                    getView()!!.onErrorEditCheckList("Sistem dalam perbaikan")
                                }
                                500 -> {
                                    getView()!!.onErrorEditCheckList("Internal Server Error")
                                }
                                401 -> {
                                    getView()!!.onUnAuthorize()
                                }
                                else -> {
                                    val responseBody = it.response().errorBody()
                                    try {
                                        var msgErrors = ""
                                        // The error body is read into a string here, and that
                                        // string is the only thing parsed; a failure while reading
                                        // lands in the IOException branch below.
                                        val jsonObj = JSONObject(responseBody!!.string())
                                        val jsonArray = jsonObj.getJSONArray("messages")
                                        val size = jsonArray.length()
                                        if (size > 0) {
                                            for (i in 0 until size) {
                                                msgErrors += "${jsonArray[i]} "
                                            }
                                        }
                                        getView()!!.onErrorEditCheckList(msgErrors)
                                    } catch (e: JSONException) {
                                        getView()!!.onErrorEditCheckList(it.message())
                                        e.printStackTrace()
                                    } catch (e: IOException) {
                                        getView()!!.onErrorEditCheckList(it.message())
                                        e.printStackTrace()
                                    }
                                }
                            }
                        } else if (it is NoConnectionException) {
                            getView()!!.onErrorEditCheckList(it.localizedMessage!!)
                        } else if (it.localizedMessage == null || it.localizedMessage == "") {
                            getView()!!.onErrorEditCheckList("Unknown Error")
                        } else {
                            getView()!!.onErrorEditCheckList(it.localizedMessage!!)
                        }
                    }
                }))
    }

}
