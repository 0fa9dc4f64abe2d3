package com.valrito.lite.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Files picked or taken for upload: temp copies, compressed photos, sizes, types and the multipart
 * parts the upload requests send. Java, so that callers may treat the results as nullable or not.
 */
public class FileUtil {

    private FileUtil() {
    }

    /** A new empty file with the given extension in the app's pictures folder (shared through the FileProvider). */
    public static File createTempFile(Context context, String extension) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return File.createTempFile("FILE_" + System.currentTimeMillis() + "_", "." + extension, dir);
    }

    /**
     * A JPEG copy of an image at quality 80, at most 1280 px on its longer side. A file that is
     * not an image, or that cannot be written, is returned as it is.
     */
    public static File createCompressFile(Context context, File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return file;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > 1280) {
            float scale = 1280f / longer;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        try {
            File out = createTempFile(context, "jpg");
            OutputStream os = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            os.close();
            return out;
        } catch (IOException e) {
            return file;
        }
    }

    /** The size in bytes. */
    public static long getSizeFile(File file) {
        return file.length();
    }

    /** The extension of a picked content, from its MIME type or else its path; null when neither tells. */
    public static String getExtensionFromUri(Context context, Uri uri) {
        String extension = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String type = context.getContentResolver().getType(uri);
            if (type != null) {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            }
        }
        if (extension == null) {
            extension = getExtensionType(uri.getPath());
        }
        return extension;
    }

    /** The lower-case extension of a file name or URL (query and fragment left out); null when it has none. */
    public static String getExtensionType(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) path = path.substring(0, cut);
        cut = path.indexOf('#');
        if (cut >= 0) path = path.substring(0, cut);
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return null;
        }
        return name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** The MIME type of an extension, e.g. "image/jpeg" for "jpg"; null when unknown. */
    public static String getMimeType(String extension) {
        if (extension == null) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
    }

    /** The path of a file Uri. */
    public static String getFileAbsolutePath(Uri uri) {
        return new File(uri.getPath()).getAbsolutePath();
    }

    /** The multipart file part named name; null when path names no file (nothing to attach). */
    public static MultipartBody.Part createPartFile(String name, String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        String mime = getMimeType(getExtensionType(file.getName()));
        RequestBody body = RequestBody.create(MediaType.parse(mime != null ? mime : "application/octet-stream"), file);
        return MultipartBody.Part.createFormData(name, file.getName(), body);
    }

    /** A plain-text multipart value. */
    public static RequestBody createPartString(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value != null ? value : "");
    }

    /** A byte count in SI units, e.g. 1500 gives "1.5 kB". */
    public static String humanReadableByteCountSI(long bytes) {
        if (bytes < 1000) {
            return bytes + " B";
        }
        String units = "kMGTPE";
        int unit = 0;
        double value = bytes / 1000.0;
        while (value >= 1000 && unit < units.length() - 1) {
            value /= 1000;
            unit++;
        }
        return String.format(Locale.ROOT, "%.1f %cB", value, units.charAt(unit));
    }
}
