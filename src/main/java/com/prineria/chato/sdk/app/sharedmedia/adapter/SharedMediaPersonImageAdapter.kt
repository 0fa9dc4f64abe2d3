/*
 * Binds a list of Chat messages into grid cells that show either a picture or a video thumbnail
 * with its duration. Each bind picks the picture source in order: a bitmap already held on the
 * Chat, then a copy under Downloads/Chato/Images named after the last path segment of the
 * attachment URL, then the network. Tapping an image opens ImageViewActivity. Tapping a video
 * plays the copy under Downloads/Chato/Video if it exists; otherwise it downloads the file through
 * GTDownloadManager and plays it once the download succeeds. Download state lives on each Chat's
 * videoDownloding flag, and every state change redraws all rows with notifyDataSetChanged.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.prineria.chato.sdk.R
import com.prineria.chato.sdk.app.chatroomdetail.UserRoomDetailNewActivity
import com.prineria.chato.sdk.app.photopreview.ImageViewActivity
import com.prineria.chato.sdk.app.playvideo.PlayVideoActivity
import com.prineria.chato.sdk.data.DAO.Chat.Chat
import com.prineria.chato.sdk.module.core.ChatoBaseApplication
import com.prineria.chato.sdk.utils.BitmapTransform
import com.prineria.chato.sdk.utils.ChatoUtils
import com.prineria.chato.sdk.utils.FilePath.IOUtils
import com.prineria.chato.sdk.utils.downloader.GTDownloadCallback
import com.prineria.chato.sdk.utils.downloader.GTDownloadManager
import com.prineria.chato.sdk.utils.downloader.GTDownloadRequest
import com.prineria.ggfw.utils.GGFWUtil
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.io.File

/**
 * The context serves as the launcher for every activity this adapter starts. Video taps also cast
 * it to UserRoomDetailNewActivity, and onOpenVideo casts it to Activity, so those paths need an
 * activity of that type.
 */
class SharedMediaPersonImageAdapter(var context: Context) : RecyclerView.Adapter<SharedMediaPersonImageAdapter.ViewHolder>() {
    /**
     * Backing rows in display order; getItemCount reads its size, and addAll appends to it.
     */
    var list = ArrayList<Chat>()

