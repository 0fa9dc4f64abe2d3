/*
 * An IOException whose message is chosen from the stored session language each time it is read:
 * Indonesian for "in", English for "en", empty otherwise.
 */
package com.valrito.lite.network

import android.content.Context
import com.valrito.lite.utils.SessionManager
import java.io.IOException

class NoConnectionException(var context: Context) : IOException() {

    override fun getLocalizedMessage(): String {
        val lang = SessionManager(context).getLanguage()

        return if (lang == "in") {
            "Tidak ada koneksi internet"
        } else if (lang == "en") {
            "No internet connection"
        } else {
            ""
        }
    }
}
