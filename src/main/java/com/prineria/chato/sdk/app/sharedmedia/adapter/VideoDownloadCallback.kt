/*
 * Handles the end of a video download started by the adapter's click listener. Both outcomes pass
 * a flag-clearing object to the hosting activity's permission method and hide the row's spinner.
 * Only success then plays the file. adapter.context must be a UserRoomDetailNewActivity, or the
 * cast throws.
 */
package com.prineria.chato.sdk.app.sharedmedia.adapter

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.prineria.chato.sdk.R
import com.prineria.chato.sdk.app.chatroomdetail.UserRoomDetailNewActivity
import com.prineria.chato.sdk.data.DAO.Chat.Chat
import com.prineria.chato.sdk.utils.downloader.GTDownloadCallback
import com.prineria.chato.sdk.utils.downloader.GTDownloadRequest

class VideoDownloadCallback(private val adapter: SharedInfoMainMediaImagePersonAdapter,
                            private val vh: SharedInfoMainMediaImagePersonAdapter.ViewHolder,
                            private val chat: Chat) : GTDownloadCallback {
    /**
     * Progress updates are ignored, so the spinner stays visible until cancel or success.
     */
    override fun onProcess(DownloadRequest: GTDownloadRequest) {

    }

    override fun onCancel(DownloadRequest: GTDownloadRequest) {
        (adapter.context as UserRoomDetailNewActivity).permission(AskPermissionCancelDownloading(chat, adapter))
        vh.view.findViewById<ProgressBar>(R.id.pb_image).visibility = View.GONE
    }

    override fun onSuccess(DownloadRequest: GTDownloadRequest) {
        (adapter.context as UserRoomDetailNewActivity).permission(AskPermissionDownloadFinished(chat, adapter))
        vh.view.findViewById<ProgressBar>(R.id.pb_image).visibility = View.GONE
        // Plays from the request's destination URI, after the flag has been cleared and the
        // spinner hidden.
        adapter.onOpenVideo(vh.view.findViewById(R.id.image) as ImageView, chat, DownloadRequest.destinationUri)
    }
}
