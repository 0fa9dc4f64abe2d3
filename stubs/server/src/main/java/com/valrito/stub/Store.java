package com.valrito.stub;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static com.valrito.stub.Router.Fail;
import static com.valrito.stub.Router.Part;
import static com.valrito.stub.Router.Req;
import static com.valrito.stub.Router.bad;
import static com.valrito.stub.Router.obj;

/**
 * The stand-in server's whole state, held in memory and seeded from seed.json, with the helpers
 * the API areas share: people, shifts, dates, notifications, stored files and the mail outbox.
 */
final class Store {

    // ---- records ----
    static class Ref { int id; String name; }
    static class Shift { int id; String name, start, end; }
    static class Emp {
        int id, unit, position, supervisor;
        String number, username, password, email, name, nickName, gender, area, phone, photo, lang = "en";
        LocalDate birthDate, joinDate;
        boolean bod;
        int[] week = new int[7];
        long[] salary = {0, 0, 0};
        transient String fcm, deviceId, deviceBrand, deviceSeries;
    }
    static class LeaveType { int id, isRange, isQuotaReduce, isAllowBackdate, maxDate, isNeedAttachment, isFullday; String name; }
    static class Quota { int emp, type, quota, taken; }
    static class Holiday { String date, name; }
    static class Event { int id, createdBy; String title, desc = "", start, end, type = "meet"; LocalDate date; List<Integer> people = List.of(); }
    static class Content {
        int id, category, subCategory;
        String title, shortText, body, time = "08:00";
        LocalDate date;
        boolean highlight, image, notify;
        List<String> attachments = List.of();
    }
    static class FaqCat { int id; boolean global; Map<String, String> name; List<Faq> questions; }
    static class Faq { int id; Map<String, String> q, a; }
    static class Zone { int id; String name; double lat, lng, radius; }
    static class App { String appName, packageName; }
    static class Label { int id, emp; String name, color; }
    static class Check { int id, emp, status; String notes; }
    static class Comment { int id, emp; String notes, file = ""; LocalDateTime at; }
    static class Task {
        int id, owner, isReminderStart, isReminderEnd;
        String title, type = "OWN", notes = "", reminderStart = "", reminderEnd = "";
        LocalDateTime start, end;
        List<Integer> labels = new ArrayList<>(), users = new ArrayList<>();
        List<String> files = new ArrayList<>();
        boolean finished;
        List<Check> checklist = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
    }
    static class Presence { int emp, zone; LocalDate date; String in, out; }
    static class SeedLeave { int emp, type, status; LocalDate from, to; String reason; }
    /** One step of a request's approval history. */
    record Info(int emp, int status, String note, LocalDateTime at) { }
    static class Leave {
        int id, emp, type, status, approver;
        String number, reason = "", timeStart = "", timeEnd = "", cancelNote = "", attName = "", attOri = "", attUrl = "";
        LocalDateTime requested;
        TreeMap<LocalDate, Integer> dates = new TreeMap<>();
        List<Info> log = new ArrayList<>();
    }
    static class OtDate { LocalDate date; String start, end, reason; int status; }
    static class Overtime {
        int id, emp, status, approver;
        String number, cancelNote = "";
        LocalDateTime requested;
        List<OtDate> dates = new ArrayList<>();
        List<Info> log = new ArrayList<>();
    }
    static class Exchange {
        int id, emp, partner, type, shiftId, partnerShiftId, status, approver;
        LocalDate shiftDate, partnerDate;
        String number, reason = "", cancelNote = "";
        LocalDateTime requested;
        List<Info> log = new ArrayList<>();
    }
    static class Notif { int id, emp, read; String title, content, type, redirect, dataId; LocalDateTime at; }
    static class Reset { String code; LocalDateTime expires; boolean verified; }

    static class Seed {
        String company, minAppVersion;
        long uploadMaxSize;
        Map<String, List<String>> uploadTypes;
        List<Ref> units, positions, contentCategories, policyCategories;
        List<Shift> shifts;
        List<Emp> employees;
        List<LeaveType> leaveTypes;
        List<Quota> quotas;
        List<Holiday> holidays;
        List<Event> events;
        List<Content> contents;
        List<FaqCat> faq;
        List<Zone> zones;
        List<App> mockWhitelist;
        List<Label> labels;
        List<Task> tasks;
        List<Presence> presences;
        List<SeedLeave> leaves;
        List<ChatApi.SeedRoom> chatRooms;
    }

