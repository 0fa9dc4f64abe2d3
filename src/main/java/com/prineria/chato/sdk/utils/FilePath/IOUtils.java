package com.prineria.chato.sdk.utils.FilePath;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

public final class IOUtils {

    private IOUtils() { }

    /** Whether a file is at that path (percent-escapes are decoded first). */
    public static boolean isFileExist(String path) {
        return path != null && new File(Uri.decode(path)).isFile();
    }

    /** Opens a downloaded file in an app that shows its type, through the app's FileProvider. */
    public static void openFile(Context context, File file) throws IOException {
        if (!file.isFile()) throw new IOException("No file at " + file);
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            throw new IOException("The file cannot be shared: " + file, e);
        }
        Intent open = new Intent(Intent.ACTION_VIEW);
        open.setDataAndType(uri, FilePath.getMimeType(context, Uri.fromFile(file)));
        open.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(open);
        } catch (ActivityNotFoundException e) {
            throw new IOException("No app opens " + file.getName(), e);
        }
    }

    /** The MIME type of a picked file, "application/octet-stream" when it is not known. */
    public static String getTypeFile(Context context, Uri uri) {
        String type = FilePath.getMimeType(context, uri);
        return type != null ? type : "application/octet-stream";
    }
}
