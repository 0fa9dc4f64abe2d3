package com.prineria.chato.sdk.data.DAO.RoomChat;

import com.prineria.chato.sdk.app.chatroomdetail.model.RoomDetailUiModel;

/**
 * A chat room as the chat server sends it (filled by Gson): room_type "personal" (one-to-one, with
 * user_id/user_email the other person) or "group". The last message's text, date and time and the
 * count of messages the signed-in user has not read come with it.
 */
public class RoomChat implements RoomDetailUiModel {

    private String room_id;
    private String room_code;
    private String room_type;
    private String room_name;
    private String room_photo;
    private int user_id;
    private String user_email;
    private int member_count;
    private String last_message;
    private String last_message_date;
    private String last_message_time;
    private int unread_count;

    public String getRoom_id() { return room_id; }

    public String getRoom_code() { return room_code; }

    public String getRoom_type() { return room_type; }

    public String getRoom_name() { return room_name; }

    public String getRoom_photo() { return room_photo; }

    public int getUser_id() { return user_id; }

    public String getUser_email() { return user_email; }

    public int getMember_count() { return member_count; }

    public String getLast_message() { return last_message; }

    public String getLast_message_date() { return last_message_date; }

    public String getLast_message_time() { return last_message_time; }

    public int getUnread_count() { return unread_count; }

    public boolean isGroup() { return "group".equals(room_type); }

    /** A room known from a chat push only: its id, code, type and name. */
    public static RoomChat of(String roomId, String roomCode, String roomType, String roomName) {
        RoomChat r = new RoomChat();
        r.room_id = roomId;
        r.room_code = roomCode;
        r.room_type = roomType;
        r.room_name = roomName;
        return r;
    }
}
