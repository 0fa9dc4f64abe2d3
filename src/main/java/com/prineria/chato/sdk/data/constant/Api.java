package com.prineria.chato.sdk.data.constant;

/**
 * The chat server's URLs. The base comes from the system property "chat.base.url", else from
 * "api.base.url" (the setting of the HR server, so one server may serve both), else the default.
 */
public final class Api {

    private static final String DEFAULT_BASE = "https://chat.backend.example/";

    private Api() { }

    public static String base() {
        String base = System.getProperty("chat.base.url", System.getProperty("api.base.url", DEFAULT_BASE));
        return base.endsWith("/") ? base : base + "/";
    }

    /** POST token (the HR token), lang: the chat user and its access token. */
    public static String login() { return base() + "chat/auth/login"; }

    /** The user's rooms, people and groups. */
    public static String list_room(int userId) { return base() + "chat/rooms?user_id=" + userId; }

    /** POST email: the one-to-one room with that employee, made when there is none. */
    public static String room_personal() { return base() + "chat/room/personal"; }

    /** A room's messages, oldest first. */
    public static String list_message(String roomId, int userId) {
        return base() + "chat/room/messages?room_id=" + roomId + "&user_id=" + userId;
    }

    /** POST room_id, message_text (and message_type, message_attachment, message_attachment_name). */
    public static String send_message() { return base() + "chat/room/send"; }

    /** A room's shared items of one type: "media" (images and videos), "file" or "link". */
    public static String list_room_media(String roomId, int userId, String type) {
        return base() + "chat/room/media?room_id=" + roomId + "&user_id=" + userId + "&type=" + type;
    }

    /** POST multipart "file_name": the uploaded file's URL. */
    public static String upload_file() { return base() + "chat/upload"; }
}
