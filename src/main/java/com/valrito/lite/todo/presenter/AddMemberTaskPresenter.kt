/*
 * Sends an add-member request through the API service and reports the outcome to the attached
 * AddMemberView. The one method shows loading, runs the request on the subscribeOn scheduler and
 * delivers on the observeOn scheduler. It then turns either the response body or the thrown error
 * into a single view callback: success, an error string, or unauthorized. Results that arrive
 * after the view has detached are dropped without touching the view.
 */
package com.valrito.lite.todo.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.todo.model.AddMember
import com.valrito.lite.todo.model.ResponseAddMember
import com.valrito.lite.todo.view.AddMemberView
import io.reactivex.Scheduler
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

/**
 * The two schedulers are injected, so the network call and the view callbacks run on whichever
 * threads the caller supplies.
 */
class AddMemberTaskPresenter(var apiService: ApiService, var subscribeOn: Scheduler, var observeOn: Scheduler) : BasePresenter<AddMemberView>() {

    fun createChecklistTask(token: String, data: AddMember) {
        // Loading is shown before subscribing and is dismissed only inside the callbacks, and only
        // while the view is still attached.
        getView()!!.showLoading()
        // The subscription goes into the presenter's disposable container so it is held together
        // with the presenter's other subscriptions.
        getDisposable()!!.add(apiService.addMember(token, data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe ({ newMember: ResponseAddMember ->
                    if (isViewAttached) {
                        getView()!!.dismissLoading()
                        // A response that arrives normally can still carry status false; that case
                        // is reported as an error built from the body's messages.
                        if (newMember.status!!) {
                            getView()!!.onSuccessAddNewMember(newMember)
                        } else {
                            var msgErrors = ""
                            // A single message is passed unchanged; otherwise each message gets a
                            // trailing space, so ["a","b"] gives "a b " and an empty list gives
                            // "".
                            if (newMember.messages!!.size == 1) {
                                msgErrors = newMember.messages!![0]
                            } else {
                                newMember.messages!!.forEach {
                                    msgErrors += "$it "
                                }
                            }
                            getView()!!.onErrorAddNewMember(msgErrors)
                        }
                    }
                },{
                    if (isViewAttached) {
                        getView()!!.dismissLoading()
                        // HTTP errors are matched by status code; 401 goes to onUnAuthorize
                        // instead of an error message, and 502 and 503 share one message.
                        if (it is HttpException) {
                            when(it.code()) {
                                503 -> {
                                    getView()!!.onErrorAddNewMember("Sistem dalam perbaikan")
                                }
                                502 -> {
                                    getView()!!.onErrorAddNewMember("Sistem dalam perbaikan")
                                }
                                500 -> {
                                    getView()!!.onErrorAddNewMember("Internal Server Error")
                                }
                                401 -> {
                                    getView()!!.onUnAuthorize()
                                }
                                else -> {
                                    // For any other code the error body is read as JSON with a
                                    // "messages" array, so {"messages":["x","y"]} yields "x y ".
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
                                        getView()!!.onErrorAddNewMember(msgErrors)
                                    } catch (e: JSONException) {
                                        getView()!!.onErrorAddNewMember(it.message())
                                        e.printStackTrace()
                                    } catch (e: IOException) {
                                        getView()!!.onErrorAddNewMember(it.message())
                                        e.printStackTrace()
                                    }
                                }
                            }
                        } else if (it is NoConnectionException) {
                            getView()!!.onErrorAddNewMember(it.localizedMessage!!)
                        } else if (it.localizedMessage == null || it.localizedMessage == "") {
                            getView()!!.onErrorAddNewMember("Unknown Error")
                        } else {
                            getView()!!.onErrorAddNewMember(it.localizedMessage!!)
                        }
                    }
                }))
    }

}
