/*
 * Picasso callback used when a video row's preview is loaded from a file in the local Images
 * folder. It hides the row's progress bar on success and on failure alike.
 */
package com.prineria.chato.sdk.app.sharedmedia.adapter

import android.view.View
import android.widget.ProgressBar
import com.prineria.chato.sdk.R
import com.squareup.picasso.Callback

class ThumbnailLoadLocalCallback(private val vh: SharedInfoMainMediaImagePersonAdapter.ViewHolder) : Callback {
    override fun onSuccess() {
        vh.view.findViewById<ProgressBar>(R.id.pb_image).visibility = View.GONE
    }

    override fun onError(e: Exception) {
        vh.view.findViewById<ProgressBar>(R.id.pb_image).visibility = View.GONE
    }
}
