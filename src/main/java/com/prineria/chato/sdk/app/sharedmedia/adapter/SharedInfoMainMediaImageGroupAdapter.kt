/*
 * Shows shared chat images and videos as a grid and opens each one on tap. onBindViewHolder splits
 * each Chat by message type: images open ImageViewActivity, and anything else is drawn as a video
 * with a duration overlay. A tapped video plays from a local copy under Downloads/Chato/Video if
 * one exists; otherwise it is fetched with GTDownloadManager and then handed to onOpenVideo.
 * Thumbnails come from the Chat's in-memory bitmap first, then from a file in
 * Downloads/Chato/Images named after the URL's last segment, then from the network through
 * Picasso. Callers fill the list through addAll and may reorder it with sortByDate, which does not
 * refresh the view by itself.
 */
package com.prineria.chato.sdk.app.sharedmedia.adapter

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.prineria.chato.sdk.R
import com.prineria.chato.sdk.app.grouproomdetail.GroupInfoNewActivity
import com.prineria.chato.sdk.app.photopreview.ImageViewActivity
import com.prineria.chato.sdk.app.playvideo.PlayVideoActivity
import com.prineria.chato.sdk.data.DAO.Chat.Chat
import com.prineria.chato.sdk.module.core.ChatoBaseApplication
import com.prineria.chato.sdk.utils.BitmapTransform
import com.prineria.chato.sdk.utils.ChatoUtils
import com.prineria.chato.sdk.utils.DateFormatUtilChat
import com.prineria.chato.sdk.utils.FilePath.IOUtils
import com.prineria.chato.sdk.utils.downloader.GTDownloadCallback
import com.prineria.chato.sdk.utils.downloader.GTDownloadManager
import com.prineria.chato.sdk.utils.downloader.GTDownloadRequest
import com.prineria.ggfw.utils.GGFWUtil
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.item_shared_image_main.view.*

import java.util.Collections

/**
 * The context is cast to Activity in onOpenVideo and to GroupInfoNewActivity when a video is
 * downloaded, so it must be that activity for those taps to work.
 */
