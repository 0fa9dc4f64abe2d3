/*
 * Uploads one file, read from a URI, as a multipart POST to the upload endpoint, using the
 * logged-in user's bearer token. It reports the returned file URL or an error message through
 * OnUploadAudio. The request starts from the init block as soon as the class is constructed, so
 * there is nothing else to call. The Loading indicator is shown before the request and dismissed
 * on request failure. On success it is dismissed only when isneedLoading is false, so callers that
 * pass true must dismiss it themselves.
 */
package com.prineria.chato.sdk.utils

import android.content.Context
import android.net.Uri
import com.prineria.chato.sdk.data.constant.Api
import com.prineria.chato.sdk.module.request.GGFWRest
import com.prineria.chato.sdk.module.request.RequestInterface
import com.prineria.chato.sdk.utils.FilePath.IOUtils
import com.prineria.ggfw.utils.VolleyMultipartRequest
import org.json.JSONException
import org.json.JSONObject

class AudioUploader(context: Context, loading: Loading, uri: Uri, isneedLoading: Boolean, onUploadAudio: OnUploadAudio) {

    init {
        GGFWRest.POSTMultipart(Api.upload_file(), context, object: RequestInterface.OnMultipartRequest{
            override fun onFailure(error: String?) {
                loading.dismiss()
                onUploadAudio.onFailedUploadAudio(error ?: "")
            }

            override fun requestHeaders(): MutableMap<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers.put("Authorization", "Bearer ${ChatoUtils.getUserLogin(context).access_token}")
                return headers
            }
            override fun requestParam(): MutableMap<String, String> {
                return HashMap()
            }
            override fun requestData(): MutableMap<String, VolleyMultipartRequest.DataPart> {
                val map = hashMapOf<String, VolleyMultipartRequest.DataPart>()
                // The part key is file_name. It uses the URI path as the filename and the whole
                // file read into memory as bytes.
                map.put("file_name", VolleyMultipartRequest.DataPart(uri.path, ChatoUtils.getBytesFile(context, uri), IOUtils.getTypeFile(context, uri)))
                return map
            }

            override fun onPreExecuted() {
                loading.show()
            }
            override fun onSuccess(response: JSONObject?) {
                if(!isneedLoading) loading.dismiss()
                try {
                    // A missing success, result or file_url key throws JSONException, which is
                    // caught below and reported as a failure.
                    if (response!!.getBoolean("success")){
                        val result = response.getJSONObject("result")
                        onUploadAudio.onSuccessUploadAudio(result.getString("file_url"))
                    }else{
                        onUploadAudio.onFailedUploadAudio(response.getString("message"))
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    onUploadAudio.onFailedUploadAudio(e.message ?: "")
                }
            }
        })
    }

    interface OnUploadAudio{
        fun onSuccessUploadAudio(url: String)
        fun onFailedUploadAudio(message: String)
    }
}
