/*
 * Sends a version-check request through apiService.checkVersion on the subscribeOn scheduler and
 * delivers the outcome to the CheckVersionView on the observeOn scheduler. The subscription is
 * added to the inherited disposable container. A response whose status is true goes to
 * onSuccessCheckVersion. A false status, an HTTP error or any other throwable is turned into one
 * string for onErrorCheckVersion, except HTTP 401, which calls onUnAuthorize instead. Nothing
 * reaches the view when isViewAttached is false at the moment the result arrives.
 */
package com.valrito.lite.global.presenter

import android.util.Log
import com.valrito.lite.base.BasePresenter
import com.valrito.lite.global.view.CheckVersionView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import io.reactivex.Scheduler
import java.io.IOException
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Both schedulers are passed in, so whoever builds the presenter chooses the thread that runs the
 * request and the thread that runs the view callbacks.
 */
class CheckVersionPresenter(
    var apiService: ApiService,
    var subscribeOn: Scheduler,
    var observeOn: Scheduler
) : BasePresenter<CheckVersionView>() {

    /**
     * The data map is passed unchanged to apiService.checkVersion. The method returns at once, and
     * its result only arrives later through the view callbacks.
     */
    fun checkVersion(data: HashMap<String, Any>) {
        disposable!!.add(
            apiService.checkVersion(data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe(
                    { version ->
                        Log.d("KENALOG", "code nya ${version}")
                        if (isViewAttached) {
                            // The body's status field alone decides between the success callback
                            // and the error callback.
                            if (version.status!!) {
                                view!!.onSuccessCheckVersion(version)
                            } else {
                                var stringError = ""
                                // A single message is used as it is. Otherwise every message is
                                // appended with a trailing space, so ["a", "b"] gives "a b " and
                                // an empty list gives an empty string.
                                if (version.messages!!.size == 1) {
                                    stringError = version.messages!!.get(0)
                                } else {
                                    for (i in version.messages!!) {
                                        stringError += i + " "
                                    }
                                }
                                view!!.onErrorCheckVersion(stringError)
                            }
                        }
                    },
                    { t ->
                        t.printStackTrace()
                        if (isViewAttached) {
                            var stringError = ""
                            if (t is HttpException) {
                                val response = t
                                Log.d("KENALOG", "code nya ${response.code()}")
                                // These codes get fixed handling and no server body is read for
                                // them: 401 goes to onUnAuthorize, 500 gets its own text, and 502
                                // and 503 share one text.
                                when (response.code()) {
                                    401 -> {
                                        view!!.onUnAuthorize()
                                    }
                                    500 -> {
                                        view!!.onErrorCheckVersion("Internal Server Error")
                                    }
                                    503 -> {
                                        view!!.onErrorCheckVersion("Sistem dalam perbaikan")
                                    }
                                    502 -> {
                                        view!!.onErrorCheckVersion("Sistem dalam perbaikan")
                                    }
                                    else -> {
                                        // For every other code, the error body is read as JSON and
                                        // its messages array is joined by the same rule as a false
                                        // status in the success path.
                                        val responseBody = response.response()!!.errorBody()
                                        try { //get errors in clean string
                                            val jObjError = JSONObject(responseBody!!.string())
                                            val json = jObjError.getJSONArray("messages")
                                            //looping messages[] if exists more than 1 value
                                            if (json.length() == 1) {
                                                stringError = json.get(0).toString()
                                            } else {
                                                for (i in 0 until json.length()) {
                                                    stringError += json.get(i).toString() + " "
                                                }
                                            }
                                            view!!.onErrorCheckVersion(stringError)
                                        } catch (e1: JSONException) {
                                            // If the body is not JSON, has no messages array or
                                            // cannot be read, the HTTP status text from
                                            // response.message() is used instead.
                                            view!!.onErrorCheckVersion(response.message())
                                            e1.printStackTrace()
                                        } catch (e1: IOException) {
                                            view!!.onErrorCheckVersion(response.message())
                                            e1.printStackTrace()
                                        }

                                    }
                                }
                            } else if (t is NoConnectionException) {
                                // A NoConnectionException passes its own localized message through
                                // unchanged.
                                view!!.onErrorCheckVersion(t.localizedMessage!!)
                            } else if (t!!.localizedMessage == null || t!!.localizedMessage == "") {
                                // Any other throwable with a null or empty localized message gets
                                // a generic text; the rest show their own message.
                                view!!.onErrorCheckVersion("Unknown Error")
                            } else {
                                view!!.onErrorCheckVersion(t!!.localizedMessage!!)
                            }
                        }
                    }
                )
        )
    }
}
