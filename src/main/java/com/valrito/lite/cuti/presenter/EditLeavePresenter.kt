/*
 * Loads the data for editing a leave entry from ApiService and hands the outcome to an
 * EditLeaveView. getEditLeave starts the view's loading state, subscribes on the subscribeOn
 * scheduler, observes on observeOn and keeps the subscription in the inherited disposable. Once a
 * result or error arrives, and only if a view is still attached, loading is dismissed and the
 * outcome is routed to one success, error or unauthorized callback.
 */
package com.valrito.lite.cuti.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.cuti.view.EditLeaveView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import io.reactivex.Scheduler
import java.io.IOException
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

class EditLeavePresenter(var apiService: ApiService,
                         var subscribeOn: Scheduler,
                         var observeOn: Scheduler
) : BasePresenter<EditLeaveView>(){

    /**
     * Requires a set view and a non-null disposable, because both are used with !! before any
     * request; token and data are passed unchanged to ApiService.getEditLeave.
     */
    fun getEditLeave(token :String, data: HashMap<String, Any>){
        view!!.showLoading()
        disposable!!.add(apiService.getEditLeave(token,data)
            .subscribeOn(subscribeOn)
            .observeOn(observeOn)
            .subscribe({
                if (isViewAttached()){
                    view!!.dismissLoading()
                    // status decides the branch even on a successful call and must not be null; a
                    // false status shows the text that getMessages builds from the response's
                    // messages.
                    if (it.status!!){
                        view!!.onSuccessGetEditLeave(it)
                    }else{
                        view!!.onErrorGetEditLeave(getMessages(it.messages))
                    }
                }
            },{
                // Logging happens first, so the stack trace appears even after the view has
                // detached.
                it.printStackTrace()
                if (isViewAttached()){
                    view!!.dismissLoading()
                    if (it is HttpException) {
                        when (it.code()) {
                            // 401 is reported as unauthorized rather than as an error text; 502
                            // and 503 map to the same fixed text and 500 to a separate one.
                            401 -> view!!.onUnAuthorize()
                            500 -> view!!.onErrorGetEditLeave("Internal Server Error")
                            503 -> view!!.onErrorGetEditLeave("Sistem dalam perbaikan")
                            502 -> view!!.onErrorGetEditLeave("Sistem dalam perbaikan")
                            else -> {
                                try {
                                    // Other codes rely on a non-null error body whose text is a
                                    // JSON object holding a "messages" array.
                                    val errorJsonString = it.response().errorBody()!!.string()
                                    var pesan : String
                                    pesan = ""
                                    var messages: JSONArray
                                    messages = JSONObject(errorJsonString)
                                        .getJSONArray("messages")


                                    // A lone message is used verbatim. Several, or none, are
                                    // joined as HTML bullets, e.g. ["A","B"] becomes "&#8226;
                                    // A<br/>&#8226; B<br/>" and [] becomes "".
                                    if(messages.length() == 1){
                                        pesan = messages.get(0).toString()
                                    }else{

                                        for (i in 0 until messages.length()){
                                            pesan += "&#8226; "+messages.get(i)+"<br/>"
                                        }
                                    }
                                    view!!.onErrorGetEditLeave(pesan)
                                }catch (e: JSONException) {
                                    // A body that isn't that JSON shape (JSONException) or can't
                                    // be read (IOException) falls back to the exception's HTTP
                                    // status message.
                                    view!!.onErrorGetEditLeave(it.message())
                                    e.printStackTrace()
                                }catch (e: IOException){
                                    view!!.onErrorGetEditLeave(it.message())
                                    e.printStackTrace()
                                }
                            }
                        }
                    }else {
                        // A NoConnectionException's message is expected to be non-null and is
                        // shown unchanged.
                        if (it is NoConnectionException) {
                            view!!.onErrorGetEditLeave(it.localizedMessage!!)
                        }else {
                            // Any other error shows its own message, or "Unknown Error" when that
                            // message is null or "".
                            if (it.localizedMessage == null || it.localizedMessage == ""){
                                view!!.onErrorGetEditLeave("Unknown Error")
                            }else{
                                view!!.onErrorGetEditLeave(it.localizedMessage!!)
                            }
                        }
                    }
                }
            }))
    }

}
