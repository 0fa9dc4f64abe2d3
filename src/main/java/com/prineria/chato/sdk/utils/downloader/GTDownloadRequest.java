package com.prineria.chato.sdk.utils.downloader;

import android.net.Uri;

/**
 * A file to download: its source, the name to save it under and the folder to save it in. Once
 * the download is done, getDestinationUri() names the saved file itself.
 */
public class GTDownloadRequest {

    private final Uri source;
    private final String fileName;
    private Uri destinationUri;
    private int notificationVisibility;

    public GTDownloadRequest(Uri source, String fileName) {
        this.source = source;
        this.fileName = fileName;
    }

    public Uri getSource() { return source; }

    /** The name to save under: the one given, else the last segment of the source. */
    public String getFileName() {
        return fileName != null && !fileName.isEmpty() ? fileName : source.getLastPathSegment();
    }

    /** As android.app.DownloadManager.Request's (2 = hidden); this downloader shows no notification. */
    public GTDownloadRequest setNotificationVisibility(int visibility) {
        notificationVisibility = visibility;
        return this;
    }

    public int getNotificationVisibility() { return notificationVisibility; }

    /** The folder to save in; after the download, the saved file. */
    public GTDownloadRequest setDestinationUri(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    public Uri getDestinationUri() { return destinationUri; }
}
