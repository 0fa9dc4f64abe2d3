/*
 * Posts a new comment task through apiService and reports the outcome to the attached
 * CommentTaskView. createCommentTask shows the loading indicator, runs postNewCommentTask on the
 * subscribeOn scheduler and handles the result on observeOn. Both callbacks act only while
 * isViewAttached() is true: they dismiss loading, then call onSuccessCreateComment,
 * onErrorCreateComment or onUnAuthorize. The subscription is added to the inherited disposable.
 */
package com.valrito.lite.todo.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.todo.model.CommentSetupCreateModel
import com.valrito.lite.todo.view.CommentTaskView
import io.reactivex.Scheduler
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException

class CommentTaskPresenter(
        var apiService: ApiService,
        var subscribeOn: Scheduler,
        var observeOn: Scheduler
) : BasePresenter<CommentTaskView>() {

    /**
     * Call only with a view attached and disposable set, because both are dereferenced with !!
     * before any attachment check.
     */
    fun createCommentTask(token: String, data: CommentSetupCreateModel) {
        view!!.showLoading()
        disposable!!.add(apiService.postNewCommentTask(token, data)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe(
                        { res ->
                            if (isViewAttached()) {
                                view!!.dismissLoading()

                                // A false status means the server rejected the comment, and in
                                // that case its messages list must be non-null.
                                if (res.status!!) {
                                    view!!.onSuccessCreateComment(res)
                                } else {
                                    var messages = ""
                                    // One message passes unchanged; otherwise each is followed by
                                    // a space, so ["a", "b"] gives "a b " and an empty list gives
                                    // an empty message.
                                    if (res.messages!!.size == 1) {
                                        messages = res.messages!![0]!!
                                    } else {
                                        for (mess in res.messages!!) {
                                            messages += mess + " "
                                        }
                                    }
                                    view!!.onErrorCreateComment(messages)
                                }
                            }
                        },
                        { throwable ->
                            if (isViewAttached()) {
                                view!!.dismissLoading()

                                // HTTP failures are mapped by code: 401 signals unauthorized, 500,
                                // 502 and 503 get fixed texts, and any other code is read from the
                                // error body.
                                if (throwable is HttpException) {
                                    val err = throwable
                                    when (err.code()) {
                                        401 -> view!!.onUnAuthorize()
                                        502, 503 -> view!!.onErrorCreateComment("Sistem dalam perbaikan")
                                        500 -> view!!.onErrorCreateComment("Internal Server Error")
                                        else -> {
                                            // The body must be JSON with a "messages" array, and
                                            // each entry gets a trailing space even when there is
                                            // only one, so {"messages":["x"]} gives "x ". If the
                                            // body can't be read or parsed, the HTTP status
                                            // message from err.message() is shown instead.
                                            val errorObj = err.response().errorBody()
                                            try {
                                                val responseGson = errorObj!!.string()
                                                var messages = ""

                                                val jsonResponse = JSONObject(responseGson)
                                                val arrayMessage = jsonResponse.getJSONArray("messages")
                                                for (i in 0 until arrayMessage.length()) {
                                                    messages += arrayMessage.get(i).toString() + " "
                                                }
                                                view!!.onErrorCreateComment(messages)
                                            } catch (e: JSONException) {
                                                view!!.onErrorCreateComment(err.message())
                                                e.printStackTrace()
                                            } catch (e: IOException) {
                                                view!!.onErrorCreateComment(err.message())
                                                e.printStackTrace()
                                            }
                                        }
                                    }
                                } else if (throwable is NoConnectionException) {
                                    view!!.onErrorCreateComment(throwable.localizedMessage!!)
                                } else if ((throwable.localizedMessage == null) || (throwable.localizedMessage == "")) {
                                    view!!.onErrorCreateComment("Unknown Error")
                                } else {
                                    view!!.onErrorCreateComment(throwable.localizedMessage!!)
                                }
                            }
                        }
                ))
    }
}
