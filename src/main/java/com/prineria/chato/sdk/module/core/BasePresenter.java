package com.prineria.chato.sdk.module.core;

import android.content.Context;

import com.google.gson.Gson;

/** Base of the chat presenters: the context, a Gson for the answers and the client's credentials if it has any. */
public class BasePresenter {

    protected Context context;
    protected Gson gson = new Gson();
    protected Customer customer;

    public BasePresenter(Context context) {
        this.context = context;
    }

    /** A client app's credentials on the chat server. */
    public static class Customer {
        public String customer_app_id;
        public String customer_secret;
    }
}
