package com.prineria.chato.sdk.app.sharedmedia.fragment.sharedimage

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prineria.chato.sdk.R
import com.prineria.chato.sdk.app.chatroom.model.ChatRoomUiModel
import com.prineria.chato.sdk.app.photopreview.ImageViewActivity
import com.prineria.chato.sdk.app.playvideo.PlayVideoActivity
import com.prineria.chato.sdk.app.sharedmedia.SharedMediaNewActivity
import com.prineria.chato.sdk.app.sharedmedia.fragment.sharedlink.SharedLinkPresenter
import com.prineria.chato.sdk.app.sharedmedia.fragment.sharedlink.SharedLinkView
import com.prineria.chato.sdk.data.DAO.Chat.Chat
import com.prineria.chato.sdk.data.constant.Api
import com.prineria.chato.sdk.module.core.ChatoBaseApplication
import com.prineria.chato.sdk.utils.BitmapTransform
import com.prineria.chato.sdk.utils.downloader.GTDownloadCallback
import com.prineria.chato.sdk.utils.downloader.GTDownloadManager
import com.prineria.chato.sdk.utils.downloader.GTDownloadRequest
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.io.File

/**
 * The Media tab of SharedMediaNewActivity: the room's (extra "data") pictures and videos in a
 * grid, newest first. A picture opens ImageViewActivity; a video is downloaded into
 * Downloads/Chato/Video once and played in PlayVideoActivity.
 */
class SharedGroupMediaFragment : Fragment(), SharedLinkView.View {

    lateinit var presenter: SharedLinkPresenter
    private val media = ArrayList<Chat>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_shared_media, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = SharedLinkPresenter(context, this)
        media.clear()
        view.findViewById<RecyclerView>(R.id.rv_list).layoutManager = GridLayoutManager(requireContext(), 3)
        view.findViewById<RecyclerView>(R.id.rv_list).adapter = MediaAdapter()
        val intent = requireActivity().intent
        if (intent.hasExtra("data")) {
            val data = intent.getSerializableExtra("data") as ChatRoomUiModel
            presenter.getList(Api.list_room_media(data.room_id, data.user_id, "media"))
        }
    }

    override fun setListView(list: ArrayList<Chat>) {
        media.addAll(list)
        view?.findViewById<RecyclerView>(R.id.rv_list)?.adapter?.notifyDataSetChanged()
        view?.findViewById<RelativeLayout>(R.id.rl_no_data)?.visibility = View.GONE
    }

    override fun setEmptyView() {
        view?.findViewById<RelativeLayout>(R.id.rl_no_data)?.visibility = View.VISIBLE
    }

    override fun onAuthFailed(error: String?) {}

    override fun onErrorConnection(message: String?) {}

    override fun onLoading() {}

    override fun onHideLoading() {}

    private fun play(chat: Chat, uri: Uri) {
        startActivity(Intent(requireContext(), PlayVideoActivity::class.java).putExtra("chat", chat).putExtra("uri", uri.toString()))
    }

    private fun openVideo(chat: Chat, progress: ProgressBar) {
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Chato/Video")
        // Only the last segment of the name is used, so the file stays inside Chato/Video.
        val name = File(chat.message_attachment_name ?: "").name.ifEmpty { Uri.parse(chat.message_attachment).lastPathSegment ?: "video" }
        val file = File(folder, name)
        if (file.isFile) return play(chat, Uri.fromFile(file))
        val host = requireActivity() as SharedMediaNewActivity
        host.permission(object : SharedMediaNewActivity.AskPermission {
            override fun permission() {
                chat.videoDownloding = true
            }
        })
        progress.visibility = View.VISIBLE
        GTDownloadManager(host, object : GTDownloadCallback {
            override fun onProcess(request: GTDownloadRequest) {}

            override fun onCancel(request: GTDownloadRequest) {
                chat.videoDownloding = false
                progress.visibility = View.GONE
            }

            override fun onSuccess(request: GTDownloadRequest) {
                chat.videoDownloding = false
                progress.visibility = View.GONE
                if (isAdded) play(chat, request.destinationUri)
            }
        }).startRequest(GTDownloadRequest(Uri.parse(chat.message_attachment), name)
            .setNotificationVisibility(2)
            .setDestinationUri(Uri.fromFile(folder)))
    }

    inner class MediaAdapter : RecyclerView.Adapter<MediaAdapter.Holder>() {
        inner class Holder(val view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_shared_image, parent, false))

        override fun getItemCount() = media.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val chat = media[position]
            val isImage = chat.message_type == "image"
            val progress = holder.view.findViewById<ProgressBar>(R.id.pb_image)
            holder.view.findViewById<LinearLayout>(R.id.ll_video).visibility = if (isImage) View.GONE else View.VISIBLE
            val seconds = chat.message_attachment_duration
            holder.view.findViewById<TextView>(R.id.tv_time).text = String.format("%02d:%02d", seconds / 60, seconds % 60)
            progress.visibility = View.VISIBLE
            Picasso.get().load(if (isImage) chat.message_attachment else chat.message_attachment_thumbnail)
                .placeholder(ChatoBaseApplication.getInstance().chatoPlaceholder)
                .transform(BitmapTransform())
                .into(holder.view.findViewById<ImageView>(R.id.image), object : Callback {
                    override fun onSuccess() {
                        progress.visibility = View.GONE
                    }

                    override fun onError(e: Exception) {
                        progress.visibility = View.GONE
                    }
                })
            holder.view.setOnClickListener {
                if (isImage) {
                    startActivity(Intent(requireContext(), ImageViewActivity::class.java)
                        .putExtra("title", "Detail").putExtra("image", chat.message_attachment))
                } else {
                    openVideo(chat, progress)
                }
            }
        }
    }
}
