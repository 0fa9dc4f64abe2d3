/*
 * Loads exchange-shift approvals and passes the outcome to the attached view. A call shows
 * loading, runs the request on subscribeOn, handles results on observeOn, and adds the
 * subscription to the shared disposable set. Each branch that touches the view first checks
 * isViewAttached and then dismisses loading. A reply with status true is handed over whole. Any
 * other outcome becomes one message string, except HTTP 401, which goes to onUnAuthorize.
 */
package com.valrito.lite.persetujuan.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.persetujuan.view.ExchangeShiftApprovalView
import io.reactivex.Scheduler
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

/**
 * The schedulers are injected, so the caller chooses which thread runs the request and which
 * delivers results.
 */
class ExchangeShiftApprovalPresenter(
    var apiService: ApiService,
    var subscribeOn: Scheduler,
    var observeOn: Scheduler
): BasePresenter<ExchangeShiftApprovalView>() {

    /**
     * Call only while a view is attached, because view!! and disposable!! throw on null before any
     * request starts.
     */
    fun getExchangeShiftApproval(token: String, data: HashMap<String,Any>){
        view!!.showLoading()
        disposable!!.add(apiService.getExchangeShiftApproval(token, data)
            .subscribeOn(subscribeOn)
            .observeOn(observeOn)
            .subscribe({
                       // A reply that arrives after the view detaches is dropped, and loading is
                       // not dismissed.
                       if (isViewAttached){
                           view!!.dismissLoading()
                           // A null status makes status!! throw, so neither view callback is
                           // reached.
                           if (it.status!!) {
                               view!!.onSuccessGetExchangeShiftApproval(it)
                           }else{
                               // One message is used as is. Several are joined with a space after
                               // each, so ["a","b"] becomes "a b " with a trailing space.
                               val messages =
                                   if (it.messages!!.size == 1) {
                                       it.messages!![0]
                                   } else {
                                       it.messages!!.fold(""){acc, elements ->
                                           acc +
                                                   elements +
                                                   " "
                                       }
                                   }
                               view!!.onErrorGetExchangeShiftApproval(messages)
                           }
                       }
            }, {
                // The trace is printed even when the view has already detached.
                it.printStackTrace()
                if (isViewAttached)
                {
                    view!!.dismissLoading()
                    if (it is HttpException)
                    {
                        // We had non-2XX http error
                        when(it.code())
                        {
                            // 401 skips the error callback and goes to onUnAuthorize. 500 has its
                            // own text, and 502 and 503 share one.
                            401 -> view!!.onUnAuthorize()
                            500 -> view!!.onErrorGetExchangeShiftApproval("Internal Server Error")
                            502 -> view!!.onErrorGetExchangeShiftApproval("Sistem dalam perbaikan")
                            503 -> view!!.onErrorGetExchangeShiftApproval("Sistem dalam perbaikan")
                            else -> {
                                // A null response or error body throws NullPointerException, which
                                // neither catch clause below handles.
                                val message = it.response()!!.errorBody()
                                try {
                                    val jsonObject = JSONObject(message!!.string())
                                    // A body such as {"messages":["x","y"]} yields "x y ". A
                                    // missing or non-array messages key throws JSONException.
                                    val messageArray = jsonObject.getJSONArray("messages")
                                    var msgError = ""
                                    for (i in 0 until messageArray.length()) {
                                        msgError += "${messageArray[i]} "
                                    }

                                    view!!.onErrorGetExchangeShiftApproval(msgError)
                                }catch (e: JSONException){
                                    // If the JSON cannot be parsed or the body cannot be read, the
                                    // text falls back to the HTTP status message.
                                    view!!.onErrorGetExchangeShiftApproval(it.message())
                                    e.printStackTrace()
                                }catch (e: IOException){
                                    view!!.onErrorGetExchangeShiftApproval(it.message())
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                    else if (it is NoConnectionException)
                    {
                        // No network available
                        view!!.onErrorGetExchangeShiftApproval(it.localizedMessage!!)
                    }
                    else if (!it.localizedMessage.isNullOrEmpty())
                    {
                        // Other errors show their localized message when it is non-empty;
                        // otherwise a generic text is sent.
                        view!!.onErrorGetExchangeShiftApproval(it.localizedMessage!!)
                    }
                    else
                    {
                        view!!.onErrorGetExchangeShiftApproval("Unknown Error")
                    }
                }
            }))
        }
    }
