package com.prineria.chato.sdk.utils.downloader

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads a request's source into its destination folder on a background thread (a partial
 * file is never left under the final name) and reports on the main thread: onProcess when it
 * starts, then onSuccess with destinationUri set to the saved file, or onCancel when it fails.
 */
class GTDownloadManager(private val context: Context, private val callback: GTDownloadCallback) {

    private val main = Handler(Looper.getMainLooper())

    fun startRequest(request: GTDownloadRequest) {
        callback.onProcess(request)
        Thread {
            val saved = try {
                download(request)
            } catch (e: IOException) {
                Log.e("GTDownloadManager", "download of ${request.source} failed", e)
                null
            }
            main.post {
                if (saved != null) {
                    request.setDestinationUri(Uri.fromFile(saved))
                    callback.onSuccess(request)
                } else {
                    callback.onCancel(request)
                }
            }
        }.start()
    }

    private fun download(request: GTDownloadRequest): File {
        val folder = File(request.destinationUri?.path ?: throw IOException("No destination folder"))
        if (!folder.isDirectory && !folder.mkdirs()) throw IOException("Cannot make $folder")
        val target = File(folder, File(request.fileName ?: throw IOException("No file name")).name)
        val part = File(folder, target.name + ".part")
        val connection = URL(request.source.toString()).openConnection() as HttpURLConnection
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP ${connection.responseCode}")
            connection.inputStream.use { input -> part.outputStream().use { input.copyTo(it) } }
        } finally {
            connection.disconnect()
        }
        if (!part.renameTo(target)) throw IOException("Cannot save $target")
        return target
    }
}