    /**
     * Holds only the root view, so every bind looks up the image, progress bar, video overlay and
     * duration text again with findViewById.
     */
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_shared_image, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Holders are recycled, so every branch resets visibility, the click listener and the image
     * for the row it binds. A row whose message_type is exactly "image" is drawn as a picture; any
     * other value is drawn as a video cell.
     */
    override fun onBindViewHolder(vh: ViewHolder, pos: Int) {
        var chat = list[pos]

        if (chat.message_type == "image") {
            // Hide the video overlay a recycled video cell may have left visible, and show the
            // spinner until a picture is set.
            vh.view.findViewById<LinearLayout>(R.id.ll_video).visibility = View.GONE
            vh.view.findViewById<ProgressBar>(R.id.pb_image).visibility = View.VISIBLE
            // The listener reads only the attachment string, so the viewer receives the URL or
            // whatever non-URL value the Chat holds.
            vh.view.setOnClickListener {
                val bundle = Bundle()
                bundle.putString(
                    "title", "Detail"
                )
                bundle.putString(
                    "image", chat.message_attachment
                )
                context.startActivity(
                    Intent(
                        context, ImageViewActivity::class.java
                    ).putExtras(bundle)
                )
            }

            // A bitmap already on the Chat wins over any file or network load, and the spinner is
            // hidden at once.
            if (chat.bitmap_image != null) {
                run {
                    vh.view.findViewById<ImageView>(R.id.image).setImageBitmap(chat.bitmap_image)
                    vh.view.findViewById<ProgressBar>(R.id.pb_image).visibility = View.GONE
                }
            } else {
                if (GGFWUtil.isValidURL(chat.message_attachment)) {
                    // Split on "/", drop trailing empty pieces and take the last piece. For
                    // example, "a/b/c.jpg/" splits to "a", "b", "c.jpg", "" and yields "c.jpg".
                    val names = chat.message_attachment.split("/".toRegex())
                        .dropLastWhile { it.isEmpty() }.toTypedArray()
                    val name =
                        names[chat.message_attachment.split("/".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray().size - 1]
                    val pathPhoto = Uri.withAppendedPath(
                        Uri.fromFile(
                            Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS
                            )
                        ), "Chato/Images/$name"
                    )
                    // Removing the "file:/" text turns the file URI into a path-like string for
                    // IOUtils.isFileExist. Without a local copy, the attachment URL is loaded
                    // instead.
                    if (!IOUtils.isFileExist(pathPhoto.toString().replace("file:/", ""))) {
                        // no local copy, load from the network
                        Picasso.get().load(chat.message_attachment)
                            .transform(BitmapTransform())
                            .placeholder(ChatoBaseApplication.getInstance().getChatoPlaceholder())
                            .into(
                                vh.view.findViewById<ImageView>(R.id.image),
                                object : Callback {
                                    // Both outcomes hide the spinner, so a failed load leaves the
                                    // placeholder visible with no spinner.
                                    override fun onSuccess() {
                                        vh.view.findViewById<ProgressBar>(R.id.pb_image)
                                            .visibility = View.GONE
                                    }

                                    override fun onError(e: Exception) {
                                        vh.view.findViewById<ProgressBar>(R.id.pb_image)
                                            .visibility = View.GONE
                                    }
                                })
                    } else {
                        // file exists locally
                        Picasso.get().load(pathPhoto)
                            .transform(BitmapTransform())
                            .placeholder(ChatoBaseApplication.getInstance().getChatoPlaceholder())
                            .into(
                                vh.view.findViewById<ImageView>(R.id.image),
                                object : Callback {
                                    override fun onSuccess() {
                                        vh.view.findViewById<ProgressBar>(R.id.pb_image)
                                            .visibility = View.GONE
                                    }

                                    override fun onError(e: Exception) {
                                        vh.view.findViewById<ProgressBar>(R.id.pb_image)
                                            .visibility = View.GONE
                                    }
                                })
                    }
                } else {
                    // Cancelling matters on a recycled view: a request started for an earlier row
                    // could otherwise finish later and put that row's picture here.
                    Picasso.get().cancelRequest(vh.view.findViewById<ImageView>(R.id.image))
                    vh.view.findViewById<ImageView>(R.id.image).setImageDrawable(null)
                    vh.view.findViewById<ProgressBar>(R.id.pb_image).visibility = View.GONE
                }
            }

        } else {
            // Video cells show the overlay with the duration. The spinner stays visible until the
            // thumbnail loads, or until a tap finds the file or the download ends.
            vh.view.findViewById<LinearLayout>(R.id.ll_video).visibility = View.VISIBLE
            vh.view.findViewById<ProgressBar>(R.id.pb_image).visibility = View.VISIBLE
            // message_attachment_duration is treated as whole seconds; convertTime formats it as
            // mm:ss.
            vh.view.findViewById<TextView>(R.id.tv_time)
                .text = (convertTime(chat.message_attachment_duration))

            // The listener captures this bind's chat and holder, so a download started here keeps
            // updating that holder even if it is later rebound to another row.
            var listener = View.OnClickListener {
                if (GGFWUtil.isValidURL(chat.message_attachment)) {
                    var name =
                        chat.message_attachment.split("/".toRegex())
                            .dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                    var fileName = name[name.size - 1]
                    // The saved file name comes from message_attachment_name when it has a usable
                    // last component; otherwise it falls back to the URL's last segment.
                    val attachmentName = localFileName(chat.message_attachment_name, fileName)
                    // path is the Chato/Video folder handed to the download as its destination.
                    // folder is the expected full file path in that folder, checked before
                    // downloading.
                    var path =
                        Uri.withAppendedPath(
                            Uri.fromFile(
                                Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOWNLOADS
                                )
                            ), "Chato/Video"
                        )
                    var folder =
                        Uri.withAppendedPath(
                            Uri.fromFile(
                                Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOWNLOADS
                                )
                            ), "Chato/Video/$attachmentName"
                        )
                    vh.view.findViewById<ProgressBar>(R.id.pb_image).visibility = View.VISIBLE

                    // An existing file is played at once. Otherwise the code marks the row as
                    // downloading through the activity's permission callback, builds a download
                    // manager, and starts the request, all in this same tap.
                    if (IOUtils.isFileExist(folder.toString().replace("file:/", ""))) {
                        onOpenVideo(vh.view.findViewById<ImageView>(R.id.image), chat, folder)
                        vh.view.findViewById<ProgressBar>(R.id.pb_image).visibility = View.GONE
                    } else {
                        (context as UserRoomDetailNewActivity).permission(object :
                            UserRoomDetailNewActivity.AskPermission {
                            // Runs when the activity invokes the callback; it sets the flag on the
                            // Chat and redraws every row.
                            override fun permission() {
                                chat.videoDownloding = true
                                notifyDataSetChanged()
                            }
                        })

                        val downloadRequest =
                            GTDownloadManager(context, object : GTDownloadCallback {
                                // Progress updates are ignored; the spinner shown above stays
                                // until cancel or success.
                                override fun onProcess(request: GTDownloadRequest) {
                                }

                                // A cancelled download clears the downloading flag through the
                                // same permission callback and hides the spinner without opening
                                // anything.
                                override fun onCancel(request: GTDownloadRequest) {
                                    (context as UserRoomDetailNewActivity).permission(object :
                                        UserRoomDetailNewActivity.AskPermission {
                                        override fun permission() {
                                            chat.videoDownloding = false
                                            notifyDataSetChanged()
                                        }
                                    })

                                    vh.view.findViewById<ProgressBar>(R.id.pb_image).visibility =
                                        View.GONE
                                }

                                // On success the flag is cleared, and the video opens from the URI
                                // the request reports as its destination, not from the folder URI
                                // built above.
                                override fun onSuccess(request: GTDownloadRequest) {
                                    (context as UserRoomDetailNewActivity).permission(object :
                                        UserRoomDetailNewActivity.AskPermission {
                                        override fun permission() {
                                            chat.videoDownloding = false
                                            notifyDataSetChanged()
                                        }
                                    })

                                    vh.view.findViewById<ProgressBar>(R.id.pb_image).visibility =
                                        View.GONE
                                    onOpenVideo(
                                        vh.view.findViewById<ImageView>(R.id.image),
                                        chat,
                                        request.destinationUri
                                    )
                                }
                            })

                        // The request pairs the remote URL with the local file name and places the
                        // file in the Chato/Video folder.
                        downloadRequest.startRequest(
                            GTDownloadRequest(
                                Uri.parse(chat.message_attachment),
                                attachmentName
                            )
                                .setNotificationVisibility(2)
                                .setDestinationUri(path)
                        )
                    }
                }
            }
            vh.view.setOnClickListener(listener)
            // The thumbnail follows the same order as image cells, except that the network
            // fallback loads message_attachment_thumbnail rather than the video itself.
            if (chat.bitmap_image != null) {

                vh.view.findViewById<ImageView>(R.id.image).setImageBitmap(chat.bitmap_image)

                vh.view.findViewById<ProgressBar>(R.id.pb_image).visibility = View.GONE
            } else {
                if (GGFWUtil.isValidURL(chat.message_attachment)) {
                    val names = chat.message_attachment.split("/".toRegex())
                        .dropLastWhile { it.isEmpty() }.toTypedArray()
                    val name =
                        names[chat.message_attachment.split("/".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray().size - 1]
                    // The local thumbnail check uses the video URL's last segment under
                    // Chato/Images, the folder image cells also use.
                    val pathPhoto = Uri.withAppendedPath(
                        Uri.fromFile(
                            Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS
                            )
                        ), "Chato/Images/$name"
                    )

                    if (!IOUtils.isFileExist(pathPhoto.toString().replace("file:/", ""))) {
                        Picasso.get().load(chat.message_attachment_thumbnail)
                            .placeholder(ChatoBaseApplication.getInstance().getChatoPlaceholder())
                            .transform(BitmapTransform())
                            .into(vh.view.findViewById(R.id.image), object : Callback {
                                override fun onSuccess() {
                                    vh.view.findViewById<ProgressBar>(R.id.pb_image).visibility =
                                        View.GONE
                                }

                                override fun onError(e: Exception) {
                                    vh.view.findViewById<ProgressBar>(R.id.pb_image).visibility =
                                        View.GONE
                                }
                            })
                    } else {
                        Picasso.get().load(pathPhoto)
                            .placeholder(ChatoBaseApplication.getInstance().getChatoPlaceholder())
                            .transform(BitmapTransform())
                            .into(vh.view.findViewById(R.id.image), object : Callback {
                                override fun onSuccess() {
                                    vh.view.findViewById<ProgressBar>(R.id.pb_image).visibility =
                                        View.GONE
                                }

                                override fun onError(e: Exception) {
                                    vh.view.findViewById<ProgressBar>(R.id.pb_image).visibility =
                                        View.GONE
                                }
                            })
                    }
                } else {
                    // Non-URL attachments get the same reset as image cells, so no stale thumbnail
                    // stays on a recycled view.
                    Picasso.get().cancelRequest(vh.view.findViewById<ImageView>(R.id.image))
                    vh.view.findViewById<ImageView>(R.id.image).setImageDrawable(null)
                    vh.view.findViewById<ProgressBar>(R.id.pb_image).visibility = View.GONE
                }

            }
        }
    }

    /**
     * Passes the whole Chat as a Serializable extra together with the file URI string, so
     * PlayVideoActivity receives both.
     */
    fun onOpenVideo(view: View, chat: Chat, destinationUri: Uri) {
        val bundle = Bundle()
        bundle.putSerializable("chat", chat)
        bundle.putString("uri", destinationUri.toString())
        // Before Lollipop the player starts without an animation. Later versions tag the tapped
        // view "video" and use it as the shared element of a scene transition, which requires
        // context to be an Activity.
        if (ChatoUtils.isPreLolipop()) {
            context.startActivity(
                Intent(context, PlayVideoActivity::class.java).putExtras(
                    bundle
                )
            )
        } else {
            view.transitionName = "video"
            val options =
                ActivityOptions.makeSceneTransitionAnimation(
                    context as Activity, view,
                    ViewCompat.getTransitionName(view)
                )
            context.startActivity(
                Intent(context, PlayVideoActivity::class.java).putExtras(
                    bundle
                ), options.toBundle()
            )
        }
    }

    /**
     * Appends without clearing or de-duplicating, so calling it twice with the same chats shows
     * them twice. Every row is then redrawn.
     */
    fun addAll(list: ArrayList<Chat>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * File(name).name keeps only the last path component, so "../x/clip.mp4" becomes "clip.mp4". A
     * null name, an empty name, "." or ".." returns the fallback instead.
     */
    private fun localFileName(name: String?, fallback: String): String {
        val base = File(name ?: "").name
        return if (base.isEmpty() || base == "." || base == "..") fallback else base
    }

    /**
     * Splits seconds into minutes and seconds without carrying into hours. For example, 125 gives
     * minute 2 and second 5, so "02:05"; 3725 gives "62:05".
     */
    private fun convertTime(time: Int): String {
        val minute: Int = time / 60
        val second: Int = time % 60
        var Minute = "$minute"
        var Second = "$second"
        // Each part gets one leading zero below 10, so 0 seconds prints as "00:00" and 600 as
        // "10:00".
        if (minute < 10) {
            Minute = "0$minute"
        }
        if (second < 10) {
            Second = "0$second"
        }
        return "$Minute:$Second"
    }
}
