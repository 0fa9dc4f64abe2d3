/*
 * Requests the team's working hours for a token, a map of query values and a list of employee ids,
 * and sends the outcome to one of the view's callbacks. getTeamWorkingHours sets the view to
 * loading, runs apiService.getTeamWorkingHours on the injected subscribeOn scheduler, observes on
 * observeOn, and registers the subscription in the shared disposable. Once the view has detached,
 * results and errors are not passed to it. Otherwise loading is dismissed first, followed by one
 * success, error or unauthorized call. The view must be attached when the method is called, since
 * view and disposable are used with !! before any request starts.
 */
package com.valrito.lite.jamkerjatim.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.jamkerjatim.view.JamKerjaTimView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException

import io.reactivex.Scheduler

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

/**
 * The schedulers are constructor arguments, so whoever builds the presenter decides the threading.
 */
class JamKerjaTimPresenter(var apiService: ApiService, var subscribeOn: Scheduler,
                           var observeOn: Scheduler): BasePresenter<JamKerjaTimView>() {

    /**
     * data and empIdList are passed to the API as they are. Nullable keys, values and ids are
     * accepted here, and how they are used is up to ApiService.
     */
    fun getTeamWorkingHours(token: String, data: HashMap<String?, Any?>, empIdList: ArrayList<Int?>){
        view!!.showLoading()
        disposable!!.add(
                apiService.getTeamWorkingHours(token, data, empIdList)
                        .subscribeOn(subscribeOn)
                        .observeOn(observeOn)
                        .subscribe(
                                {
                                    // This check runs again at delivery time because the request
                                    // is asynchronous and the view may have detached in the
                                    // meantime.
                                    if (isViewAttached){
                                        view!!.dismissLoading()

                                        // A true status passes the whole response to
                                        // onSuccessGetJamKerjaTim, and false turns its messages
                                        // into one text through getMessages.
                                        if (it.status!!){
                                            view!!.onSuccessGetJamKerjaTim(it)
                                        } else {
                                            view!!.onErrorGetJamKerjaTim(getMessages(it.messages))
                                        }
                                    }
                                },
                                {
                                    // The stack trace is printed before the attached check, so
                                    // failures are logged even when there is no view.
                                    it.printStackTrace()

                                    if (isViewAttached){
                                        view!!.dismissLoading()

                                        when(it){
                                            is HttpException ->{
                                                // Only exact codes get special handling. 500 gives a
                                                // fixed server-error text, 502 and 503 give one
                                                // shared text, and 401 calls onUnAuthorize without
                                                // any message.
                                                when(it.code()){
                                                    500 -> {
                                                        view!!.onErrorGetJamKerjaTim("Internal Server Error")
                                                    }
                                                    502 -> {
                                                        view!!.onErrorGetJamKerjaTim("Sistem dalam perbaikan")
                                                    }
                                                    503 -> {
                                                        view!!.onErrorGetJamKerjaTim("Sistem dalam perbaikan")
                                                    }
                                                    401 -> {
                                                        view!!.onUnAuthorize()
                                                    }
                                                    else -> {
                                                        // Every remaining code, such as 400 or 404, tries to
                                                        // read server-supplied messages from the error body.
                                                        var responObj = it.response().errorBody()

                                                        // The error body carries a "messages" array; several messages become an HTML bullet list
                                                        try {
                                                            var msgError = ""
                                                            val jsonObjectError = JSONObject(responObj!!.string())
                                                            val jsonArray = jsonObjectError.getJSONArray("messages")

                                                            // A single message is passed as plain text. Two or
                                                            // more are joined as "&#8226; text<br/>" items, e.g.
                                                            // ["X","Y"] becomes "&#8226; X<br/>&#8226; Y<br/>".
                                                            // Zero messages produce an empty string.
                                                            if (jsonArray.length() == 1){

                                                                // With one entry this loop makes a single pass and
                                                                // leaves msgError equal to that entry's text.
                                                                for (i in 0 until jsonArray.length()){
                                                                    msgError = jsonArray.get(i).toString()
                                                                }
                                                            }else{
                                                                for (i in 0 until jsonArray.length()){
                                                                    msgError += "&#8226; " + jsonArray.get(i) + "<br/>"
                                                                }
                                                            }

                                                            view!!.onErrorGetJamKerjaTim(msgError)


                                                        } catch (e: JSONException){
                                                            // If the body is not valid JSON or lacks a
                                                            // "messages" array, the view falls back to the HTTP
                                                            // status message held by the exception.
                                                            view!!.onErrorGetJamKerjaTim(it.message())
                                                            e.printStackTrace()
                                                        } catch (e: IOException){
                                                            // If the body stream cannot be read, the view gets
                                                            // the same status-message fallback.
                                                            view!!.onErrorGetJamKerjaTim(it.message())
                                                            e.printStackTrace()
                                                        }

                                                    }
                                                }
                                            }
                                            is NoConnectionException ->{
                                                // A NoConnectionException supplies its own message,
                                                // which is passed through unchanged.
                                                view!!.onErrorGetJamKerjaTim(it.localizedMessage!!)
                                            }
                                            else -> {
                                                // Other throwables, for example an
                                                // IllegalStateException, show their message, or
                                                // "Unknown Error" when that message is null or
                                                // empty.
                                                if (it.localizedMessage == null || it.localizedMessage == ""){
                                                    view!!.onErrorGetJamKerjaTim("Unknown Error")
                                                } else {
                                                    view!!.onErrorGetJamKerjaTim(it.localizedMessage!!)
                                                }
                                            }
                                        }
                                    }
                                }
                        )
        )
    }
}
