package com.prineria.chato.sdk.module.request;

import com.prineria.ggfw.utils.VolleyMultipartRequest;

import org.json.JSONObject;

import java.util.Map;

/** The callbacks of a GGFWRest request; all of them run on the main thread. */
public interface RequestInterface {

    interface OnGetRequest {
        void onPreExecuted();

        void onSuccess(JSONObject response);

        void onFailure(String error);

        Map<String, String> requestParam();

        Map<String, String> requestHeaders();
    }

    interface OnMultipartRequest extends OnGetRequest {
        Map<String, VolleyMultipartRequest.DataPart> requestData();
    }
}
