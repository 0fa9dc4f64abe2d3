/*
 * Logs a user out through ApiService and reports the outcome to a LogoutView. logout shows a
 * loading dialog, runs the request on the subscribeOn scheduler, receives the result on observeOn,
 * and adds the subscription to the disposable inherited from BasePresenter. Both handlers check
 * isViewAttached first and dismiss the dialog before any other view call, so a result that arrives
 * after the view is detached is dropped. Failures become onErrorLogout messages, or onUnAuthorize
 * for HTTP 401.
 */
package com.valrito.lite.profile.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.profile.view.LogoutView
import io.reactivex.Scheduler
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

/**
 * The two schedulers come from the caller, so the caller decides which thread runs the request and
 * which thread receives the result.
 */
class LogoutPresenter(
    var apiService: ApiService,
    var subscribeOn: Scheduler,
    var observeOn: Scheduler
) : BasePresenter<LogoutView>() {

    /**
     * The view must already be attached here, because it is dereferenced before the request starts
     * and outside the isViewAttached check.
     */
    fun logout(token: String) {
        view!!.showLoadingDialog()
        disposable!!.add(
            apiService.logout(token)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({
                    if (isViewAttached) {
                        view!!.dismissLoadingDialog()
                        // A true status means success and the whole response goes to the view;
                        // false sends the response's messages through getMessages. status must not
                        // be null here.
                        if (it.status!!) {
                            view!!.onSuccessLogout(it)
                        } else {
                            view!!.onErrorLogout(getMessages(it.messages))
                        }
                    }
                },{error ->
                  error.printStackTrace()
                  if (isViewAttached){
                    view!!.dismissLoadingDialog()
                    when(error){
                        is HttpException ->{
                            // 401, 500, 502 and 503 map to fixed outcomes, and any other code
                            // falls through to parsing the error body.
                            when(error.code()){
                                401 -> view!!.onUnAuthorize()
                                500 -> view!!.onErrorLogout("Internal Server Error")
                                502, 503 -> view!!.onErrorLogout("Sistem dalam perbaikan")
                                else ->{

                                    // The body is expected to be a JSON object with a "messages"
                                    // array; for example, {"messages":["x"]} shows just "x".
                                    val errBody = error.response().errorBody()
                                    try {
                                        val errResponse = errBody!!.string()
                                        var erroStr = ""
                                        val jsonOBject = JSONObject(errResponse)
                                        val jsonArr = jsonOBject.getJSONArray("messages")
                                        // A single message is shown as plain text, without a
                                        // bullet.
                                        if (jsonArr.length() == 1){
                                            erroStr = jsonArr.get(0).toString()
                                        }else{
                                            // several messages are shown as an HTML bullet list
                                            for ((i,m) in (1..jsonArr.length()).withIndex()) {
                                                // withIndex yields i from 0 to length-1, so get(i)
                                                // stays in range and m goes unused. For example,
                                                // ["a","b"] gives "&#8226; a<br/>&#8226; b<br/>",
                                                // and an empty array gives "".
                                                erroStr += "&#8226; ${jsonArr.get(i)}<br/>"
                                            }
                                        }
                                        view!!.onErrorLogout(erroStr)
                                    }catch (jse: JSONException){
                                        // If the body is not JSON or has no "messages" array, the
                                        // HTTP status message of the exception is shown instead.
                                        view!!.onErrorLogout(error.message())
                                        jse.printStackTrace()
                                    }catch (ioe: IOException){
                                        // Reading the body can fail with an IOException, which
                                        // uses the same status-message fallback.
                                        view!!.onErrorLogout(error.message())
                                        ioe.printStackTrace()
                                    }

                                }
                            }
                        }
                        is NoConnectionException -> view!!.onErrorLogout(error.localizedMessage!!)
                        else -> {
                         // A null or empty localized message would leave the user with a blank
                         // error, so "Unknown Error" is shown in its place.
                         if (error.localizedMessage == null || error.localizedMessage == ""){
                             view!!.onErrorLogout("Unknown Error")
                         }else{
                             view!!.onErrorLogout(error.localizedMessage!!)
                         }
                        }
                    }
                  }
                })

        )
    }
}
