/*
 * Submits presence data to the API and turns the outcome into calls on an attached
 * PostPresenceView. postPresence shows loading, runs the request on the subscribeOn scheduler,
 * delivers the result on observeOn and stores the subscription in the disposable inherited from
 * BasePresenter. Both handlers do nothing once the view has detached, and each attached path
 * dismisses loading before reporting. Failures are sorted by HTTP status code first, then
 * NoConnectionException, then any other throwable's localized message.
 */
package com.valrito.lite.presensi.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.presensi.view.PostPresenceView

import io.reactivex.Scheduler

import java.io.IOException
import java.util.HashMap

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

/**
 * The constructor values are mutable properties, so they can be reassigned later, and each
 * postPresence call uses the values set at that moment.
 */
class PostPresencePresenter(var apiService: ApiService,
                            var subscribeOn: Scheduler,
                            var observeOn: Scheduler) : BasePresenter<PostPresenceView>() {

    /**
     * The view and disposable are dereferenced with !! before any attachment check, so both must
     * be set before calling; token and data reach the API unchanged.
     */
    fun postPresence(token: String, data: HashMap<String, Any>) {
        view!!.showLoading()
        disposable!!.add(apiService.postPresence(token, data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({ response: ResponWithoutSpecificDataClass ->
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        // A reply can arrive normally yet carry status false; its messages are
                        // then joined by getMessages and reported as an error.
                        if (response.status!!) {
                            view!!.onSuccessPostPresence(response)
                        } else {
                            view!!.onErrorPostPresence(getMessages(response.messages))
                        }
                    }
                }, { throwable: Throwable ->
                    throwable.printStackTrace()
                    if (isViewAttached) {
                        view!!.dismissLoading()
                        if (throwable is HttpException) {
                            when (throwable.code()) {
                                401 -> {
                                    view!!.onUnAuthorize()
                                }
                                // 502 and 503 share one fixed text and 500 gets another; these
                                // statuses never read the error body.
                                502, 503 -> {
                                    view!!.onErrorPostPresence("Sistem dalam perbaikan")
                                }
                                500 -> {
                                    view!!.onErrorPostPresence("Internal Server Error")
                                }
                                else -> {
                                    // Other statuses, e.g. 422, are expected to carry a JSON body
                                    // such as {"messages": ["..."]}, whose entries become the
                                    // shown text.
                                    var errorMessage: String = ""
                                    val responseBody: ResponseBody? = throwable.response().errorBody()
                                    try {
                                        // The body is read once into a string, since an OkHttp
                                        // response body can be consumed only one time.
                                        val errorMsg: String = responseBody!!.string()
                                        val jsonObject: JSONObject = JSONObject(errorMsg)
                                        // A missing or non-array messages key throws JSONException
                                        // and takes the fallback below.
                                        val errors: JSONArray = jsonObject.getJSONArray("messages")
                                        // A single message is shown as is, several as an HTML bullet list
                                        if (errors.length() == 1) {
                                            errorMessage = errors[0].toString()
                                        } else {
                                            for (i in 0 until errors.length()) {
                                                // For messages ["A", "B"] this builds "&#8226;
                                                // A<br/>&#8226; B<br/>"; an empty array yields an
                                                // empty message.
                                                errorMessage += "&#8226; " + errors[i] + """<br/>"""
                                            }
                                        }

                                        view!!.onErrorPostPresence(errorMessage)
                                    } catch (e: JSONException) {
                                        // When the body is not the expected JSON, or reading it
                                        // throws IOException, Retrofit's HTTP status message is
                                        // shown instead.
                                        view!!.onErrorPostPresence(throwable.message())
                                        e.printStackTrace()
                                    } catch (e: IOException) {
                                        view!!.onErrorPostPresence(throwable.message())
                                        e.printStackTrace()
                                    }
                                }
                            }
                        } else if (throwable is NoConnectionException) {
                            view!!.onErrorPostPresence(throwable.localizedMessage!!)
                        } else {
                            // Any other throwable is shown by its localized message, and a null or
                            // empty one becomes the fixed text Unknown Error.
                            if (throwable.localizedMessage == null || throwable.localizedMessage == "") {
                                view!!.onErrorPostPresence("Unknown Error")
                            } else {
                                view!!.onErrorPostPresence(throwable.localizedMessage!!)
                            }
                        }
                    }
                }))
    }
}