    // ---- state ----
    static Seed seed;
    static final List<Leave> leaves = new ArrayList<>();
    static final List<Overtime> overtimes = new ArrayList<>();
    static final List<Exchange> exchanges = new ArrayList<>();
    static final List<Notif> notifs = new ArrayList<>();
    static final Map<String, Integer> sessions = new HashMap<>();
    static final Map<String, Reset> resets = new HashMap<>();
    static final Map<String, Router.Raw> files = new HashMap<>();
    static final Map<String, Integer> scheduleOverride = new HashMap<>();
    static final List<Object> deviceRequests = new ArrayList<>(), mockReports = new ArrayList<>();
    private static int nextId = 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    static int nextId() { return nextId++; }

    static void load(Path path) throws IOException {
        Gson g = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(LocalDate.class, (JsonDeserializer<LocalDate>) (j, t, c) -> day(j.getAsString()))
                .registerTypeAdapter(LocalDateTime.class, (JsonDeserializer<LocalDateTime>) (j, t, c) -> dateTime(j.getAsString()))
                .create();
        seed = g.fromJson(Files.readString(path), Seed.class);
        seed.tasks.forEach(t -> {
            nextId = Math.max(nextId, t.id + 1);
            t.checklist.forEach(c -> nextId = Math.max(nextId, c.id + 1));
            t.comments.forEach(c -> nextId = Math.max(nextId, c.id + 1));
        });
        seed.labels.forEach(l -> nextId = Math.max(nextId, l.id + 1));
        for (SeedLeave s : seed.leaves) {
            Leave l = LeaveApi.newLeave(emp(s.emp));
            l.type = s.type;
            l.reason = s.reason;
            l.status = s.status;
            l.requested = s.from.minusDays(7).atTime(9, 0);
            for (LocalDate d = s.from; !d.isAfter(s.to); d = d.plusDays(1)) l.dates.put(d, s.status);
            l.log.add(new Info(s.emp, 1, "", l.requested));
            if (s.status != 1) l.log.add(new Info(l.approver, s.status, "Seeded decision", l.requested.plusHours(2)));
            if (s.status == 3 && type(s.type).isQuotaReduce == 1) quota(s.emp, s.type).taken += l.dates.size();
        }
        for (Content c : seed.contents)
            if (c.notify) for (Emp e : seed.employees)
                notice(e.id, c.category == 2 ? "berita" : c.category == 3 ? "policy" : "pengumuman", "content_detail",
                        c.id, c.title, c.shortText).at = c.date.atTime(LocalTime.parse(c.time));
    }

    // ---- dates ----
    static final ZoneId ZONE = ZoneId.systemDefault();
    /** The language of month and day names: the signed-in user's of the request being answered (see speak). */
    static Locale locale = Locale.ENGLISH;
    static final DateTimeFormatter DAY = fmt("yyyy-MM-dd"), DT = fmt("yyyy-MM-dd HH:mm:ss"),
            SLASH = fmt("dd/MM/yyyy"), HM = fmt("HH:mm"), ISO = fmt("yyyy-MM-dd'T'HH:mm:ssxxx");
    static DateTimeFormatter LONG = fmt("dd MMMM yyyy"), LONG_T = fmt("dd MMMM yyyy HH:mm"), MONTH = fmt("MMMM yyyy");

    static DateTimeFormatter fmt(String p) { return DateTimeFormatter.ofPattern(p, locale); }

    /** Writes month and day names in a user's language (emp_lang "id" Indonesian, else English) from here on. */
    static void speak(String lang) {
        locale = "id".equals(lang) ? Locale.forLanguageTag("id") : Locale.ENGLISH;
        LONG = LONG.withLocale(locale);
        LONG_T = LONG_T.withLocale(locale);
        MONTH = MONTH.withLocale(locale);
    }

    static LocalDate today() { return LocalDate.now(ZONE); }

    static LocalDateTime now() { return LocalDateTime.now(ZONE).withNano(0); }

    private static final Pattern REL = Pattern.compile("([+-]\\d+)([dmy])");

    /** A seed date: "yyyy-MM-dd", or relative to today such as "+3d", "-1m" or "-30y+2d". */
    static LocalDate day(String s) {
        if (s.matches("\\d{4}-\\d{2}-\\d{2}")) return LocalDate.parse(s);
        LocalDate d = today();
        Matcher m = REL.matcher(s);
        while (m.find()) {
            int n = Integer.parseInt(m.group(1));
            d = m.group(2).equals("y") ? d.plusYears(n) : m.group(2).equals("m") ? d.plusMonths(n) : d.plusDays(n);
        }
        return d;
    }

