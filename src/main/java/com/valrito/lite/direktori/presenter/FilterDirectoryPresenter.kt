/*
 * Loads two filter lists for FilterDirectoryView through apiService, with the same
 * request-and-report flow in getUnit and getPosition. Each method shows loading, runs the call on
 * the subscribeOn scheduler, delivers on observeOn and adds the subscription to the inherited
 * disposable container. A response with a true status goes to the matching onSuccess callback and
 * everything else to the matching onError callback, except HTTP 401, which goes to onUnAuthorize.
 * The two methods share only the view and the container, and nothing orders their calls.
 */
package com.valrito.lite.direktori.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.direktori.view.FilterDirectoryView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import io.reactivex.Scheduler
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

class FilterDirectoryPresenter(var apiService: ApiService, var subscribeOn: Scheduler, var observeOn: Scheduler) : BasePresenter<FilterDirectoryView>() {
    /**
     * view!! throws at once if no view is attached, so getUnit must be called only after the view
     * attaches; the callbacks, by contrast, check isViewAttached first.
     */
    fun getUnit(token: String){
        this.view!!.showLoading()
        this.disposable!!.add(apiService.getUnit(token).subscribeOn(subscribeOn).observeOn(observeOn)
            .subscribe({
                unit ->
                if (isViewAttached()){
                    this.view!!.dismissLoading()
                    // status!! throws on a null status. A false status passes unit.messages
                    // through the inherited getMessages into onErrorUnit.
                    if (unit.status!!){
                        this.view!!.onSuccessUnit(unit)
                    }else{
                        this.view!!.onErrorUnit(getMessages(unit.messages))
                    }
                }
            },{
                error ->
                error.printStackTrace()
                if (isViewAttached()){
                    this.view!!.dismissLoading()
                    if (error is HttpException) {
                        var statusCode: Int = error.code()
                        // 503 and 502 give the same fixed text, 500 gives "Internal Server Error",
                        // and 401 calls onUnAuthorize with no text. Any other code, for example
                        // 404 or 422, is read from the response body.
                        when (statusCode) {
                            503 -> {
                                this.view!!.onErrorUnit("Sistem dalam perbaikan")
                            }
                            401 -> {
                                this.view!!.onUnAuthorize()
                            }
                            500 -> {
                                this.view!!.onErrorUnit("Internal Server Error")
                            }
                            502 -> {
                                this.view!!.onErrorUnit("Sistem dalam perbaikan")
                            }
                            else -> {
                                try {
                                    // string() reads the error body and can throw IOException, and
                                    // a body without a messages array throws JSONException. Either
                                    // way the view gets error.message(), the HTTP reason phrase,
                                    // instead.
                                    val jsonObject = JSONObject(error.response().errorBody()!!.string())
                                    val array = jsonObject.getJSONArray("messages")
                                    var message = ""
                                    // ["A"] gives "A". ["A","B"] gives the bulleted HTML "&#8226;
                                    // A<br/>&#8226; B<br/>". [] gives "".
                                    if (array.length() == 1) {
                                        for (x in 0..array.length() - 1) {
                                            message = "${array.get(x)}"
                                        }
                                    } else {
                                        for (x in 0..array.length() - 1) {
                                            message += "&#8226; ${array.get(x)}<br/>"
                                        }
                                    }
                                    this.view!!.onErrorUnit(message)
                                } catch (e: JSONException) {
                                    this.view!!.onErrorUnit("${error.message()}")
                                    e.printStackTrace()
                                } catch (e: IOException) {
                                    this.view!!.onErrorUnit("${error.message()}")
                                    e.printStackTrace()
                                }
                            }
                        }
                    }else if (error is NoConnectionException){
                        // The connection failure's own message is passed on as it stands; !!
                        // throws if it is null.
                        this.view!!.onErrorUnit (error.localizedMessage!!)
                    } else {
                        // Any other throwable shows its own message, or "Unknown Error" when that
                        // message is null or empty.
                        if (error.localizedMessage == null || error.localizedMessage == ""){
                            this.view!!.onErrorUnit("Unknown Error")
                        }else{
                            this.view!!.onErrorUnit(error.localizedMessage!!)
                        }
                    }
                }
            }))
    }

    /**
     * Follows the same flow as getUnit, but calls getPosition and reports through the position
     * callbacks; it too needs an attached view before the call.
     */
    fun getPosition(token: String){
        this.view!!.showLoading()
        this.disposable!!.add(apiService.getPosition(token).subscribeOn(subscribeOn).observeOn(observeOn)
            .subscribe({
                position ->
                if (isViewAttached()){
                    this.view!!.dismissLoading()
                    // A true status hands the whole response to onSuccessPosition; a false one
                    // sends position.messages through getMessages.
                    if (position.status!!){
                        this.view!!.onSuccessPosition(position)
                    }else{
                        this.view!!.onErrorPosition(getMessages(position.messages))
                    }
                }
            },{
                error ->
                error.printStackTrace()
                if (isViewAttached()){
                    this.view!!.dismissLoading()
                    if (error is HttpException) {
                        var statusCode: Int = error.code()
                        // This mirrors the code table in getUnit and in DirectoryPresenter, so a
                        // change to one mapping must be made in all three to keep them in step.
                        when (statusCode) {
                            503 -> {
                                this.view!!.onErrorPosition("Sistem dalam perbaikan")
                            }
                            401 -> {
                                this.view!!.onUnAuthorize()
                            }
                            500 -> {
                                this.view!!.onErrorPosition("Internal Server Error")
                            }
                            502 -> {
                                this.view!!.onErrorPosition("Sistem dalam perbaikan")
                            }
                            else -> {
                                try {
                                    val jsonObject = JSONObject(error.response().errorBody()!!.string())
                                    val array = jsonObject.getJSONArray("messages")
                                    var message = ""
                                    // A single entry is shown bare, since the loop runs only for x
                                    // = 0. Two or more become bulleted HTML lines: ["X","Y"] gives
                                    // two "&#8226;" lines, each ending in <br/>. An empty array
                                    // gives an empty text.
                                    if (array.length() == 1) {
                                        for (x in 0..array.length() - 1) {
                                            message = "${array.get(x)}"
                                        }
                                    } else {
                                        for (x in 0..array.length() - 1) {
                                            message += "&#8226; ${array.get(x)}<br/>"
                                        }
                                    }
                                    this.view!!.onErrorPosition(message)
                                } catch (e: JSONException) {
                                    this.view!!.onErrorPosition("${error.message()}")
                                    e.printStackTrace()
                                } catch (e: IOException) {
                                    this.view!!.onErrorPosition("${error.message()}")
                                    e.printStackTrace()
                                }
                            }
                        }
                    }else if (error is NoConnectionException){
                            this.view!!.onErrorPosition (error.localizedMessage!!)
                    } else {
                        if (error.localizedMessage == null || error.localizedMessage == ""){
                            this.view!!.onErrorPosition("Unknown Error")
                        }else{
                            this.view!!.onErrorPosition(error.localizedMessage!!)
                        }
                    }
                }
            }))
    }
}
