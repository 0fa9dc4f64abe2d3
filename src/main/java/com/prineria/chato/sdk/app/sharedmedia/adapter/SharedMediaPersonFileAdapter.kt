/*
 * Lists chat messages with file attachments, showing each file's name, date and an icon chosen by
 * the extension of the attachment path. Tapping a row does one of three things: it opens a copy
 * already under Downloads/Chato/Document, starts a download into that folder and opens the file
 * when it finishes, or, when the attachment is not a URL, passes the chat's local file model uri
 * to an ACTION_VIEW intent. Download state is kept in chat.videoDownloding and refreshed for the
 * whole adapter inside UserRoomDetailNewActivity.permission callbacks, so the adapter's context
 * must be that activity. Data arrives through addAll, which appends and refreshes.
 */
package com.prineria.chato.sdk.app.sharedmedia.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prineria.chato.sdk.R
import com.prineria.chato.sdk.app.chatroomdetail.UserRoomDetailNewActivity
import com.prineria.chato.sdk.data.DAO.Chat.Chat
import com.prineria.chato.sdk.utils.FilePath.FilePath
import com.prineria.chato.sdk.utils.FilePath.IOUtils
import com.prineria.chato.sdk.utils.downloader.GTDownloadCallback
import com.prineria.chato.sdk.utils.downloader.GTDownloadManager
import com.prineria.chato.sdk.utils.downloader.GTDownloadRequest
import com.prineria.ggfw.utils.GGFWUtil

