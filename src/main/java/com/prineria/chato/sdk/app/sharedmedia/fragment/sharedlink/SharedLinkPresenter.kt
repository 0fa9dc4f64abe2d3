/*
 * Fetches shared-link messages from a given URL and reports them to a SharedLinkView.View. getList
 * sends a GET through GGFWRest with a bearer token and optional customer credentials as headers.
 * It then parses the "result" array into Chat objects using the gson inherited from BasePresenter.
 * A non-empty list goes to setListView. An empty list, any message other than "success", or
 * onFailure goes to setEmptyView. The presenter keeps no state besides the view, so each call
 * issues a separate request.
 */
package com.prineria.chato.sdk.app.sharedmedia.fragment.sharedlink

import android.content.Context
import android.util.Log

import com.prineria.chato.sdk.data.DAO.Chat.Chat
import com.prineria.chato.sdk.module.core.BasePresenter
import com.prineria.chato.sdk.module.request.GGFWRest
import com.prineria.chato.sdk.module.request.RequestInterface
import com.prineria.chato.sdk.utils.ChatoUtils

import org.json.JSONArray
import org.json.JSONObject

class SharedLinkPresenter(context: Context?, val view: SharedLinkView.View) : BasePresenter(context), SharedLinkView.Presenter {

    override fun getList(api: String) {
        Log.d("MediaShared", api)
        GGFWRest.GET(
            api, object : RequestInterface.OnGetRequest {
                override fun onPreExecuted() {


                }

                override fun onSuccess(response: JSONObject?) {
                    Log.d("MediaShared", "" + response.toString())
                    // Only the exact message "success" counts as data; for example,
                    // {"message":"success","result":[]} passes here but ends in setEmptyView
                    // below.
                    if (response!!.getString("message") == "success") {
                        val results: JSONArray = response.getJSONArray("result")
                        val data = ArrayList<Chat>()
                        Log.d("MediaShared", "lenght: " + results.length())
                        for (i in 0 until results.length()) {

                            Log.d("MediaShared", "content: " + results.getJSONObject(i))
                            // Each element is turned back into a JSON string and mapped onto Chat
                            // by gson, which by default ignores JSON keys that Chat has no field
                            // for.
                            data.add(gson.fromJson(results.getJSONObject(i).toString(), Chat::class.java))
                        }

                        // The two outcomes are exclusive: the view receives either a list or the
                        // empty state for each response.
                        if (data.size > 0) {
                            view.setListView(data)
                        } else {
                            view.setEmptyView()

                        }

                    } else {
                        view.setEmptyView()

                    }
                }


                override fun onFailure(error: String?) {
                    view.setEmptyView()

                }

                // No parameters are added, because the URL passed to getList already carries the
                // room, user and media type.
                override fun requestParam(): MutableMap<String, String> {
                    return HashMap()
                }

                override fun requestHeaders(): MutableMap<String, String> {
                    val param: MutableMap<String, String> = HashMap()
                    // The token is read through ChatoUtils.getUserLogin on every request, not
                    // cached in the presenter.
                    param["Authorization"] = "Bearer " + ChatoUtils.getUserLogin(context).access_token
                    // customer comes from BasePresenter; when it is null, only the Authorization
                    // header is sent.
                    if (customer != null) {
                        param["customer_app_id"] = customer.customer_app_id.toString() + ""
                        param["customer_secret"] = customer.customer_secret.toString() + ""
                    }
                    return param
                }
            })
    }
}
