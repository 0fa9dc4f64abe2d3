package com.prineria.chato.sdk.utils.downloader

/**
 * The progress of a GTDownloadManager download, on the main thread.
 */
interface GTDownloadCallback {
    fun onProcess(request: GTDownloadRequest)
    fun onCancel(request: GTDownloadRequest)
    fun onSuccess(request: GTDownloadRequest)
}
