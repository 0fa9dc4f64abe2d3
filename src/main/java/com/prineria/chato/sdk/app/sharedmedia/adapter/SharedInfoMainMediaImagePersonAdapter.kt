/*
 * Binds chat messages into shared-media rows, treating "image" messages as photos and every other
 * type as video. For each row, onBindViewHolder picks a preview source in this order: a bitmap
 * cached on the Chat, then a file saved under Download/Chato/Images, then the remote URL. A
 * spinner shows meanwhile, and the Picasso callbacks hide it. A click on a video row plays a file
 * already saved under Download/Chato/Video, or starts a download whose callback plays it later.
 * Both paths toggle chat.videoDownloding through the hosting UserRoomDetailNewActivity.
 */
package com.prineria.chato.sdk.app.sharedmedia.adapter

import android.app.Activity
import android.app.ActivityOptions
import android.app.DownloadManager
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
import com.prineria.chato.sdk.utils.DateFormatUtilChat
import com.prineria.chato.sdk.utils.FilePath.IOUtils
import com.prineria.chato.sdk.utils.downloader.GTDownloadManager
import com.prineria.chato.sdk.utils.downloader.GTDownloadRequest
import com.prineria.ggfw.utils.GGFWUtil
import com.squareup.picasso.Picasso

class SharedInfoMainMediaImagePersonAdapter(var context: Context) : RecyclerView.Adapter<SharedInfoMainMediaImagePersonAdapter.ViewHolder>() {
    /**
     * Backing list that positions index into directly. addAll and sortByDate mutate it in place,
     * so any other change to it needs a notify call afterwards.
     */
    var list = ArrayList<Chat>()

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_shared_image_main, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Rows are recycled, so every bind overwrites the click listener, the visibility of ll_video
     * and pb_image, and the image left by the previous message.
     */
    override fun onBindViewHolder(vh: ViewHolder, pos: Int) {

        val chat = list.get(pos)

        // Created on every bind but attached only to video rows. It captures this row's chat and
        // holder, so a click acts on the message bound at that time.
        val openVideo = View.OnClickListener {
            if (GGFWUtil.isValidURL(chat.message_attachment)) {
                val path = chat.message_attachment.split("/".toRegex()).
                        dropLastWhile { it.isEmpty() }.toTypedArray()[chat.message_attachment.split("/".toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray().size - 1]
                // The download targets the Video folder, while the existence check looks for
                // message_attachment_name inside it. A saved file is therefore reused only when it
                // has that name.
                val folder = Uri.withAppendedPath(Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)), "Chato/Video")
                val dest = Uri.withAppendedPath(Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)), "Chato/Video/" + chat.message_attachment_name)
                vh.view.findViewById<ProgressBar>(R.id.pb_image).visibility = View.VISIBLE
                val isExist = IOUtils.isFileExist(dest.toString().replace("file:/", ""))
                // Play the downloaded copy if present, otherwise download it first
                if(isExist){
                    onOpenVideo(vh.view.findViewById(R.id.image) as ImageView, chat, dest)
                    vh.view.findViewById<ProgressBar>(R.id.pb_image).visibility = View.GONE
                }else {
                    (context as UserRoomDetailNewActivity).permission(AskPermissionSetDownloading(chat, this))
                    // The download notification is hidden. The spinner made visible above stays up
                    // until VideoDownloadCallback handles cancel or success. Casting context
                    // throws ClassCastException unless it is a UserRoomDetailNewActivity.
                    GTDownloadManager(context,VideoDownloadCallback(this,vh,chat)).startRequest(GTDownloadRequest(Uri.parse(chat.message_attachment),chat.message_attachment_name)
                            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                            .setDestinationUri(folder))
                }

            }
        }
        // Any message_type value other than "image" goes to the video branch.
        if (chat.message_type == "image") {
            vh.view.findViewById<LinearLayout>(R.id.ll_video).visibility = View.GONE
            vh.view.findViewById<ProgressBar>(R.id.pb_image).visibility = View.VISIBLE
            // Opens ImageViewActivity with the raw attachment string, whether or not it is a valid
            // URL.
            vh.view.setOnClickListener {
                val data = Bundle()
                data.putString("title", "Detail")
                data.putString("image", chat.message_attachment)
                val intent = Intent(context, ImageViewActivity::class.java)
                intent.putExtras(data)
                context.startActivity(intent)
            }

            // A bitmap already held on the Chat is used first. Any pending Picasso request on this
            // recycled ImageView is cancelled so that a late load cannot replace the bitmap.
            if (chat.bitmap_image != null) {
                Picasso.get().cancelRequest(vh.view.findViewById<ImageView>(R.id.image))
                vh.view.findViewById<ImageView>(R.id.image).setImageBitmap(chat.bitmap_image)
                vh.view.findViewById<ProgressBar>(R.id.pb_image).visibility = View.GONE
            } else {
                if (GGFWUtil.isValidURL(chat.message_attachment)) {
                    val path = chat.message_attachment.split("/".toRegex())
                            .dropLastWhile { it.isEmpty() }.toTypedArray()[chat.message_attachment.split("/".toRegex())
                            .dropLastWhile { it.isEmpty() }.toTypedArray().size - 1]
                    val uri = Uri.withAppendedPath(Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)), "Chato/Images/" + path)
                    // Loads the copy saved under Download/Chato/Images if it exists, otherwise the
                    // remote URL. The two callbacks differ only in type.
                    if (!IOUtils.isFileExist(uri.toString().replace("file:/", ""))) {
                        Picasso.get()
                                .load(chat.message_attachment)
                                .placeholder(ChatoBaseApplication.getInstance().chatoPlaceholder)
                                .transform(BitmapTransform())
                                .into(vh.view.findViewById<ImageView>(R.id.image), ImageLoadRemoteCallback(vh))
                    } else {
                        Picasso.get()
                                .load(uri)
                                .placeholder(ChatoBaseApplication.getInstance().chatoPlaceholder)
                                .transform(BitmapTransform())
                                .into(vh.view.findViewById<ImageView>(R.id.image), ImageLoadLocalCallback(vh))
                    }
                } else {
                    // There is no usable URL, so the view cancels any earlier load and clears its
                    // image. The previous row's picture then does not linger.
                    Picasso.get().cancelRequest(vh.view.findViewById<ImageView>(R.id.image))
                    vh.view.findViewById<ImageView>(R.id.image).setImageDrawable(null)
                    vh.view.findViewById<ProgressBar>(R.id.pb_image).visibility = View.GONE
                }
            }
        } else {
            vh.view.findViewById<LinearLayout>(R.id.ll_video).visibility = View.VISIBLE
            vh.view.findViewById<ProgressBar>(R.id.pb_image).visibility = View.VISIBLE
            vh.view.findViewById<TextView>(R.id.tv_time).text = convertTime(chat.message_attachment_duration)
            vh.view.setOnClickListener(openVideo)
            if (chat.bitmap_image != null) {
                vh.view.findViewById<ImageView>(R.id.image).setImageBitmap(chat.bitmap_image)
                vh.view.findViewById<ProgressBar>(R.id.pb_image).visibility = View.GONE
            } else {
                if (GGFWUtil.isValidURL(chat.message_attachment)) {
                    // The preview lookup uses the Images folder and the attachment's last URL
                    // segment, not the Video folder used for playback.
                    val path = chat.message_attachment.split("/".toRegex())
                            .dropLastWhile { it.isEmpty() }.toTypedArray()[chat.message_attachment.split("/".toRegex())
                            .dropLastWhile { it.isEmpty() }.toTypedArray().size - 1]
                    val uri = Uri.withAppendedPath(Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)), "Chato/Images/" + path)
                    if (!IOUtils.isFileExist(uri.toString().replace("file:/", ""))) {
                        // Remote previews come from message_attachment_thumbnail, not from the
                        // video URL itself.
                        Picasso.get()
                                .load(chat.message_attachment_thumbnail)
                                .placeholder(ChatoBaseApplication.getInstance().chatoPlaceholder)
                                .transform(BitmapTransform())
                                .into(vh.view.findViewById<ImageView>(R.id.image), ThumbnailLoadRemoteCallback(vh))
                    } else {
                        Picasso.get()
                                .load(uri)
                                .placeholder(ChatoBaseApplication.getInstance().chatoPlaceholder)
                                .transform(BitmapTransform())
                                .into(vh.view.findViewById<ImageView>(R.id.image), ThumbnailLoadLocalCallback(vh))
                    }
                } else {
                    // The preview is cleared here, and openVideo still stays attached. A click
                    // then does nothing, because openVideo checks the same URL.
                    Picasso.get().cancelRequest(vh.view.findViewById<ImageView>(R.id.image))
                    vh.view.findViewById<ImageView>(R.id.image).setImageDrawable(null)
                    vh.view.findViewById<ProgressBar>(R.id.pb_image).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Starts PlayVideoActivity with the whole Chat serialized under "chat" and the file URI string
     * under "uri".
     */
    fun onOpenVideo(image: View, chat: Chat, uri: Uri) {
        val data = Bundle()
        data.putSerializable("chat", chat)
        data.putString("uri", uri.toString())
        // On Lollipop and later, the tapped view is named "video" and passed as a shared element
        // for the transition animation. This path requires context to be an Activity. Earlier
        // versions start the player without a transition.
        if (!ChatoUtils.isPreLolipop()) {
            image.transitionName = "video"
            val optionsCompat = ActivityOptions.makeSceneTransitionAnimation(context as Activity, image, ViewCompat.getTransitionName(image))
            val intent = Intent(context, PlayVideoActivity::class.java)
            intent.putExtras(data)
            context.startActivity(intent, optionsCompat.toBundle())
        } else {
            val intent = Intent(context, PlayVideoActivity::class.java)
            intent.putExtras(data)
            context.startActivity(intent)
        }
    }


    /**
     * Sorts newest first: the comparator compares chat1 against chat2, which reverses the
     * parameter order. Each row's date and time are joined with a space and parsed with
     * "yyyy-MM-dd HH:mm". A null parse result throws through !!. This method does not notify the
     * adapter, so callers must refresh the view.
     */
    fun sortByDate() {
        list.sortWith(Comparator { chat2, chat1 ->
            DateFormatUtilChat.stringToLong(chat1.message_date + " " + chat1.message_time, "yyyy-MM-dd HH:mm")!!.compareTo(DateFormatUtilChat.stringToLong(chat2.message_date + " " + chat2.message_time, "yyyy-MM-dd HH:mm")!!)
        })
    }

    /**
     * Appends without clearing earlier items or removing duplicates, then redraws every row.
     */
    fun addAll(list: ArrayList<Chat>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Splits a count of seconds into zero-padded minutes and seconds. For example, 125 gives s=5
     * and m=2, so the result is "02:05". 3725 gives "62:05", because minutes are never folded into
     * hours.
     */
    private fun convertTime(time: Int): String {
        val s = time % 60
        val m = (time - s) / 60
        return (if (m < 10) "0$m" else "" + m) + ":" + if (s < 10) "0$s" else "" + s
    }
}
