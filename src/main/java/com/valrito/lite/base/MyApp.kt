package com.valrito.lite.base

import com.google.firebase.FirebaseApp
import com.prineria.chato.sdk.module.core.ChatoBaseApplication

/**
 * The app's Application (manifest android:name): the chat SDK's application, reachable as
 * MyApp.instance for the chat sign-in (MainActivity). It starts Firebase (push token, messaging)
 * from the google-services values, as the libraries' init provider would in a merged manifest.
 */
class MyApp : ChatoBaseApplication() {

    companion object {
        lateinit var instance: MyApp
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        FirebaseApp.initializeApp(this)
    }
}
