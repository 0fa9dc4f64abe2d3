/*
 * Shows shared-file chats in a RecyclerView, each row with the attachment name, a reformatted
 * date, a divider on every row but the first, and an icon chosen by file extension. Tapping a row
 * that holds a local file opens it with an ACTION_VIEW intent. Tapping a row that holds a URL
 * looks for a copy under Downloads/Chato/Document, opening it if present and otherwise downloading
 * it there with GTDownloadManager and then opening it. The chat's download flag is toggled through
 * the host SharedMediaNewActivity's permission callback, and every toggle redraws the whole list.
 * Callers fill the list with addAll and can reorder it with sortByDate.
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
import com.prineria.chato.sdk.app.sharedmedia.SharedMediaNewActivity
import com.prineria.chato.sdk.data.DAO.Chat.Chat
import com.prineria.chato.sdk.utils.DateFormatUtilChat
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
import java.util.Collections
import java.util.Date

class SharedMediaGroupFileAdapter(var context: Context) :
    RecyclerView.Adapter<SharedMediaGroupFileAdapter.Holder>() {
    internal var chat: Chat? = null
    /**
     * Rows in display order; addAll appends to it and sortByDate reorders it in place.
     */
    var list: ArrayList<Chat> = arrayListOf()
    internal var dateNow: Date? = null
    internal var dateFormat: DateFormat? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_shared_file, parent, false)
        return Holder(view, viewType)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(vh: Holder, pos: Int) {
        val chat = list[pos]
        val path = chat.message_attachment.split("/".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
        val documentName = path[path.size - 1]
        val date  = chat.message_date
        val downloadsUri =  Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS))
        Uri.withAppendedPath(downloadsUri, "Chato/Images/" + documentName )
        vh.view.findViewById<TextView>(R.id.tv_file_name).text =
            chat.message_attachment_name
        val txtNote = vh.view.findViewById<TextView>(R.id.tv_note)
        // convertDate expects message_date in yyyy-MM-dd form.
        txtNote.text = convertDate("$date")
        // Both branches are needed because recycled views keep the visibility set for their
        // previous position.
        if(pos == 0){
            vh.view.findViewById<View>(R.id.divider).visibility = View.GONE
        } else {
            vh.view.findViewById<View>(R.id.divider).visibility = View.VISIBLE
        }
        // With no dot the whole name is returned, so "README" gets the general icon; matching is
        // case-sensitive, so "PDF" also gets the general icon.
        val extension: String = documentName.substringAfterLast(".")
        when(extension){
            "csv" -> vh.view.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_file_excel)
            "doc" -> vh.view.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_file_doc)
            "pdf" -> vh.view.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_file_pdf)
            "ppt" -> vh.view.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_file_ppt)
            "xls" -> vh.view.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_file_excel)

            "docx" -> vh.view.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_file_doc)
            "pptx" -> vh.view.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_file_ppt)
            "xlsx" -> vh.view.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_file_excel)
            else -> vh.view.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_file_general)
        }
        vh.view.setOnClickListener {
            if (GGFWUtil.isValidURL(chat.message_attachment)) {
                Log.e("Check", "ini link attc " + chat.message_attachment)
                val name_file = chat.message_attachment_name
                val uriFolder =  Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS))
                val uriFolder1 = Uri.withAppendedPath(uriFolder, "Chato/Document")
                val uriFile =  Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS))
                val uriFile1 = Uri.withAppendedPath(uriFile, "Chato/Document/" + chat.message_attachment_name)
                Log.d("MediaShared", "name_file: $name_file")
                // The file path is built from the attachment name, so a name with "../" segments
                // can resolve outside Document; e.g. "../x.pdf" canonicalises to
                // Downloads/Chato/x.pdf, the check fails and the tap does nothing.
                if (!isInsideFolder(uriFolder1, uriFile1)) {
                    return@setOnClickListener
                }
                // Removes the "file:/" prefix from the Uri string to get a filesystem path.
                val isFileExist = IOUtils.isFileExist(uriFile1.toString().replace("file:/", ""))
                if (isFileExist) {
                    openFile(chat,uriFile1)
                } else {
                    (context as SharedMediaNewActivity).permission(object : SharedMediaNewActivity.AskPermission {
                        override fun permission() {
                            chat.setVideoDownloding(true)
                            notifyDataSetChanged()
                        }
                    })
                    // Spaces in the URL are encoded as %20, and the file is saved into
                    // Chato/Document under the attachment name, the same path checked above. On
                    // success the flag is cleared and that path is opened; on cancel the flag is
                    // only cleared; progress is ignored.
                    GTDownloadManager(context, object : GTDownloadCallback {

                        override fun onCancel(request: GTDownloadRequest) {
                            (context as SharedMediaNewActivity).permission(object : SharedMediaNewActivity.AskPermission {
                                override fun permission() {
                                    chat.setVideoDownloding(false)
                                    notifyDataSetChanged()
                                }
                            })
                        }

                        override fun onSuccess(request: GTDownloadRequest) {
                            (context as SharedMediaNewActivity).permission(object : SharedMediaNewActivity.AskPermission {
                                override fun permission() {
                                    chat.setVideoDownloding(false)
                                    notifyDataSetChanged()
                                }
                            })
                            openFile(chat,uriFile1)
                        }

                        override fun onProcess(request: GTDownloadRequest) {

                        }
                    }).startRequest(GTDownloadRequest(
                        Uri.parse(chat.message_attachment.replace(" ", "%20")),
                        chat.message_attachment_name
                    ).setNotificationVisibility(2)
                        .setDestinationUri(uriFolder1))
                }
            } else {
                // Non-URL attachments point at a local file, so the MIME type is resolved from its
                // Uri.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(chat.fileModel.uri, FilePath.getMimeType(context, chat.fileModel.uri))
                context.startActivity(intent)
            }
        }
    }

    /**
     * Comparator compares t1 against chat, which reverses the order and puts the newest first,
     * e.g. 10:05 ahead of 09:30 on the same day. Date and time are joined and parsed as
     * "yyyy-MM-dd HH:mm", and the !! throws if either parse yields null. There is no
     * notifyDataSetChanged here, so the caller must refresh the view.
     */
    fun sortByDate() {
        Collections.sort<Chat>(list, Comparator { chat, t1 ->
            DateFormatUtilChat.stringToLong(
                t1.message_date + " " + t1.message_time,
                "yyyy-MM-dd HH:mm"
            )!!
                .compareTo(
                    DateFormatUtilChat.stringToLong(
                        chat.message_date + " " + chat
                            .message_time, "yyyy-MM-dd HH:mm"
                    )!!
                )
        })
    }

    /**
     * Appends without replacing or removing duplicates, then redraws every row.
     */
    fun addAll(list: ArrayList<Chat>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * An IOException is printed and swallowed, so a failed open leaves the screen unchanged.
     */
    fun openFile(chat: Chat , uriFile : Uri){
        try {
            IOUtils.openFile(context, File(uriFile.toString().replace("file:/", "")))
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks first. The appended separator keeps a sibling such
     * as "Document2" from matching, and the folder itself does not count as inside it. An
     * IOException counts as outside.
     */
    private fun isInsideFolder(folder: Uri, file: Uri): Boolean {
        return try {
            val folderPath = File(folder.toString().replace("file:/", "")).canonicalPath
            val filePath = File(file.toString().replace("file:/", "")).canonicalPath
            filePath.startsWith(folderPath + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * viewType is stored, but onCreateViewHolder inflates the same layout for every type.
     */
    class Holder(val view: View, val viewType: Int) : RecyclerView.ViewHolder(view)
    /**
     * Reorders the date from yyyy-MM-dd to dd/MM/yy. Input that does not match throws a
     * ParseException from parse.
     */
    private fun convertDate(inpDate: String): String {
        val parser = SimpleDateFormat("yyyy-MM-dd")
        val formatter = SimpleDateFormat("dd/MM/yy")
        return formatter.format(parser.parse(inpDate))
    }

    /**
     * Contract for receiving the chat of a tapped file row.
     */
    interface OnItemFile {
        fun onClickItemFile(chat:Chat)
    }
}