    /** A seed date and time: a day as above, then "HH:mm". */
    static LocalDateTime dateTime(String s) {
        String[] a = s.trim().split(" ");
        return day(a[0]).atTime(LocalTime.parse(a.length > 1 ? a[1] : "00:00"));
    }

    /** A date sent by the app as yyyy-MM-dd. */
    static LocalDate parseDay(String s) {
        try { return LocalDate.parse(s.trim()); }
        catch (DateTimeParseException e) { throw bad("Invalid date: " + s); }
    }

    /** A time sent by the app as HH:mm (seconds are dropped). */
    static String parseTime(String s) {
        try { return LocalTime.parse(s.trim()).format(HM); }
        catch (DateTimeParseException e) { throw bad("Invalid time: " + s); }
    }

    static String longDay(LocalDate d) { return d.format(LONG); }

    static String longDay(LocalDateTime d) { return d.format(LONG); }

    static long millis(LocalDateTime t) { return t.atZone(ZONE).toInstant().toEpochMilli(); }

    /** "01 March 2025 - 03 March 2025" for a run of days, or the days joined by commas. */
    static String daysText(List<LocalDate> days) {
        if (days.isEmpty()) return "";
        LocalDate a = days.get(0), b = days.get(days.size() - 1);
        if (a.equals(b)) return longDay(a);
        if (a.plusDays(days.size() - 1).equals(b)) return longDay(a) + " - " + longDay(b);
        List<String> s = new ArrayList<>();
        days.forEach(d -> s.add(longDay(d)));
        return String.join(", ", s);
    }

    static String statusWord(int s) {
        return switch (s) { case 0 -> "Saved"; case 1 -> "Submitted"; case 2 -> "Rejected"; case 3 -> "Approved"; default -> "Canceled"; };
    }

    // ---- people ----
    static Emp emp(int id) {
        for (Emp e : seed.employees) if (e.id == id) return e;
        return null;
    }

    static Emp empOr400(int id) {
        Emp e = emp(id);
        if (e == null) throw bad("Employee not found");
        return e;
    }

    static String refName(List<Ref> refs, int id) {
        for (Ref r : refs) if (r.id == id) return r.name;
        return "";
    }

    static String unit(Emp e) { return refName(seed.units, e.unit); }

    static String position(Emp e) { return refName(seed.positions, e.position); }

    static String url(String path) { return path == null || path.startsWith("http") ? path : Router.base + path; }

    static String photo(Emp e) { return url(e.photo != null ? e.photo : "files/avatar/" + e.id + ".png"); }

    /** The signed-in employee of a request, from its "Authorization: Bearer token" header. */
    static Emp me(Req q) {
        String h = q.header("Authorization");
        Integer id = h == null ? null : sessions.get(h.replaceFirst("(?i)^Bearer\\s+", "").trim());
        if (id == null) throw new Fail(401, "Your session has ended, please log in again");
        speak(emp(id).lang);
        return emp(id);
    }

    static String newSession(Emp e) {
        String token = token(24);
        sessions.put(token, e.id);
        return token;
    }

    static void endSessions(Emp e) { sessions.values().removeIf(id -> id == e.id); }

    static String token(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", RANDOM.nextInt(256)));
        return sb.toString();
    }

    static int random(int bound) { return RANDOM.nextInt(bound); }

    static void checkPassword(String p) {
        if (p.length() < 8 || p.equals(p.toLowerCase())) throw bad("The password needs at least 8 characters and one uppercase letter");
    }

    /** The directory entry of an employee, as the app's Employees model reads it. */
    static Map<String, Object> empJson(Emp e) {
        return obj("id", e.id, "name", e.name, "nick_name", e.nickName, "emp_gender", e.gender, "email", e.email,
                "unit", unit(e), "position", position(e), "photo", photo(e), "company_id", 1, "company_name", seed.company,
                "area_name", e.area, "emp_birth_date", e.birthDate.format(DAY), "emp_birth_date_str", longDay(e.birthDate),
                "emp_join_date", e.joinDate.format(DAY), "emp_join_date_str", longDay(e.joinDate), "emp_phone", e.phone);
    }

