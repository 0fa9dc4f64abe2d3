/*
 * Loads the user's profile through ApiService and passes the result or an error text to a
 * ProfileView. getProfile shows the loading indicator, runs the request on the subscribeOn
 * scheduler, receives the result on observeOn, and registers the subscription with the inherited
 * disposable. Each handler does nothing unless the view is still attached, and it hides the
 * indicator before reporting. Unlike the other presenters here, this one joins the messages itself
 * with spaces rather than using getMessages or an HTML list.
 */
package com.valrito.lite.profile.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException
import com.valrito.lite.profile.view.ProfileView
import io.reactivex.Scheduler
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

class ProfilePresenter(
    var apiService: ApiService,
    var subscribeOn: Scheduler,
    var observeOn: Scheduler
) : BasePresenter<ProfileView>() {

    /**
     * The view must be attached when this is called, since showLoading is invoked before any
     * attachment check.
     */
    fun getProfile(token: String){
        view!!.showLoading()
        disposable!!.add(
            apiService.getProfile(token)
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({ profileData ->
                    if (isViewAttached){
                        view!!.dismissLoading()
                        if (profileData.status!!){
                            view!!.onSuccessGetProfile(profileData)
                        }else{

                            // A false status requires a non-null messages list; exactly one
                            // message is shown as is, for example ["x"] gives "x".
                            val str = if (profileData.messages!!.size == 1){
                                profileData.messages!![0]!!
                            }else{
                                // Two or more messages are joined, each followed by a space, so
                                // ["a","b"] gives "a b "; an empty list gives "".
                                var s = ""
                                for (m in profileData.messages!!){
                                    s += "$m "
                                }
                                s
                            }

                            view!!.onErrorGetProfile(str)
                        }
                    }
                },{error->
                  error.printStackTrace()
                  if (isViewAttached){
                      view!!.dismissLoading()
                      when(error){
                          is HttpException -> {
                              // 401 goes to onUnAuthorize, 500, 502 and 503 get fixed texts, and
                              // other codes read the error body.
                              when(error.code()){
                                  401 -> view!!.onUnAuthorize()
                                  500 -> view!!.onErrorGetProfile("Internal Server Error")
                                  502, 503 -> view!!.onErrorGetProfile("Sistem dalam perbaikan")
                                  else ->{
                                      val errBody = error.response().errorBody()

                                      try {
                                        val errResponse = errBody!!.string()
                                        val jsonOBject = JSONObject(errResponse)
                                        val jsonArr = jsonOBject.getJSONArray("messages")

                                        var errStr = ""

                                        // withIndex makes i run from 0 to length-1 and m goes
                                        // unused. For example, ["a","b"] gives "a b ", and an
                                        // empty array gives "".
                                        for ((i,m) in (1..jsonArr.length()).withIndex()) {
                                            errStr += "${jsonArr.get(i)} "
                                        }
                                          view!!.onErrorGetProfile(errStr)
                                      }catch (jse: JSONException){
                                          // If the body is not a JSON object with a "messages"
                                          // array, the exception's HTTP status message is shown
                                          // instead.
                                          view!!.onErrorGetProfile(error.message())
                                          jse.printStackTrace()
                                      }catch (ioe: IOException){
                                          // The same fallback is used when reading the body throws
                                          // an IOException.
                                          view!!.onErrorGetProfile(error.message())
                                          ioe.printStackTrace()
                                      }
                                  }
                              }
                          }
                          is NoConnectionException -> view!!.onErrorGetProfile(error.localizedMessage!!)
                          else -> {
                              // Both a missing and an empty localized message become "Unknown
                              // Error", so the view never gets a blank text.
                              if (error.localizedMessage == null || error.localizedMessage == ""){
                                  view!!.onErrorGetProfile("Unknown Error")
                              }else{
                                  view!!.onErrorGetProfile(error.localizedMessage!!)
                              }
                          }
                      }
                  }
                })
        )
    }
}
