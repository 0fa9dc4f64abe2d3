package com.valrito.lite.network

object ApiConst {

    val BASE_URL = "https://api.backend.example/"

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
