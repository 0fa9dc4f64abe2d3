package com.valrito.stub;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import static com.valrito.stub.Router.Fail;
import static com.valrito.stub.Router.Part;
import static com.valrito.stub.Router.Req;
import static com.valrito.stub.Router.bad;
import static com.valrito.stub.Router.obj;
import static com.valrito.stub.Store.*;

/**
 * Stand-in for the chat server that the chat SDK (com.prineria.chato.sdk) talks to under "chat/":
 * sign-in with the HR token, the user's rooms, the one-to-one room for an email, a room's messages
 * and sending one, a room's shared media, files and links (computed from its messages), and file
 * upload. It shares the HR server's employees and sessions; rooms start from seed.json's
 * "chat_rooms". Answers are {"success":..,"message":..,"result":..}, errors included (HTTP 200).
 */
final class ChatApi {

    /** A seeded room: its name (groups), type "group" or "personal", members and messages. */
    static class SeedRoom { String name, type = "group"; List<Integer> members = List.of(); List<SeedMsg> messages = List.of(); }
    /** A seeded message: type text, image, video or file; name is the attachment's file name. */
    static class SeedMsg { int from, duration; String text = "", type = "text", name; LocalDateTime at; }

    static class Room {
        String id, code, type, name;
        List<Integer> members = new ArrayList<>();
        List<Msg> messages = new ArrayList<>();
        Map<Integer, Integer> readUpTo = new HashMap<>();
    }
    /** A message; a seeded attachment is held as its server path and answered as an absolute URL. */
    static class Msg { int id, from, duration; String text = "", type = "text", attachment, name, thumbnail; LocalDateTime at; }

    static final List<Room> rooms = new ArrayList<>();
    static final Map<String, Integer> chatSessions = new HashMap<>();
    private static final Pattern URL = Pattern.compile("https?://\\S+");

    static void register(Router r) {
        if (seed.chatRooms != null) seed.chatRooms.forEach(ChatApi::seedRoom);
        r.post("chat/auth/login", chat(ChatApi::login)).get("chat/rooms", chat(ChatApi::rooms))
                .post("chat/room/personal", chat(ChatApi::personal)).get("chat/room/messages", chat(ChatApi::messages))
                .post("chat/room/send", chat(ChatApi::send)).get("chat/room/media", chat(ChatApi::media))
                .post("chat/upload", chat(ChatApi::upload));
    }

    /** The chat answer of a handler; its failures too are answered in the chat's form. */
    static Router.Handler chat(Router.Handler h) {
        return q -> {
            try {
                return answer(true, h.handle(q), "success");
            } catch (Fail f) {
                return answer(false, null, f.getMessage());
            }
        };
    }

    static Map<String, Object> answer(boolean success, Object result, String message) {
        Map<String, Object> m = obj("success", success, "message", message);
        if (result != null) m.put("result", result);
        return m;
    }

    private static void seedRoom(SeedRoom s) {
        Room room = newRoom(s.type, s.name, s.members);
        for (SeedMsg m : s.messages) {
            Msg msg = new Msg();
            msg.id = nextId();
            msg.from = m.from;
            msg.text = m.text;
            msg.type = m.type;
            msg.duration = m.duration;
            msg.at = m.at;
            if (m.name != null) {
                String path = "files/chat/" + room.id + "/" + m.name;
                msg.attachment = path;
                msg.name = m.name;
                files.put(path, seedFile(m));
                if (m.type.equals("video")) {
                    files.put(path + ".png", new Router.Raw("image/png", pngOf(path)));
                    msg.thumbnail = path + ".png";
                }
            }
            room.messages.add(msg);
            room.readUpTo.put(m.from, msg.id);
        }
    }

    /** The seeded attachment: a picture, a one-page PDF, or (video) a few placeholder bytes. */
    private static Router.Raw seedFile(SeedMsg m) {
        return switch (m.type) {
            case "image" -> new Router.Raw("image/png", pngOf(m.name));
            case "file" -> new Router.Raw("application/pdf", pdf(m.name, m.text));
            default -> new Router.Raw("video/mp4", ("stand-in video " + m.name).getBytes(StandardCharsets.UTF_8));
        };
    }

    private static byte[] pngOf(String key) {
        try { return png(key); } catch (java.io.IOException e) { throw new IllegalStateException(e); }
    }

    private static Room newRoom(String type, String name, List<Integer> members) {
        Room room = new Room();
        room.id = String.valueOf(nextId());
        room.code = (type.equals("group") ? "G-" : "P-") + room.id;
        room.type = type;
        room.name = name;
        room.members.addAll(members);
        rooms.add(room);
        return room;
    }

    // ---- requests ----

    /** The chat user of a request, from its "Authorization: Bearer token" header. */
    static Emp chatMe(Req q) {
        String h = q.header("Authorization");
        Integer id = h == null ? null : chatSessions.get(h.replaceFirst("(?i)^Bearer\\s+", "").trim());
        if (id == null) throw new Fail(401, "Your chat session has ended, please sign in again");
        return emp(id);
    }

    static Room room(Req q, Emp me) {
        String id = q.req("room_id");
        for (Room r : rooms) if (r.id.equals(id)) {
            if (!r.members.contains(me.id)) throw new Fail(403, "You are not a member of this room");
            return r;
        }
        throw bad("Room not found");
    }

