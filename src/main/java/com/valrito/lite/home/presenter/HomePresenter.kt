/*
 * Fetches home and birthday data through ApiService with RxJava, builds a fixed menu locally, and
 * reports each result to the attached HomeView. getHome and getBirthday follow the same path: show
 * loading, add the subscription to the inherited disposable, run the call on subscribeOn and
 * deliver on observeOn, then, only if the view is still attached, dismiss loading and pass on
 * data, error text or an unauthorized signal. getMenu runs synchronously. Each public method
 * dereferences view with !! before anything else, so a view must be attached first.
 */
package com.valrito.lite.home.presenter

import android.content.Context
import com.valrito.lite.R
import com.valrito.lite.base.BasePresenter
import com.valrito.lite.home.model.DataMenu
import com.valrito.lite.home.model.ResponseMenu
import com.valrito.lite.home.view.HomeView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import io.reactivex.Scheduler
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

/**
 * subscribeOn is the scheduler the ApiService call runs on; observeOn is the one the success and
 * error lambdas, and so every view call inside them, run on.
 */
class HomePresenter(var apiService: ApiService, var subscribeOn: Scheduler, var observeOn: Scheduler)
    : BasePresenter<HomeView>(){

    fun getHome(token: String){
        view!!.showLoading()
        // disposable must be non-null here or the call throws before any request is made; the
        // subscription is stored in it rather than dropped.
        disposable!!.add(apiService.getHome(token)
            .subscribeOn(subscribeOn)
            .observeOn(observeOn)
            .subscribe({ home ->
                if (isViewAttached) {
                    view!!.dismissLoading()
                    if (home.status!!) {
                        view!!.onSuccessHome(home)
                    } else {
                        // One message is passed as is; otherwise every message gets a trailing
                        // space, e.g. ["a","b"] gives "a b " and an empty list gives "".
                        var error = ""
                        if (home.messages!!.size == 1)
                            error = home.messages!![0]!!
                        else
                            for (e in home.messages!!)
                                error += "$e "
                        view!!.onErrorHome(error)
                    }
                }
            }, { e ->
                e.printStackTrace()
                if (isViewAttached){
                    view!!.dismissLoading()
                    // HTTP errors are split by status code: 401 goes to onUnAuthorize, 500, 502
                    // and 503 get fixed texts, and any other code reads the server's error body.
                    if (e is HttpException){
                        val code = e.code()
                        when(code){
                            401 -> {
                                view!!.onUnAuthorize()
                            }
                            // 503 and 502 send the same text.
                            503 -> {
                                view!!.onErrorHome("Sistem dalam perbaikan")
                            }
                            500 -> {
                                view!!.onErrorHome("Internal Server Error")
                            }
                            502 -> {
                                view!!.onErrorHome("Sistem dalam perbaikan")
                            }
                            else -> {
                                // join the "messages" array of the error body
                                var errorMsg = ""
                                // The body's "messages" array is joined with trailing spaces, e.g.
                                // ["x","y"] becomes "x y ".
                                val body = e.response()!!.errorBody()
                                try {
                                    // Reading the body can throw IOException, and a body that is
                                    // not JSON or lacks "messages" throws JSONException; both fall
                                    // back to the HTTP status message.
                                    val json = JSONObject(body!!.string())
                                    val data = json.getJSONArray("messages")
                                    val hasil: Int = data.length()
                                    var i = 0
                                    // The do-while always reads index 0, so an empty array must
                                    // skip it; in that case errorMsg stays "" and an empty error
                                    // is still sent.
                                    when (hasil) {
                                        0 -> {}
                                        else -> {
                                            do {
                                                errorMsg += "${data.get(i)} "
                                                i++
                                            } while (i < hasil)
                                        }
                                    }
                                    view!!.onErrorHome(errorMsg)
                                }catch (je: JSONException){
                                    view!!.onErrorHome(e.message())
                                    je.printStackTrace()
                                }catch (ie: IOException){
                                    view!!.onErrorHome(e.message())
                                    ie.printStackTrace()
                                }
                            }
                        }
                    }else if (e is NoConnectionException){
                        view!!.onErrorHome(e.localizedMessage!!)
                    } else if (e.localizedMessage == null || e.localizedMessage == ""){
                        view!!.onErrorHome("Unknown Error")
                    }else{
                        view!!.onErrorHome(e.localizedMessage!!)
                    }
                }
            })
        )
    }

    /**
     * Builds the menu without any network call, so loading is shown and dismissed within the same
     * call.
     */
    fun getMenu(context: Context){
        view!!.showLoading()

        val data = ArrayList<DataMenu>()
        data.add(DataMenu(91, context.getString(R.string.about),"", R.drawable.ic_menu_about))
        data.add(DataMenu(92, context.getString(R.string.regulation),"", R.drawable.ic_menu_regulation))
        data.add(DataMenu(93, context.getString(R.string.directory),"", R.drawable.ic_menu_directory))
        data.add(DataMenu(94, context.getString(R.string.presence),"", R.drawable.ic_menu_presence))
        // This label is a literal string, not a resource, unlike the other four entries.
        data.add(DataMenu(96, "HR","", R.drawable.ic_menu_ga))

        // The menu is wrapped with status true and the OK string as its only message.
        val menu = ResponseMenu(true, arrayListOf(context.getString(R.string.ok)), data)

        view!!.dismissLoading()

        view!!.onSuccessMenu(menu)
    }

    /**
     * Same flow as getHome, reporting to onSuccessBirthday and onErrorBirthday; a 401 still goes
     * to the shared onUnAuthorize.
     */
    fun getBirthday(token: String){
        view!!.showLoading()
        disposable!!.add(apiService.getBirthday(token)
            .subscribeOn(subscribeOn)
            .observeOn(observeOn)
            .subscribe({ birthday ->
                if (isViewAttached) {
                    view!!.dismissLoading()
                    if (birthday.status!!) {
                        view!!.onSuccessBirthday(birthday)
                    } else {
                        // Same joining as getHome: one message as is, several each followed by a
                        // space.
                        var error = ""
                        if (birthday.messages!!.size == 1)
                            error = birthday.messages!![0]!!
                        else
                            for (e in birthday.messages!!)
                                error += "$e "
                        view!!.onErrorBirthday(error)
                    }
                }
            }, { e ->
                e.printStackTrace()
                if (isViewAttached){
                    view!!.dismissLoading()
                    if (e is HttpException){
                        val code = e.code()
                        when(code){
                            401 -> {
                                view!!.onUnAuthorize()
                            }
                            503 -> {
                                view!!.onErrorBirthday("Sistem dalam perbaikan")
                            }
                            500 -> {
                                view!!.onErrorBirthday("Internal Server Error")
                            }
                            502 -> {
                                view!!.onErrorBirthday("Sistem dalam perbaikan")
                            }
                            else -> {
                                // join the "messages" array of the error body
                                var errorMsg = ""
                                // As in getHome, the "messages" array of the error body is joined;
                                // read or parse failures fall back to the HTTP status message.
                                val body = e.response()!!.errorBody()
                                try {
                                    val json = JSONObject(body!!.string())
                                    val data = json.getJSONArray("messages")
                                    val hasil: Int = data.length()
                                    var i = 0
                                    when (hasil) {
                                        // An empty array skips the loop, so onErrorBirthday
                                        // receives "".
                                        0 -> {}
                                        else -> {
                                            do {
                                                errorMsg += "${data.get(i)} "
                                                i++
                                            } while (i < hasil)
                                        }
                                    }
                                    view!!.onErrorBirthday(errorMsg)
                                }catch (je: JSONException){
                                    view!!.onErrorBirthday(e.message())
                                    je.printStackTrace()
                                }catch (ie: IOException){
                                    view!!.onErrorBirthday(e.message())
                                    ie.printStackTrace()
                                }
                            }
                        }
                    }else if (e is NoConnectionException){
                        view!!.onErrorBirthday(e.localizedMessage!!)
                    } else if (e.localizedMessage == null || e.localizedMessage == ""){
                        view!!.onErrorBirthday("Unknown Error")
                    }else{
                        view!!.onErrorBirthday(e.localizedMessage!!)
                    }
                }
            })
        )
    }

}