import java.io.File
import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class SharedMediaPersonFileAdapter(var context: Context) : RecyclerView.Adapter<SharedMediaPersonFileAdapter.Holder>() {
    var list: ArrayList<Chat> = ArrayList()
    internal var chat: Chat? = null
    internal var dateFormat: DateFormat? = null
    internal var dateNow: Date? = null

    class Holder(val view: View, val viewType: Int) : RecyclerView.ViewHolder(view) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SharedMediaPersonFileAdapter.Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_shared_file, parent, false)
        return Holder(view, viewType)
    }

    override fun getItemCount(): Int {
        if (list.size > 0) {
            return list.size
        } else {
            return 0
        }
    }

    override fun onBindViewHolder(vh: Holder, pos: Int) {
        val chat = list[pos]
        val message_text = chat.message_attachment
        // Splitting on "/" and dropping trailing empty pieces means a trailing slash gives no
        // empty last segment; for "a/b/report.pdf/" the pieces are a, b, report.pdf, and the last
        // one becomes message_extra.
        val split1 = message_text.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val splitContent: Int = split1.size - 1
        val message_extra = split1[splitContent]
        val message_date = chat.message_date
        val fileUri = Uri.withAppendedPath(Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)), "Chato/Images/${message_extra}")

        vh.view.findViewById<TextView>(R.id.tv_file_name).text = chat.message_attachment_name
        val tv = vh.view.findViewById<TextView>(R.id.tv_note)
        tv.text = convertDate(message_date)

        val img = vh.view.findViewById<ImageView>(R.id.iv_icon)

        // Both branches set visibility because views are recycled; a view last bound at row 0
        // would otherwise keep its divider GONE at a later position.
        if (pos == 0) {
            vh.view.findViewById<View>(R.id.divider).visibility = View.GONE
        } else {
            vh.view.findViewById<View>(R.id.divider).visibility = View.VISIBLE
        }

        // substringAfterLast gives the whole name when there is no dot, and the match is
        // case-sensitive, so "report.PDF" yields "PDF" and gets the general icon.
        val type = message_extra.substringAfterLast(".")
        when (type) {
            "pdf" -> img.setImageResource(R.drawable.ic_file_pdf)
            "ppt" -> img.setImageResource(R.drawable.ic_file_ppt)
            "xls" -> img.setImageResource(R.drawable.ic_file_excel)
            "doc" -> img.setImageResource(R.drawable.ic_file_doc)
            "csv" -> img.setImageResource(R.drawable.ic_file_excel)
            "docx" -> img.setImageResource(R.drawable.ic_file_doc)
            "pptx" -> img.setImageResource(R.drawable.ic_file_ppt)
            "xlsx" -> img.setImageResource(R.drawable.ic_file_excel)
            else -> img.setImageResource(R.drawable.ic_file_general)
        }
        vh.view.setOnClickListener {
            // A valid URL means a remote attachment to fetch or reuse; otherwise the local file
            // model is opened directly.
            if (GGFWUtil.isValidURL(chat.message_attachment)) {
                Log.e("Check", "ini link attc " + chat.message_attachment)
                val name_file = chat.message_attachment_name
                val dirs = Uri.withAppendedPath(Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)), "Chato/Document")
                val fileUri = Uri.withAppendedPath(Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)), "Chato/Document/${chat.message_attachment_name}")
                Log.d("MediaShared", "name_file: " + name_file)
                val documentDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Chato/Document")
                // Names that resolve outside the Document folder end the click without doing
                // anything.
                if (!isInsideFolder(documentDir, name_file)) {
                    return@setOnClickListener
                }
                // The path is checked with its "file:/" prefix removed, the same form openFile
                // uses.
                val fileExists = IOUtils.isFileExist(fileUri.toString().replace("file:/", ""))

                if (fileExists) {
                    openFile(chat, fileUri)
                } else {
                    (context as UserRoomDetailNewActivity).permission(object : UserRoomDetailNewActivity.AskPermission {
                        override fun permission() {
                            chat.videoDownloding = true
                            this@SharedMediaPersonFileAdapter.notifyDataSetChanged()
                        }
                    })
                    // onSuccess clears the downloading flag and opens the file at fileUri;
                    // onCancel only clears the flag; progress events are ignored.
                    val manager = GTDownloadManager(context, object : GTDownloadCallback {
                        override fun onSuccess(request: GTDownloadRequest) {
                            (context as UserRoomDetailNewActivity).permission(object : UserRoomDetailNewActivity.AskPermission {
                                override fun permission() {
                                    chat.videoDownloding = false
                                    this@SharedMediaPersonFileAdapter.notifyDataSetChanged()
                                }
                            })
                            openFile(chat, fileUri)
                        }

                        override fun onCancel(request: GTDownloadRequest) {
                            (context as UserRoomDetailNewActivity).permission(object : UserRoomDetailNewActivity.AskPermission {
                                override fun permission() {
                                    chat.videoDownloding = false
                                    this@SharedMediaPersonFileAdapter.notifyDataSetChanged()
                                }
                            })
                        }

                        override fun onProcess(request: GTDownloadRequest) {

                        }

                    })
                    // Spaces in the attachment URL become %20 before parsing; the destination is
                    // the Document directory, and the file name is passed separately.
                    manager.startRequest(GTDownloadRequest(Uri.parse(chat.message_attachment.replace(" ", "%20")), chat.message_attachment_name).setNotificationVisibility(2).setDestinationUri(dirs) )
                }
            }else{
                // Non-URL attachments open through any app that handles the uri's MIME type.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(chat.fileModel.uri, FilePath.getMimeType(context, chat.fileModel.uri))
                context.startActivity(intent)
            }


        }
    }

    fun addAll(list: ArrayList<Chat>) {
        this.list.addAll(list)
        this@SharedMediaPersonFileAdapter.notifyDataSetChanged()
    }

    private fun openFile(chat: Chat, uri: Uri) {
        try{
            IOUtils.openFile(
                context,
                File(uri.toString().replace("file:/", ""))
            )
        }catch (e : IOException){
            e.printStackTrace()
        }

    }

    /**
     * Resolves folder/name to a canonical path and requires it to start with the folder's
     * canonical path plus a separator. For "a.pdf" this gives .../Chato/Document/a.pdf and returns
     * true; "../x" resolves to .../Chato/x and returns false. A null name becomes the text "null",
     * and an IOException returns false.
     */
    private fun isInsideFolder(folder: File, name: String?): Boolean {
        return try {
            val base = folder.canonicalFile
            File(base, name.toString()).canonicalPath.startsWith(base.path + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Same conversion as a row date: yyyy-MM-dd in, dd/MM/yy out, with ParseException on input
     * that does not match.
     */
    private fun convertDate(inpDate: String): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val date = simpleDateFormat.parse(inpDate)
        val formatter = SimpleDateFormat("dd/MM/yy")
        return formatter.format(date)
    }

    interface OnItemFile {
        fun onClickItemFile(chat: Chat)
    }
}
