package com.prineria.chato.sdk.utils.FilePath;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

public final class FilePath {

    private FilePath() { }

    /** The MIME type of a content or file uri, from its provider or else its extension; null when neither tells. */
    public static String getMimeType(Context context, Uri uri) {
        if (uri == null) return null;
        String type = "content".equals(uri.getScheme()) ? context.getContentResolver().getType(uri) : null;
        if (type != null) return type;
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return ext == null || ext.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
    }
}
