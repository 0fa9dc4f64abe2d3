/*
 * Loads the shift list for a token and request data through ApiService, runs the call on the
 * injected subscribeOn scheduler and delivers results on observeOn. After dismissing the loading
 * indicator it reports the outcome to the view. A true status passes the parsed response on; a
 * false status, an HTTP error, a connection failure or any other throwable is reduced to a message
 * string, or to onUnAuthorize for a 401. A view must be attached when the call starts. Results
 * that arrive after the view detaches are dropped.
 */
package com.valrito.lite.tukarshift.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.tukarshift.view.ShiftListView
import io.reactivex.Scheduler
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

class ShiftListPresenter(var apiService: ApiService, var subscribeOn: Scheduler, var observeOn: Scheduler) : BasePresenter<ShiftListView>() {

    /**
     * Precondition: a view is attached, since showLoading goes through getView()!! before any
     * check. The subscription is added to the inherited disposable container.
     */
    fun getShiftList(token:String, data:HashMap<String, Any>){
        getView()!!.showLoading()
        disposable!!.add(
            apiService.getShiftList(token, data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe(
                    { result ->
                        if(isViewAttached()){
                            getView()!!.dismissLoading()
                            if(result.status!!){
                                getView()!!.onSuccessGetShiftList(result)
                            }else{
                                // Server messages are joined: a single message is used as is, and
                                // several each end in a newline, so [a, b] gives "a\nb\n". An
                                // empty list gives an empty string.
                                var msg = ""
                                if(result.messages!!.size == 1){
                                    msg = result.messages!![0]
                                }else{
                                    result.messages!!.forEach {
                                        msg += "$it\n"
                                    }
                                }
                                getView()!!.onErrorGetShiftList(msg)
                            }
                        }
                    },
                    { error ->
                        error.printStackTrace()
                        if(isViewAttached()){
                            getView()!!.dismissLoading()
                            if(error is HttpException){
                                var msg =""
                                // The status code chooses the message: 401 goes to onUnAuthorize,
                                // 500 and 502/503 get fixed texts, and any other code reads the
                                // messages array from the error body.
                                when(error.code()){
                                    401->{
                                        getView()!!.onUnAuthorize()
                                    }
                                    500->{
                                        getView()!!.onErrorGetShiftList("Internal Server Error")
                                    }
                                    503,502->{
                                        getView()!!.onErrorGetShiftList("Sistem dalam perbaikan")
                                    }else->{
                                    val responseBody = error.response()!!.errorBody()
                                    try{
                                        val jsonObjectError =JSONObject(responseBody!!.string())
                                        val messages = jsonObjectError.getJSONArray("messages")
                                        // Uses the same joining rule as the false-status branch of
                                        // the success path.
                                        if(messages.length()==1){
                                            msg = messages.get(0).toString()
                                        }else{
                                            for(i in 0 until messages.length()){
                                                msg += "${messages[i]}\n"
                                            }
                                        }
                                        getView()!!.onErrorGetShiftList(msg)
                                    }catch (exc:JSONException){
                                        getView()!!.onErrorGetShiftList(error.message())
                                        exc.printStackTrace()
                                    }catch (exc:IOException){
                                        getView()!!.onErrorGetShiftList(error.message())
                                        exc.printStackTrace()
                                    }
                                }
                                }
                            }else if(error is NoConnectionException){
                                getView()!!.onErrorGetShiftList(error.localizedMessage!!)
                            }else if(error.localizedMessage == null || error.localizedMessage == ""){
                                getView()!!.onErrorGetShiftList("Unknown Error")
                            }else{
                                getView()!!.onErrorGetShiftList(error.localizedMessage!!)
                            }
                        }
                    }
                ))
    }

}
