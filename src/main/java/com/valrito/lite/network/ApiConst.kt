package com.valrito.lite.network

object ApiConst {

    // The system property "api.base.url" points the app at another server (the stand-in under stubs/).
    val BASE_URL = System.getProperty("api.base.url") ?: "https://api.backend.example/"

    /**
     * Runs on first access of any ApiConst member, including BASE_URL, loading "keys".
     */
    init {
        System.loadLibrary("keys")
    }

    // Implemented in the native "keys" library
    private external fun getBaseLive(): String?
    private external fun getBaseDev(): String?

}
