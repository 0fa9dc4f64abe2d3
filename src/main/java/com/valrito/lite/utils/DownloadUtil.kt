/*
 * Downloads the file at a URL in the background into the app's external Downloads folder, then
 * opens it in a viewer app. The task is started with the URL as its first argument. onPreExecute
 * shows a horizontal progress dialog that cannot be cancelled. doInBackground streams the bytes to
 * disk and publishes a percentage. onPostExecute closes the dialog and launches ACTION_VIEW on the
 * saved file, or shows a toast on failure. fileDownload is set in the background step and read in
 * the final one.
 */
package com.valrito.lite.utils

import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.widget.Toast
import androidx.core.content.FileProvider
import com.valrito.lite.R
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

class DownloadUtil(
    var context: Context
) : AsyncTask<String?, Int?, Boolean>() {
    /**
     * Created in onPreExecute; the later callbacks use it with !!, so they depend on that order.
     */
    private var progressDialog: ProgressDialog? = null

    private var fileDownload: File? = null

    /**
     * The same message is shown for every failure, whatever exception caused it.
     */
    private var errMsg: String? = "Error Download File"

    override fun onPreExecute() {
        super.onPreExecute()
        progressDialog = ProgressDialog(context)
        progressDialog!!.setTitle(context.getString(R.string.download_title))
        progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog!!.setCancelable(false)
        progressDialog!!.show()
    }

    /**
     * Returns true only when the whole stream has been copied; any exception makes it return
     * false.
     */
    override fun doInBackground(vararg f_url: String?): Boolean {
        var count: Int
        var urlConnection: URLConnection? = null
        var input: InputStream? = null
        var output: OutputStream? = null
        try {
            val url = URL(f_url[0])
            // This connection is used only to read the content length; the bytes come from a
            // separate stream opened by url.openStream().
            val connection = url.openConnection()
            urlConnection = connection
            connection.connect()
            val lengthOfFile = connection.contentLength

            input = BufferedInputStream(
                url.openStream(),
                8192
            )

            // The file name is the text after the last '/', e.g. "…/docs/report.pdf" gives
            // "report.pdf".
            val filename = f_url[0]!!.substring(f_url[0]!!.lastIndexOf('/') + 1, f_url[0]!!.length)
            fileDownload = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!, filename)

            output = FileOutputStream(fileDownload!!)
            val data = ByteArray(1024)

            var total: Long = 0
            // Each pass reads up to 1024 bytes; read returns -1 at end of stream.
            while ((input.read(data).also { count = it }) != -1) {
                total += count.toLong()
                // progress is only known when the server reports the content length
                if (lengthOfFile > 0) {
                    // Percent done, e.g. 512 of 2048 bytes gives 25. Multiplying the Long total
                    // first keeps large files from overflowing.
                    publishProgress(((total * 100) / lengthOfFile).toInt())
                }
                output.write(data, 0, count)
            }
            output.flush()
            output.close()
            input.close()
            return true
        } catch (e: Exception) {
            return false
        } finally {
            // The streams may already be closed here; runCatching ignores errors from closing them
            // again.
            runCatching { output?.close() }
            runCatching { input?.close() }
            (urlConnection as? HttpURLConnection)?.disconnect()
        }
    }

    override fun onProgressUpdate(vararg values: Int?) {
        super.onProgressUpdate(values[0])
        // values[0] is the percentage published by doInBackground.
        progressDialog!!.progress = values[0]!!
    }

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        progressDialog!!.dismiss()
        if (result!!) {
            var path: Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                path = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", fileDownload!!)
            } else {
                path = Uri.fromFile(fileDownload)
            }
            try {
                // The MIME type may be null, which leaves the choice of viewer to the system.
                val mime: String? = context.contentResolver.getType(path)
                val open = Intent(Intent.ACTION_VIEW)
                open.setDataAndType(path, mime)
                // Grants the viewer read access to the content URI.
                open.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(open)
            } catch (e: ActivityNotFoundException) {
                // Shown when no installed app can open this file type.
                Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show()
                e.printStackTrace()
            }
        } else {
            Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show()
        }
    }
}
