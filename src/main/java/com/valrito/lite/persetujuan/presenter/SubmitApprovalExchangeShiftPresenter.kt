/*
 * Sends a shift-exchange approval to the server and turns the outcome into one view callback.
 * approveExchangeShift shows loading, runs the ApiService call on the subscribeOn scheduler and
 * receives results on observeOn, adding the subscription to the disposable container from
 * BasePresenter. Both result handlers check isViewAttached first, so a result that arrives after
 * the view is detached never reaches it. Failures are sorted by HTTP status, then by a JSON
 * messages body, then by the exception's own message.
 */
package com.valrito.lite.persetujuan.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.persetujuan.view.SubmitApprovalExchangeShiftView

import io.reactivex.Scheduler

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

/**
 * The schedulers are constructor parameters, so whoever builds the presenter chooses the thread
 * the request runs on and the thread the callbacks run on.
 */
class SubmitApprovalExchangeShiftPresenter (
    var apiService: ApiService
    ,var subscribeOn : Scheduler
    ,var observeOn   : Scheduler

) : BasePresenter<SubmitApprovalExchangeShiftView>(){
    fun approveExchangeShift(
        token       : String,
        data        : HashMap<String, Any>

    ){
        // getView() is force-unwrapped before any attachment check, so a view must be attached
        // when this is called.
        getView()!!.showLoading()
        getDisposable()!!.add(
            apiService.approveExchangeShift(
                token
                ,data
            ).subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe(
                    {response ->
                        if (isViewAttached){
                            getView()!!.dismissLoading()
                            // A reply can arrive as an HTTP success yet carry status false; its
                            // messages then go through getMessages to the error callback.
                            if (response.status!!){
                                getView()!!.onSuccessApprovalExchangeShift(response)
                            }else{
                                getView()!!.onErrorApprovalExchangeShift(getMessages(response.messages))
                            }
                        }

                    },
                    {error ->
                        error.printStackTrace()
                        if (isViewAttached){
                            getView()!!.dismissLoading()
                            if (error is HttpException) {
                                val code = error.code()
                                // The body is read here but used only in the else branch below, so
                                // the 500, 401, 502 and 503 cases never parse it.
                                val errorBody = error.response().errorBody()


                                when (code) {
                                    500 -> {
                                        getView()!!.onErrorApprovalExchangeShift("Internal Server Error")
                                    }
                                    401 -> {
                                        // 401 is the only status routed to onUnAuthorize rather
                                        // than onErrorApprovalExchangeShift.
                                        getView()!!.onUnAuthorize()
                                    }
                                    502 -> {
                                        // 502 and 503 share one fixed message.
                                        getView()!!.onErrorApprovalExchangeShift("Sistem dalam perbaikan")
                                    }
                                    503 -> {
                                        getView()!!.onErrorApprovalExchangeShift("Sistem dalam perbaikan")
                                    }
                                    else -> {

                                        // Any other status, such as 400 or 422, is expected to
                                        // have a JSON body.
                                        try {
                                            // The error body carries a "messages" array; several messages become an HTML bullet list
                                            val rs = errorBody!!.string()
                                            val obj = JSONObject(rs)
                                            val array = obj.getJSONArray("messages")
                                            var msgs: String = ""
                                            // A single message is passed bare, with no bullet or
                                            // break.
                                            if (array.length() == 1) {
                                                msgs = array.get(0).toString()
                                            } else {
                                                // An empty array also lands here; the loop runs zero
                                                // times and an empty string reaches the view.
                                                for (i in 0 until array.length()) {
                                                    // For example, ["A","B"] gives "&#8226;
                                                    // A<br/>&#8226; B<br/>", with a trailing break after
                                                    // the last item.
                                                    msgs += "&#8226; ${array.get(i)}" + "<br/>"
                                                }
                                            }
                                            getView()!!.onErrorApprovalExchangeShift(msgs)
                                        } catch (e: JSONException) {
                                            // If the body is not JSON or has no messages array,
                                            // the view gets the HTTP status message from the
                                            // exception instead.
                                            getView()!!.onErrorApprovalExchangeShift(error.message())
                                            e.printStackTrace()
                                        } catch (e: IOException) {
                                            getView()!!.onErrorApprovalExchangeShift(error.message())
                                            e.printStackTrace()
                                        }
                                    }

                                }

                            }else{
                                when (error) {
                                    is NoConnectionException -> {
                                        // The message of NoConnectionException is force-unwrapped,
                                        // so it is assumed to be non-null.
                                        getView()!!.onErrorApprovalExchangeShift(error.localizedMessage!!)
                                    }
                                    else -> {
                                        // Any other exception with a null or empty message yields
                                        // "Unknown Error", so this branch never sends the view a
                                        // blank string.
                                        if (error.localizedMessage == null || error.localizedMessage == ""){
                                            getView()!!.onErrorApprovalExchangeShift("Unknown Error")
                                        }else{
                                            getView()!!.onErrorApprovalExchangeShift(error.localizedMessage!!)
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
