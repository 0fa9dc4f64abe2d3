/*
 * Fetches the details of a leave entry through ApiService and reports the result to a
 * DetailLeaveView. detailLeave shows loading, runs the request on the subscribeOn scheduler,
 * receives results on observeOn and adds the subscription to the presenter's disposable. Both the
 * success and the error handler act only while a view is attached: they dismiss loading and then
 * pick one view callback, with HTTP failures split by status code.
 */
package com.valrito.lite.cuti.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.cuti.view.DetailLeaveView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import io.reactivex.Scheduler
import java.io.IOException
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

class DetailLeavePresenter(
    var apiService: ApiService,
    var subscribeOn: Scheduler,
    var observeOn: Scheduler
) : BasePresenter<DetailLeaveView>(){

    /**
     * The view and disposable must already be set, since both are dereferenced with !! before the
     * request starts; token and data go straight to ApiService.detailLeave.
     */
    fun detailLeave(token: String,data: HashMap<String, Any>){
        view!!.showLoading()
        disposable!!.add(apiService.detailLeave(token,data)
            .subscribeOn(subscribeOn)
            .observeOn(observeOn)
            .subscribe({
                if (isViewAttached()){
                    view!!.dismissLoading()
                    // A delivered response can still signal failure through status, which must be
                    // non-null; its messages are turned into text by getMessages.
                    if (it.status!!){
                        view!!.onSuccessDetailLeave(it)
                    }else{
                        view!!.onErrorDetailLeave(getMessages(it.messages))
                    }
                }
            },{
                // The trace is printed before the attachment check, so a failure is logged even
                // when no view will be told.
                it.printStackTrace()
                if (isViewAttached()){
                    view!!.dismissLoading()
                    if (it is HttpException) {
                        when (it.code()) {
                            // 401 has its own callback instead of an error text; 502 and 503 share
                            // one fixed text and 500 gets another.
                            401 -> view!!.onUnAuthorize()
                            500 -> view!!.onErrorDetailLeave("Internal Server Error")
                            503 -> view!!.onErrorDetailLeave("Sistem dalam perbaikan")
                            502 -> view!!.onErrorDetailLeave("Sistem dalam perbaikan")
                            else -> {
                                try {
                                    // For any other code the error body must be present; it is
                                    // read as a string and must be a JSON object with a "messages"
                                    // array.
                                    val errorJsonString = it.response().errorBody()!!.string()
                                    var pesan : String
                                    pesan = ""
                                    var messages: JSONArray
                                    messages = JSONObject(errorJsonString)
                                        .getJSONArray("messages")


                                    // One message is passed as is. Otherwise each becomes an HTML
                                    // bullet line, e.g. ["A","B"] gives "&#8226; A<br/>&#8226;
                                    // B<br/>", and an empty array gives "".
                                    if(messages.length() == 1){
                                        pesan = messages.get(0).toString()
                                    }else{

                                        for (i in 0 until messages.length()){
                                            pesan += "&#8226; "+messages.get(i)+"<br/>"
                                        }
                                    }
                                    view!!.onErrorDetailLeave(pesan)
                                }catch (e: JSONException) {
                                    // If the body can't be parsed or read, the HTTP status message
                                    // held by the exception is shown instead.
                                    view!!.onErrorDetailLeave(it.message())
                                    e.printStackTrace()
                                }catch (e: IOException){
                                    view!!.onErrorDetailLeave(it.message())
                                    e.printStackTrace()
                                }
                            }
                        }
                    }else {
                        // Non-HTTP failures: a NoConnectionException must carry a message, which
                        // is passed on as is.
                        if (it is NoConnectionException) {
                            view!!.onErrorDetailLeave(it.localizedMessage!!)
                        }else {
                            // A null or empty message, e.g. from an exception built with no text,
                            // becomes "Unknown Error"; otherwise the exception's own message is
                            // shown.
                            if (it.localizedMessage == null || it.localizedMessage == ""){
                                view!!.onErrorDetailLeave("Unknown Error")
                            }else{
                                view!!.onErrorDetailLeave(it.localizedMessage!!)
                            }
                        }
                    }
                }
            }))

    }

}