    static Object login(Req q) {
        Integer id = sessions.get(q.req("token"));
        if (id == null) throw new Fail(401, "Your session has ended, please log in again");
        Emp e = emp(id);
        String token = token(24);
        chatSessions.put(token, e.id);
        return obj("user_id", e.id, "name", e.name, "email", e.email, "photo", photo(e), "access_token", token);
    }

    static Object rooms(Req q) {
        Emp me = chatMe(q);
        List<Room> mine = new ArrayList<>();
        for (Room r : rooms) if (r.members.contains(me.id)) mine.add(r);
        mine.sort(Comparator.comparing((Room r) -> r.messages.isEmpty() ? LocalDateTime.MIN : last(r).at).reversed());
        List<Object> out = new ArrayList<>();
        for (Room r : mine) out.add(roomJson(r, me));
        return out;
    }

    static Object personal(Req q) {
        Emp me = chatMe(q);
        String email = q.req("email");
        Emp other = null;
        for (Emp e : seed.employees) if (e.email.equalsIgnoreCase(email)) other = e;
        if (other == null) throw bad("No employee has the email " + email);
        if (other.id == me.id) throw bad("You cannot start a chat with yourself");
        for (Room r : rooms)
            if (r.type.equals("personal") && r.members.contains(me.id) && r.members.contains(other.id)) return roomJson(r, me);
        return roomJson(newRoom("personal", null, List.of(me.id, other.id)), me);
    }

    static Object messages(Req q) {
        Emp me = chatMe(q);
        Room r = room(q, me);
        if (!r.messages.isEmpty()) r.readUpTo.put(me.id, last(r).id);
        List<Object> out = new ArrayList<>();
        for (Msg m : r.messages) out.add(msgJson(r, m));
        return out;
    }

    static Object send(Req q) {
        Emp me = chatMe(q);
        Room r = room(q, me);
        Msg m = new Msg();
        m.type = q.p("message_type") == null || q.p("message_type").isBlank() ? "text" : q.p("message_type");
        if (!List.of("text", "image", "video", "file").contains(m.type)) throw bad("message_type must be text, image, video or file");
        m.text = q.p("message_text") == null ? "" : q.p("message_text").trim();
        m.attachment = q.p("message_attachment");
        m.name = q.p("message_attachment_name");
        if (m.type.equals("text") ? m.text.isEmpty() : m.attachment == null) throw bad("The message is empty");
        m.id = nextId();
        m.from = me.id;
        m.at = now();
        r.messages.add(m);
        r.readUpTo.put(me.id, m.id);
        return msgJson(r, m);
    }

    /** Shared items newest first: "media" images and videos, "file" documents, "link" texts holding a web address. */
    static Object media(Req q) {
        Emp me = chatMe(q);
        Room r = room(q, me);
        String type = q.req("type");
        if (!List.of("media", "file", "link").contains(type)) throw bad("type must be media, file or link");
        List<Object> out = new ArrayList<>();
        for (int i = r.messages.size() - 1; i >= 0; i--) {
            Msg m = r.messages.get(i);
            boolean match = switch (type) {
                case "media" -> m.type.equals("image") || m.type.equals("video");
                case "file" -> m.type.equals("file");
                default -> URL.matcher(m.text).find();
            };
            if (match) out.add(msgJson(r, m));
        }
        return out;
    }

    static Object upload(Req q) {
        chatMe(q);
        Part f = q.file("file_name");
        return obj("file_url", saveUpload(f, "chat"));
    }

    // ---- answers ----

    static Msg last(Room r) { return r.messages.get(r.messages.size() - 1); }

    static Map<String, Object> roomJson(Room r, Emp me) {
        Emp other = null;
        if (r.type.equals("personal")) for (int id : r.members) if (id != me.id) other = emp(id);
        int read = r.readUpTo.getOrDefault(me.id, 0), unread = 0;
        for (Msg m : r.messages) if (m.id > read && m.from != me.id) unread++;
        Map<String, Object> j = new LinkedHashMap<>(obj("room_id", r.id, "room_code", r.code, "room_type", r.type,
                "room_name", other != null ? other.name : r.name, "room_photo", other != null ? photo(other) : null,
                "user_id", other != null ? other.id : 0, "user_email", other != null ? other.email : null,
                "member_count", r.members.size(), "unread_count", unread));
        if (!r.messages.isEmpty()) {
            Msg m = last(r);
            j.put("last_message", m.text.isEmpty() ? m.name : m.text);
            j.put("last_message_date", m.at.format(DAY));
            j.put("last_message_time", m.at.format(HM));
        }
        return j;
    }

    static Map<String, Object> msgJson(Room r, Msg m) {
        Emp from = emp(m.from);
        return obj("message_id", m.id, "room_id", r.id, "from_user_id", m.from, "from_username", from.name,
                "from_username_photo", photo(from), "message_text", m.text, "message_type", m.type,
                "message_attachment", url(m.attachment), "message_attachment_name", m.name,
                "message_attachment_thumbnail", url(m.thumbnail), "message_attachment_duration", m.duration,
                "message_date", m.at.format(DAY), "message_time", m.at.format(HM));
    }
}
