package com.prineria.chato.sdk.data.DAO.Chat;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.Serializable;

/**
 * One chat message as the chat server sends it (filled by Gson). message_type is "text", "image",
 * "video" or "file"; a message's date is yyyy-MM-dd and its time HH:mm. The bitmap and the local
 * file are only held in memory and are not sent along when the chat is put into an Intent.
 */
public class Chat implements Serializable {

    private int message_id;
    private String room_id;
    private int from_user_id;
    private String from_username;
    private String from_username_photo;
    private String message_text;
    private String message_type;
    private String message_attachment;
    private String message_attachment_name;
    private String message_attachment_thumbnail;
    private int message_attachment_duration;
    private String message_date;
    private String message_time;
    private transient Bitmap bitmap_image;
    private transient FileModel fileModel;
    private boolean videoDownloding;

    public int getMessage_id() { return message_id; }

    public String getRoom_id() { return room_id; }

    public int getFrom_user_id() { return from_user_id; }

    public String getFrom_username() { return from_username; }

    public String getFrom_username_photo() { return from_username_photo; }

    public String getMessage_text() { return message_text; }

    public String getMessage_type() { return message_type; }

    public String getMessage_attachment() { return message_attachment; }

    public String getMessage_attachment_name() { return message_attachment_name; }

    public String getMessage_attachment_thumbnail() { return message_attachment_thumbnail; }

    public int getMessage_attachment_duration() { return message_attachment_duration; }

    public String getMessage_date() { return message_date; }

    public String getMessage_time() { return message_time; }

    public Bitmap getBitmap_image() { return bitmap_image; }

    public FileModel getFileModel() { return fileModel; }

    public boolean getVideoDownloding() { return videoDownloding; }

    public void setVideoDownloding(boolean videoDownloding) { this.videoDownloding = videoDownloding; }

    /** A file picked on this device and not yet uploaded. */
    public static class FileModel {
        private final Uri uri;

        public FileModel(Uri uri) { this.uri = uri; }

        public Uri getUri() { return uri; }
    }
}