class SharedInfoMainMediaImageGroupAdapter(
    var context: Context
) : RecyclerView.Adapter<SharedInfoMainMediaImageGroupAdapter.ViewHolder>() {

    /**
     * The backing data for getItemCount and onBindViewHolder; addAll and sortByDate change it in
     * place.
     */
    var list: ArrayList<Chat> = arrayListOf()

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_shared_image_main, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Views are recycled, so each branch sets ll_video and pb_image visibility and replaces the
     * click listener on every bind rather than relying on an earlier binding.
     */
    override fun onBindViewHolder(vh: ViewHolder, pos: Int) {
        val item = pos
        val chat: Chat = list[item]

        // Only the exact type "image" takes this branch; any other value, null included, is
        // treated as a video.
        if (chat.getMessage_type() == "image") {
            vh.view.ll_video.visibility = View.GONE
            vh.view.pb_image.visibility = View.VISIBLE

            vh.view.setOnClickListener {
                val bundle = Bundle()
                bundle.putString("title", "Detail")
                bundle.putString("image", chat.getMessage_attachment())
                context.startActivity(
                    Intent(context, ImageViewActivity::class.java)
                        .putExtras(bundle)
                )
            }

            // A bitmap already held by the Chat wins, and cancelRequest stops a Picasso load still
            // pending for this recycled view from replacing it afterwards.
            if (chat.getBitmap_image() != null) {
                Picasso.get().cancelRequest(vh.view.image)
                vh.view.image.setImageBitmap(chat.getBitmap_image())
                vh.view.pb_image.visibility = View.GONE
            } else {
                if (GGFWUtil.isValidURL(chat.getMessage_attachment())) {
                    // local copy is looked up by the last segment of the attachment URL
                    val file = Uri.withAppendedPath(
                        Uri.fromFile(
                            Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS
                            )
                        ), "Chato/Images/" + chat.getMessage_attachment()!!.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[chat.getMessage_attachment()!!.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().size - 1]
                    )

                    // The URI string becomes a path for IOUtils by removing "file:/"; when no
                    // local copy is found, the full image is loaded from the attachment URL
                    // instead.
                    if(!IOUtils.isFileExist(file.toString().replace("file:/",""))) {
                        Picasso.get()
                            .load(chat.getMessage_attachment())
                            .placeholder(ChatoBaseApplication.getInstance().getChatoPlaceholder())
                            .transform(BitmapTransform())
                            .into(vh.view.image, object : com.squareup.picasso.Callback {
                                override fun onSuccess() {
                                    vh.view.pb_image.visibility = View.GONE
                                }

                                override fun onError(e: Exception) {
                                    vh.view.pb_image.visibility = View.GONE
                                }
                            })
                    } else{
                        Picasso.get()
                            .load(file)
                            .placeholder(ChatoBaseApplication.getInstance().getChatoPlaceholder())
                            .transform(BitmapTransform())
                            .into(vh.view.image, object : com.squareup.picasso.Callback {
                                override fun onSuccess() {
                                    vh.view.pb_image.visibility = View.GONE
                                }

                                override fun onError(e: Exception) {
                                    vh.view.pb_image.visibility = View.GONE
                                }
                            })
                    }

                } else {
                    // For a non-URL attachment the view is cleared and the spinner hidden, so a
                    // recycled cell does not keep another row's picture.
                    Picasso.get().cancelRequest(vh.view.image)
                    vh.view.image.setImageDrawable(null)
                    vh.view.pb_image.visibility = View.GONE
                }
            }

        } else {
            // The video overlay and spinner are shown first; the spinner is hidden later by
            // whichever thumbnail path runs below.
            vh.view.ll_video.visibility = View.VISIBLE
            vh.view.pb_image.visibility = View.VISIBLE
            // The duration is read in seconds and shown as mm:ss by convertTime.
            vh.view.tv_time.text = convertTime(chat.getMessage_attachment_duration())

            vh.view.setOnClickListener {
                if (GGFWUtil.isValidURL(chat.getMessage_attachment())) {
                    val fileName = chat.getMessage_attachment()!!.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[chat.getMessage_attachment()!!.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().size - 1]
                    // The cleaned name from localFileName is used both for the existence check and
                    // as the download's file name, so a finished download is found on the next
                    // tap.
                    val attachmentName = localFileName(chat.getMessage_attachment_name())
                    // file is the folder given to the download as its destination, while file2 is
                    // the full path the downloaded video is expected to have.
                    val file = Uri.withAppendedPath(
                        Uri.fromFile(
                            Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS
                            )
                        ), "Chato/Video"
                    )
                    val file2 = Uri.withAppendedPath(
                        Uri.fromFile(
                            Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS
                            )
                        ), "Chato/Video/" + attachmentName
                    )
                    vh.view.pb_image.visibility = View.VISIBLE
                    val exist = IOUtils.isFileExist(file2.toString().replace("file:/",""))
                    // With a local copy the video opens at once and no download starts.
                    if(exist) {
                        onOpenVideo(vh.view.image, chat, file2)
                        vh.view.pb_image.visibility = View.GONE
                    } else {
                        (context as GroupInfoNewActivity).permission(object : GroupInfoNewActivity.AskPermission {
                            override fun permission() {
                                chat.setVideoDownloding(true)
                                this@SharedInfoMainMediaImageGroupAdapter.notifyDataSetChanged()
                            }
                        })
                        // onSuccess and onCancel both clear the downloading flag and hide the
                        // spinner, but only onSuccess opens the player, using the request's
                        // destinationUri.
                        GTDownloadManager(context, object : GTDownloadCallback {
                            override fun onSuccess(request: GTDownloadRequest) {
                                (context as GroupInfoNewActivity).permission(object : GroupInfoNewActivity.AskPermission {
                                    override fun permission() {
                                        chat.setVideoDownloding(false)
                                        this@SharedInfoMainMediaImageGroupAdapter.notifyDataSetChanged()
                                    }
                                })
                                vh.view.pb_image.visibility = View.GONE
                                onOpenVideo(vh.view.image, chat, request.destinationUri)
                            }

                            override fun onCancel(request: GTDownloadRequest) {
                                (context as GroupInfoNewActivity).permission(object : GroupInfoNewActivity.AskPermission {
                                    override fun permission() {
                                        chat.setVideoDownloding(false)
                                        this@SharedInfoMainMediaImageGroupAdapter.notifyDataSetChanged()
                                    }
                                })
                                vh.view.pb_image.visibility = View.GONE
                            }

                            // Progress reports are ignored, so the spinner stays visible until the
                            // download succeeds or is cancelled.
                            override fun onProcess(request: GTDownloadRequest) {}
                        })
                            .startRequest(
                                GTDownloadRequest(
                                    Uri.parse(chat.getMessage_attachment()),
                                    attachmentName
                                )
                                    .setNotificationVisibility(2)
                                    .setDestinationUri(file))
                    }
                }
            }

            // The video thumbnail follows the same order as images: cached bitmap, then a local
            // file in Chato/Images named by the URL's last segment, then the network.
            if (chat.getBitmap_image() != null) {
                vh.view.image.setImageBitmap(chat.getBitmap_image())
                vh.view.pb_image.visibility = View.GONE
            } else {
                if (GGFWUtil.isValidURL(chat.getMessage_attachment())) {
                    val file = Uri.withAppendedPath(
                        Uri.fromFile(
                            Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS
                            )
                        ), "Chato/Images/" + chat.getMessage_attachment()!!.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[chat.getMessage_attachment()!!.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().size - 1]
                    )

                    // With no local file, the remote load uses the attachment's thumbnail URL
                    // rather than the video URL.
                    if(!IOUtils.isFileExist(file.toString().replace("file:/",""))) {
                        Picasso.get()
                            .load(chat.getMessage_attachment_thumbnail())
                            .placeholder(ChatoBaseApplication.getInstance().getChatoPlaceholder())
                            .transform(BitmapTransform())
                            .into(vh.view.image, object : com.squareup.picasso.Callback {
                                override fun onSuccess() {
                                    vh.view.pb_image.visibility = View.GONE
                                }

                                override fun onError(e: Exception) {
                                    vh.view.pb_image.visibility = View.GONE
                                }
                            })
                    } else{
                        Picasso.get()
                            .load(file)
                            .placeholder(ChatoBaseApplication.getInstance().getChatoPlaceholder())
                            .transform(BitmapTransform())
                            .into(vh.view.image, object : com.squareup.picasso.Callback {
                                override fun onSuccess() {
                                    vh.view.pb_image.visibility = View.GONE
                                }

                                override fun onError(e: Exception) {
                                    vh.view.pb_image.visibility = View.GONE
                                }
                            })
                    }

                } else {
                    Picasso.get().cancelRequest(vh.view.image)
                    vh.view.image.setImageDrawable(null)
                    vh.view.pb_image.visibility = View.GONE
                }
            }
        }
    }

    /**
     * The Chat is passed as a Serializable and the uri as a string; on Lollipop and later the
     * tapped view gets the transition name "video" for a shared-element animation, which needs the
     * context to be an Activity.
     */
    fun onOpenVideo(view: View, chat: Chat, uri: Uri) {
        val bundle = Bundle()
        bundle.putSerializable("chat", chat)
        bundle.putString("uri", uri.toString())
        if (!ChatoUtils.isPreLolipop()) {
            view.transitionName = "video"
            val options: ActivityOptions = ActivityOptions.makeSceneTransitionAnimation(
                context as Activity, view, ViewCompat.getTransitionName(view)
            )
            context.startActivity(
                Intent(context, PlayVideoActivity::class.java)
                    .putExtras(bundle), options.toBundle()
            )
        } else {
            context.startActivity(
                Intent(context, PlayVideoActivity::class.java)
                    .putExtras(bundle)
            )
        }
    }

    /**
     * Rows are ordered newest first because o2 is compared with o1; each key is date and time
     * joined by a space and parsed as "yyyy-MM-dd HH:mm". If stringToLong returns null for any
     * row, the !! throws and the sort stops.
     */
    fun sortByDate(){
        // The list is reordered without notifyDataSetChanged, so the caller must refresh the
        // adapter after sorting.
        Collections.sort(list, Comparator<Chat> { o1, o2 ->
            DateFormatUtilChat.stringToLong(o2.getMessage_date() + " " + o2.getMessage_time(), "yyyy-MM-dd HH:mm")!!
                .compareTo(DateFormatUtilChat.stringToLong(o1.getMessage_date() + " " + o1.getMessage_time(), "yyyy-MM-dd HH:mm")!!)
        })
    }

    /**
     * Items are appended with no duplicate check, so adding the same chats twice shows them twice;
     * the whole list is then redrawn.
     */
    fun addAll (list: ArrayList<Chat>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Keeps only the text after the last '/' or '\\', so "a/b\\c.mp4" gives "c.mp4". A null name,
     * ".", or ".." gives "", which keeps the result inside the Chato/Video folder.
     */
    private fun localFileName(name: String?): String {
        val base = name.orEmpty().substringAfterLast('/').substringAfterLast('\\')
        return if (base == "." || base == "..") "" else base
    }

    /**
     * Converts seconds to zero-padded minutes and seconds with no hour field, so 125 gives "02:05"
     * and 3725 gives "62:05".
     */
    private fun convertTime(time: Int): String {
        var minute = ""
        var secondLeft = ""
        val minuteCount = time / 60
        val second = time % 60
        if (minuteCount < 10) {
            minute = "0$minuteCount"
        } else {
            minute = minuteCount.toString()
        }
        if (second < 10) {
            secondLeft = "0$second"
        } else {
            secondLeft = second.toString()
        }
        return "$minute:$secondLeft"
    }
}
