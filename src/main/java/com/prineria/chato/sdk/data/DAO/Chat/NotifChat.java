package com.prineria.chato.sdk.data.DAO.Chat;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A chat message that arrived as a push and is not yet read, kept in NotifDB (table NotifChat,
 * the 37 columns NotifDB_Impl creates) until its room is opened.
 */
@Entity(tableName = "NotifChat")
public class NotifChat {

    @PrimaryKey(autoGenerate = true)
    private int chatId;
    private int message_id;
    private int from_user_id;
    private String from_username;
    public String user_name;
    public String user_username;
    private String from_username_photo;
    private int to_user_id;
    private int is_deleted;
    private String to_username;
    private String to_username_photo;
    private String message_text;
    private String message;
    private String message_type;
    private String message_attachment;
    private String message_file;
    private String message_status;
    private String message_date;
    private String message_file_type;
    private String message_time;
    private int message_is_forward;
    private int message_is_broadcast;
    private String payload;
    private int message_star;
    private int message_is_replay;
    public String message_replay_id;
    public String message_replay_text;
    public String message_replay_username;
    public String message_replay_type;
    private String message_attachment_name;
    public String message_attachment_thumbnail;
    private String message_file_name;
    private String message_file_thumbnail;
    private int message_attachment_duration;
    private String room_id;
    private String room_code;
    private String room_type;

    public NotifChat(int message_id, int from_user_id, String from_username, String from_username_photo, int to_user_id,
                     String to_username, String to_username_photo, String message_text, String message_type,
                     String message_attachment, String message_status, String message_date, String message_time,
                     String payload) {
        this.message_id = message_id;
        this.from_user_id = from_user_id;
        this.from_username = from_username;
        this.from_username_photo = from_username_photo;
        this.to_user_id = to_user_id;
        this.to_username = to_username;
        this.to_username_photo = to_username_photo;
        this.message_text = message_text;
        this.message_type = message_type;
        this.message_attachment = message_attachment;
        this.message_status = message_status;
        this.message_date = message_date;
        this.message_time = message_time;
        this.payload = payload;
    }

    public int getChatId() { return chatId; }
    public void setChatId(int chatId) { this.chatId = chatId; }
    public int getMessage_id() { return message_id; }
    public int getFrom_user_id() { return from_user_id; }
    public String getFrom_username() { return from_username; }
    public String getFrom_username_photo() { return from_username_photo; }
    public int getTo_user_id() { return to_user_id; }
    public int getIs_deleted() { return is_deleted; }
    public void setIs_deleted(int is_deleted) { this.is_deleted = is_deleted; }
    public String getTo_username() { return to_username; }
    public String getTo_username_photo() { return to_username_photo; }
    public String getMessage_text() { return message_text; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getMessage_type() { return message_type; }
    public String getMessage_attachment() { return message_attachment; }
    public String getMessage_file() { return message_file; }
    public void setMessage_file(String message_file) { this.message_file = message_file; }
    public String getMessage_status() { return message_status; }
    public String getMessage_date() { return message_date; }
    public String getMessage_file_type() { return message_file_type; }
    public void setMessage_file_type(String message_file_type) { this.message_file_type = message_file_type; }
    public String getMessage_time() { return message_time; }
    public int getMessage_is_forward() { return message_is_forward; }
    public void setMessage_is_forward(int message_is_forward) { this.message_is_forward = message_is_forward; }
    public int getMessage_is_broadcast() { return message_is_broadcast; }
    public void setMessage_is_broadcast(int message_is_broadcast) { this.message_is_broadcast = message_is_broadcast; }
    public String getPayload() { return payload; }
    public int getMessage_star() { return message_star; }
    public void setMessage_star(int message_star) { this.message_star = message_star; }
    public int getMessage_is_replay() { return message_is_replay; }
    public void setMessage_is_replay(int message_is_replay) { this.message_is_replay = message_is_replay; }
    public String getMessage_attachment_name() { return message_attachment_name; }
    public void setMessage_attachment_name(String message_attachment_name) { this.message_attachment_name = message_attachment_name; }
    public String getMessage_file_name() { return message_file_name; }
    public void setMessage_file_name(String message_file_name) { this.message_file_name = message_file_name; }
    public String getMessage_file_thumbnail() { return message_file_thumbnail; }
    public void setMessage_file_thumbnail(String message_file_thumbnail) { this.message_file_thumbnail = message_file_thumbnail; }
    public int getMessage_attachment_duration() { return message_attachment_duration; }
    public void setMessage_attachment_duration(int message_attachment_duration) { this.message_attachment_duration = message_attachment_duration; }
    public String getRoom_id() { return room_id; }
    public void setRoom_id(String room_id) { this.room_id = room_id; }
    public String getRoom_code() { return room_code; }
    public void setRoom_code(String room_code) { this.room_code = room_code; }
    public String getRoom_type() { return room_type; }
    public void setRoom_type(String room_type) { this.room_type = room_type; }
}
