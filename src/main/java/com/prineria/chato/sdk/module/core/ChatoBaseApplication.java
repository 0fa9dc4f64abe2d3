package com.prineria.chato.sdk.module.core;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.prineria.chato.sdk.R;
import com.prineria.chato.sdk.data.constant.Api;
import com.prineria.chato.sdk.module.request.GGFWRest;
import com.prineria.chato.sdk.module.request.RequestInterface;
import com.prineria.chato.sdk.utils.ChatoUtils;
import com.prineria.ggfw.utils.VolleyMultipartRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat SDK's Application: signs the app's user in on the chat server with the HR token
 * (keeping the chat user for ChatoUtils.getUserLogin), and holds the push token and the image
 * placeholder of the chat screens.
 */
public class ChatoBaseApplication extends Application {

    private static final String PREFS = "chato";
    private static ChatoBaseApplication instance;
    private String chatoLang = "en";
    private Drawable chatoPlaceholder;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static ChatoBaseApplication getInstance() {
        return instance;
    }

    /** Shown while a chat picture loads. */
    public Drawable getChatoPlaceholder() {
        if (chatoPlaceholder == null) chatoPlaceholder = new ColorDrawable(ContextCompat.getColor(this, R.color.colorMonocrome60_80));
        return chatoPlaceholder;
    }

    public String getChatoLang() {
        return chatoLang;
    }

    /** The device's push token, as the chat server is to reach it. */
    public String getChatoFirebaseToken() {
        return getSharedPreferences(PREFS, MODE_PRIVATE).getString("firebase_token", "");
    }

    public void setChatoFirebaseToken(String token) {
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString("firebase_token", token).apply();
    }

    /**
     * Exchanges the HR token (without "Bearer ") for the chat user and its access token; lang is
     * "id" or "en". The answer reaches the interactor on the main thread.
     */
    public void setChatoToken(final String token, final String lang, final AuthInteractor interactor) {
        chatoLang = lang;
        GGFWRest.POSTMultipart(Api.login(), this, new RequestInterface.OnMultipartRequest() {
            @Override
            public void onPreExecuted() { }

            @Override
            public void onSuccess(JSONObject response) {
                JSONObject user = response.optJSONObject("result");
                if (response.optBoolean("success") && user != null) {
                    ChatoUtils.saveUserLogin(ChatoBaseApplication.this, user.toString());
                    interactor.authResult(true, response.optString("message"));
                } else {
                    interactor.authResult(false, response.optString("message"));
                }
            }

            @Override
            public void onFailure(String error) {
                interactor.authResult(false, error);
            }

            @Override
            public Map<String, String> requestParam() {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("lang", lang);
                return params;
            }

            @Override
            public Map<String, String> requestHeaders() {
                return new HashMap<>();
            }

            @Override
            public Map<String, VolleyMultipartRequest.DataPart> requestData() {
                return new HashMap<>();
            }
        });
    }

    public interface AuthInteractor {
        void authResult(Boolean isSuccess, String message);
    }
}