    /** The short employee block of leave and overtime details. */
    static Map<String, Object> empBrief(Emp e) {
        return obj("name", e.name, "photo", photo(e), "unit", unit(e), "emp_gender", e.gender);
    }

    // ---- shifts and leave ----
    static Shift shift(int id) {
        for (Shift s : seed.shifts) if (s.id == id) return s;
        return null;
    }

    static int shiftId(int emp, LocalDate d) {
        Integer o = scheduleOverride.get(emp + "@" + d);
        return o != null ? o : emp(emp).week[d.getDayOfWeek().getValue() - 1];
    }

    /** The shift an employee works on a day, or null on a day off. */
    static Shift shiftOn(int emp, LocalDate d) { return shift(shiftId(emp, d)); }

    static void setShift(int emp, LocalDate d, int shiftId) { scheduleOverride.put(emp + "@" + d, shiftId); }

    static Map<String, Object> shiftJson(Shift s) {
        return obj("shift_id", s.id, "shift_name", s.name, "shift_start", s.start, "shift_end", s.end);
    }

    static LeaveType type(int id) {
        for (LeaveType t : seed.leaveTypes) if (t.id == id) return t;
        throw bad("Unknown leave type");
    }

    static Quota quota(int emp, int type) {
        for (Quota q : seed.quotas) if (q.emp == emp && q.type == type) return q;
        Quota q = new Quota();
        q.emp = emp;
        q.type = type;
        seed.quotas.add(q);
        return q;
    }

    /** The approved leave an employee has on a day, or null. */
    static Leave leaveOn(int emp, LocalDate d) {
        for (Leave l : leaves) if (l.emp == emp && l.status == 3 && Integer.valueOf(3).equals(l.dates.get(d))) return l;
        return null;
    }

    static String holiday(LocalDate d) {
        for (Holiday h : seed.holidays) if (d.format(fmt("MM-dd")).equals(h.date)) return h.name;
        return null;
    }

    static Presence presence(int emp, LocalDate d) {
        for (Presence p : seed.presences) if (p.emp == emp && p.date.equals(d)) return p;
        return null;
    }

    // ---- notifications and outbox ----
    static Notif notice(int emp, String type, String redirect, Object dataId, String title, String content) {
        Notif n = new Notif();
        n.id = nextId();
        n.emp = emp;
        n.type = type;
        n.redirect = redirect;
        n.dataId = String.valueOf(dataId);
        n.title = title;
        n.content = content;
        n.at = now();
        notifs.add(n);
        return n;
    }

    /** The stand-in's outbox: mail it would send is written to standard output. */
    static void mail(String to, String subject, String body) {
        System.out.println("\n===== OUTBOX " + now().format(DT) + " =====\nTo: " + to + "\nSubject: " + subject + "\n\n" + body + "\n===== END =====\n");
    }

    // ---- files ----
    /** Keeps an uploaded file after checking its type and size, and answers its absolute URL. */
    static String saveUpload(Part f, String kind) {
        if (f == null) throw bad("No file was uploaded");
        List<String> allowed = seed.uploadTypes.getOrDefault(kind, List.of());
        if (!allowed.contains(f.ext())) throw bad("Allowed file types: " + String.join(", ", allowed));
        if (f.data().length > seed.uploadMaxSize) throw bad("The file is larger than " + seed.uploadMaxSize / 1024 + " KB");
        if (f.data().length == 0) throw bad("The uploaded file is empty");
        String path = "files/upload/" + kind + "/" + token(8) + "/" + f.filename().replaceAll("[^A-Za-z0-9._-]", "_");
        String type = switch (f.ext()) {
            case "jpg", "jpeg" -> "image/jpeg"; case "png" -> "image/png"; case "pdf" -> "application/pdf";
            default -> "application/octet-stream";
        };
        files.put(path, new Router.Raw(type, f.data()));
        return url(path);
    }

    /** A solid placeholder picture in a colour taken from the key. */
    static byte[] png(String key) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((key.hashCode() & 0xffff) / 65535f, 0.45f, 0.8f));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A one-page PDF holding a title and a line of text (ASCII). */
    static byte[] pdf(String title, String text) {
        String stream = "BT /F1 16 Tf 50 780 Td (" + pdfText(title) + ") Tj /F1 11 Tf 0 -28 Td (" + pdfText(text) + ") Tj ET";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.length; i++) {
            offsets.add(sb.length());
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        offsets.forEach(o -> sb.append(String.format("%010d 00000 n \n", o)));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String pdfText(String s) {
        return s.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }
}
