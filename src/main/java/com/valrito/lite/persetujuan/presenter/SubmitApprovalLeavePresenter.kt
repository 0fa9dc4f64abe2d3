/*
 * Submits a leave approval and reports the result to the attached view through one success or
 * error callback. approveLeave passes the token, the data map and the lists dates and actionDates
 * to ApiService.approveLeave as given. It runs the call on subscribeOn, delivers results on
 * observeOn and registers the subscription with the presenter's disposable container. Results that
 * arrive while no view is attached are ignored, although errors are still printed. Failures are
 * mapped by HTTP status, then by a JSON "messages" body, then by the exception's own message.
 */
package com.valrito.lite.persetujuan.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.persetujuan.view.SubmitApprovalLeaveView

import io.reactivex.Scheduler

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

class SubmitApprovalLeavePresenter (
    var apiService: ApiService
    ,var subscribeOn : Scheduler
    ,var observeOn   : Scheduler

) : BasePresenter<SubmitApprovalLeaveView>(){
    /**
     * dates and actionDates are forwarded unchanged, and nothing here checks that their sizes
     * match.
     */
    fun approveLeave(
        token       : String,
        data        : HashMap<String, Any>,
        dates       : List<String>,
        actionDates : List<Int>

    ){
        // showLoading runs before the request is subscribed, and dismissLoading undoes it only if
        // a view is still attached when a result arrives.
        getView()!!.showLoading()
        getDisposable()!!.add(
            apiService.approveLeave(
                token
                ,data
                ,dates
                ,actionDates
            ).subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe(
                    {response ->
                        if (isViewAttached){
                            getView()!!.dismissLoading()
                            // With status false, the reply's messages go through getMessages to
                            // onErrorApprovalLeave, while onSuccessApprovalLeave receives the
                            // whole response object.
                            if (response.status!!){
                                getView()!!.onSuccessApprovalLeave(response)
                            }else{
                                getView()!!.onErrorApprovalLeave(getMessages(response.messages))
                            }
                        }

                    },
                    {error ->
                        error.printStackTrace()
                        // The stack trace above is printed whether or not a view is attached; only
                        // the view calls are guarded.
                        if (isViewAttached){
                            getView()!!.dismissLoading()
                            if (error is HttpException) {
                                val code = error.code()
                                val errorBody = error.response().errorBody()


                                // For example, 503 gives the same fixed text as 502, 401 calls
                                // onUnAuthorize, and 404 falls to the else branch, where its body
                                // is parsed as JSON.
                                when (code) {
                                    500 -> {
                                        getView()!!.onErrorApprovalLeave("Internal Server Error")
                                    }
                                    401 -> {
                                        getView()!!.onUnAuthorize()
                                    }
                                    502 -> {
                                        getView()!!.onErrorApprovalLeave("Sistem dalam perbaikan")
                                    }
                                    503 -> {
                                        getView()!!.onErrorApprovalLeave("Sistem dalam perbaikan")
                                    }
                                    else -> {

                                        try {
                                            // The error body carries a "messages" array; several messages become an HTML bullet list
                                            val rs = errorBody!!.string()
                                            val obj = JSONObject(rs)
                                            val array = obj.getJSONArray("messages")
                                            var msgs: String = ""
                                            // With one element the text goes out plain; with zero
                                            // or several elements the loop below builds the bullet
                                            // string.
                                            if (array.length() == 1) {
                                                msgs = array.get(0).toString()
                                            } else {
                                                for (i in 0 until array.length()) {
                                                    // For example, ["A","B"] gives "&#8226;
                                                    // A<br/>&#8226; B<br/>".
                                                    msgs += "&#8226; ${array.get(i)}" + "<br/>"
                                                }
                                            }
                                            // When there are several messages, the text carries
                                            // HTML entities and break tags, so the view is
                                            // expected to render it as HTML.
                                            getView()!!.onErrorApprovalLeave(msgs)
                                        } catch (e: JSONException) {
                                            // error.message() is the HTTP reason text held by the
                                            // exception, not the body; a malformed body or a
                                            // missing messages key ends up here.
                                            getView()!!.onErrorApprovalLeave(error.message())
                                            e.printStackTrace()
                                        } catch (e: IOException) {
                                            // An IOException here comes from string() failing to
                                            // read the body stream.
                                            getView()!!.onErrorApprovalLeave(error.message())
                                            e.printStackTrace()
                                        }
                                    }

                                }

                            }else{
                                when (error) {
                                    is NoConnectionException -> {
                                        // A missing connection is reported with the exception's
                                        // own text, which is force-unwrapped as non-null.
                                        getView()!!.onErrorApprovalLeave(error.localizedMessage!!)
                                    }
                                    else -> {
                                        // A null or empty message becomes "Unknown Error"; any
                                        // other text is passed through unchanged.
                                        if (error.localizedMessage == null || error.localizedMessage == ""){
                                            getView()!!.onErrorApprovalLeave("Unknown Error")
                                        }else{
                                            getView()!!.onErrorApprovalLeave(error.localizedMessage!!)
                                        }
                                    }
                                }
                            }
                        }
                    }
                )
        )
    }
}
