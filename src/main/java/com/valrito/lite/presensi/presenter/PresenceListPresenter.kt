/*
 * Loads a list of presence records, filtered by a parameter map, and shows it on an attached
 * PresenceListView. getPresenceList shows loading, then subscribes to apiService.getPresenceList
 * with the request on subscribeOn and callbacks on observeOn, storing the subscription in the
 * disposable from BasePresenter. Each handler first checks isViewAttached, dismisses loading and
 * then reports a list, an error text or an unauthorized state. Error texts come from fixed strings
 * for some HTTP codes, the server's messages array for other codes, or the throwable itself.
 */
package com.valrito.lite.presensi.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.presensi.model.ResponPresenceList
import com.valrito.lite.presensi.view.PresenceListView

import io.reactivex.Scheduler

import java.io.IOException
import java.util.HashMap

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

/**
 * Scheduler and service properties are vars, so a later reassignment applies to the next
 * getPresenceList call.
 */
class PresenceListPresenter(var apiService: ApiService,
                            var subscribeOn: Scheduler,
                            var observeOn: Scheduler) : BasePresenter<PresenceListView>() {

    /**
     * data is passed to the API as given; the view and disposable must be non-null, since both are
     * used with !! before any attachment check.
     */
    fun getPresenceList(token: String, data: HashMap<String, Any>) {
        view!!.showLoading()
        disposable!!.add(apiService.getPresenceList(token, data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({ responPresenceList: ResponPresenceList ->
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        // A normal reply with status false still counts as a failure, and
                        // getMessages turns its messages into the error text.
                        if (responPresenceList.status!!) {
                            view!!.onSuccessGetPresenceList(responPresenceList)
                        } else {
                            view!!.onErrorGetPresenceList(getMessages(responPresenceList.messages))
                        }
                    }
                }, { throwable: Throwable ->
                    throwable.printStackTrace()
                    // After a detach the throwable is only printed and no view callback runs.
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        if (throwable is HttpException) {
                            when (throwable.code()) {
                                // 401 goes to onUnAuthorize and skips the error message callback
                                // entirely.
                                401 -> {
                                    view!!.onUnAuthorize()
                                }
                                // 502 and 503 map to one fixed text and 500 to Internal Server
                                // Error, without reading the body.
                                502, 503 -> {
                                    view!!.onErrorGetPresenceList("Sistem dalam perbaikan")
                                }
                                500 -> {
                                    view!!.onErrorGetPresenceList("Internal Server Error")
                                }
                                else -> {
                                    // Remaining statuses, e.g. 400, are expected to send
                                    // {"messages": [...]} as the error body.
                                    var errorMessage: String = ""
                                    val responseBody: ResponseBody? = throwable.response().errorBody()
                                    try {
                                        // The body can be read only once, so its full text is
                                        // taken here before JSON parsing.
                                        val errorMsg: String = responseBody!!.string()
                                        val jsonObject: JSONObject = JSONObject(errorMsg)
                                        // getJSONArray throws JSONException if messages is absent
                                        // or not an array.
                                        val errors: JSONArray = jsonObject.getJSONArray("messages")
                                        // A single message is shown as is, several as an HTML bullet list
                                        if (errors.length() == 1) {
                                            errorMessage = errors[0].toString()
                                        } else {
                                            for (i in 0 until errors.length()) {
                                                // With messages ["A", "B"] the result is "&#8226;
                                                // A<br/>&#8226; B<br/>"; zero messages give an empty
                                                // string.
                                                errorMessage += "&#8226; " + errors[i] + """<br/>"""
                                            }
                                        }

                                        view!!.onErrorGetPresenceList(errorMessage)
                                    } catch (e: JSONException) {
                                        // Unparsable or unexpected JSON, or an IOException while
                                        // reading the body, shows Retrofit's HTTP status message
                                        // instead.
                                        view!!.onErrorGetPresenceList(throwable.message())
                                        e.printStackTrace()
                                    } catch (e: IOException) {
                                        view!!.onErrorGetPresenceList(throwable.message())
                                        e.printStackTrace()
                                    }
                                }
                            }
                        } else if (throwable is NoConnectionException) {
                            view!!.onErrorGetPresenceList(throwable.localizedMessage!!)
                        } else {
                            // For any other throwable, a null or empty localized message becomes
                            // Unknown Error so the view always gets some text.
                            if (throwable.localizedMessage == null || throwable.localizedMessage == "") {
                                view!!.onErrorGetPresenceList("Unknown Error")
                            } else {
                                view!!.onErrorGetPresenceList(throwable.localizedMessage!!)
                            }
                        }
                    }
                }))
    }
}
