/*
 * Fetches one overtime's detail through ApiService and hands it, or an error string, to an
 * attached DetailOvertimeView. The request runs on the subscribeOn scheduler, results land on
 * observeOn, and the subscription is kept in the inherited disposable container. Errors follow the
 * same mapping as the cancel presenter. A 401 goes to onUnAuthorize, and 500, 502 and 503 get
 * fixed texts. For other HTTP codes, the "messages" array is read from the body.
 */
package com.valrito.lite.lembur.presenter

import com.valrito.lite.base.BasePresenter
import com.valrito.lite.lembur.model.ResponseDetailOvertime
import com.valrito.lite.lembur.view.DetailOvertimeView
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NoConnectionException

import io.reactivex.Scheduler

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

class DetailOvertimePresenter(var apiService: ApiService, var subscribeOn: Scheduler, var observeOn: Scheduler) : BasePresenter<DetailOvertimeView>() {

	fun detailOvertime(token: String, data: HashMap<String, Any>) {
		// Calling with no attached view throws here, because view is dereferenced before any
		// isViewAttached check.
		view!!.showLoading()

		disposable!!.add(apiService.detailOvertime(token, data)
				.subscribeOn(subscribeOn)
				.observeOn(observeOn)
				.subscribe({ response: ResponseDetailOvertime ->
					if (isViewAttached) {
						view!!.dismissLoading()
						// A false status is a failure even though the call itself succeeded.
						if (response.status!!) {
							view!!.onSuccessDetailOvertime(response)
						} else {
							view!!.onErrorDetailOvertime(getMessages(response.messages))
						}
					}

				}, {error ->
					error.printStackTrace()
					// With a detached view, the error is only printed.
					if (isViewAttached) {
						view!!.dismissLoading()
						if (error is HttpException) {
							when (error.code()) {
								401 -> view!!.onUnAuthorize()
								503 -> view!!.onErrorDetailOvertime("Sistem dalam perbaikan")
								502 -> view!!.onErrorDetailOvertime("Sistem dalam perbaikan")
								500 -> view!!.onErrorDetailOvertime("Internal Server Error")
								else -> {
									// The "messages" array from the error body becomes one string.
									// A single entry is shown plain. Several become "&#8226;
									// X<br/>" bullets, and none gives "".
									val errerBodyResponse = error.response().errorBody()
									try {
										val errorMessageDetail = errerBodyResponse!!.string()
										val jsonObjectError = JSONObject(errorMessageDetail)
										// A missing "messages" array or a non-JSON body throws
										// JSONException, and a failed body read throws
										// IOException. Both fall back to the HTTP status message.
										val messagesBackend = jsonObjectError.getJSONArray("messages")
										var messagesStringJSONArray = ""
										if (messagesBackend.length() == 1) {
											messagesStringJSONArray = messagesBackend.get(0).toString()
										} else {
											for (i in 0 until messagesBackend.length()) {
												messagesStringJSONArray += "&#8226; " + messagesBackend.get(i) + "<br/>"
											}
										}
										view!!.onErrorDetailOvertime(messagesStringJSONArray)
									} catch (jso: JSONException) {
										view!!.onErrorDetailOvertime(error.message())
										jso.printStackTrace()
									} catch (io: IOException) {
										view!!.onErrorDetailOvertime(error.message())
										io.printStackTrace()
									}
								}
							}

						} else {
							if (error is NoConnectionException) {
								view!!.onErrorDetailOvertime(error.localizedMessage)
							} else {
								// For example, an exception with a null message shows "Unknown
								// Error".
								if (error.localizedMessage == null || error.localizedMessage == "") {
									view!!.onErrorDetailOvertime("Unknown Error")
								} else {
									view!!.onErrorDetailOvertime(error.localizedMessage)
								}
							}

						}

					}

				}))
	}
}
