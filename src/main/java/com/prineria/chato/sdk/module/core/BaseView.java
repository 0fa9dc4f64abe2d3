package com.prineria.chato.sdk.module.core;

/** What every chat screen shows for a request: its loading state and its errors. */
public interface BaseView {
    void onAuthFailed(String error);

    void onErrorConnection(String message);

    void onLoading();

    void onHideLoading();
}
