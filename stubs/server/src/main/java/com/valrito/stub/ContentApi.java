package com.valrito.stub;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Month;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static com.valrito.stub.PeopleApi.has;
import static com.valrito.stub.Router.Req;
import static com.valrito.stub.Router.bad;
import static com.valrito.stub.Router.obj;
import static com.valrito.stub.Router.ok;
import static com.valrito.stub.Router.page;
import static com.valrito.stub.Router.pages;
import static com.valrito.stub.Store.*;

/** News, announcements, policies, help, search, the timeline and the calendar. */
final class ContentApi {

    static void register(Router r) {
        r.get("v1/contentCategory", ContentApi::categories).get("v1/content", ContentApi::contents)
                .get("v1/contentDetail", ContentApi::detail).get("v1/getPolicy", ContentApi::policy)
                .get("v1/getFaq", q -> faq(me(q).lang, false)).get("v1/getGlobalFaq", q -> faq(q.p("lang"), true))
                .get("v1/homeSearch", ContentApi::search).post("v1/timeline", ContentApi::timeline)
                .post("v1/updateNotificationRead", ContentApi::markRead).get("v1/monthYear", ContentApi::monthYear)
                .get("v1/getCalender", q -> calendar(q, List.of(me(q).id)))
                .get("v1/getCalenderByEmpId", q -> { me(q); return calendar(q, q.ints("emp_id")); });
    }

    // ---- content ----
    static Object categories(Req q) {
        me(q);
        List<Object> l = new ArrayList<>();
        for (Ref c : seed.contentCategories) l.add(obj("category_id", c.id, "category", c.name));
        return ok(obj("categories", l));
    }

    static Content content(int id) {
        for (Content c : seed.contents) if (c.id == id) return c;
        throw bad("This content is not available");
    }

    static LocalDateTime when(Content c) { return c.date.atTime(LocalTime.parse(c.time)); }

    static String image(Content c) { return c.image ? url("files/image/content-" + c.id + ".png") : ""; }

    static Map<String, Object> contentJson(Content c) {
        return obj("content_id", c.id, "content_title", c.title, "content_image_url", image(c), "content_short_text", c.shortText,
                "content_category_id", c.category, "content_sub_category_id", c.subCategory,
                "content_category", refName(seed.contentCategories, c.category), "insert_timestamp", when(c).format(DT),
                "ContentDate", when(c).format(LONG_T), "content_is_attachment", c.attachments.isEmpty() ? 0 : 1);
    }

    /** Published contents of a category (0 is news and announcements together), newest first. */
    static List<Content> published(int category) {
        List<Content> l = new ArrayList<>();
        for (Content c : seed.contents)
            if (!c.date.isAfter(today()) && (category == 0 ? c.category == 1 || c.category == 2 : c.category == category)) l.add(c);
        l.sort(Comparator.comparing(ContentApi::when).reversed());
        return l;
    }

    static Object contents(Req q) {
        me(q);
        List<Content> all = published(q.i("category_id", 0));
        int offset = q.i("offset", 0), limit = q.i("limit", 10);
        List<Object> list = new ArrayList<>(), highlights = new ArrayList<>();
        for (Content c : all.subList(Math.min(offset, all.size()), Math.min(all.size(), offset + limit))) list.add(contentJson(c));
        for (Content c : all)
            if (c.highlight) highlights.add(obj("content_id", c.id, "content_title", c.title, "content_image_url", image(c),
                    "content_short_text", c.shortText, "content_category_id", c.category,
                    "content_category", refName(seed.contentCategories, c.category)));
        return ok(obj("contents", list, "highlight_contents", highlights));
    }

    static Object detail(Req q) {
        me(q);
        Content c = content(q.i("content_id"));
        List<Object> att = new ArrayList<>();
        for (String f : c.attachments)
            att.add(obj("attachment_filename", f, "attachment_url", url("files/content/" + c.id + "/" + f)));
        return ok(obj("content_title", c.title, "content_date", when(c).format(LONG_T), "content_image_url", image(c),
                "content_body_html", c.body, "content_attachment", att));
    }

    static Object policy(Req q) {
        me(q);
        List<Object> l = new ArrayList<>();
        for (Ref cat : seed.policyCategories) {
            List<Object> items = new ArrayList<>();
            for (Content c : published(3)) if (c.subCategory == cat.id) items.add(contentJson(c));
            l.add(obj("category_id", String.valueOf(cat.id), "category", cat.name, "content_list", items));
        }
        return ok(l);
    }

    static Object faq(String lang, boolean globalOnly) {
        String lg = "in".equals(lang) || "id".equals(lang) ? "id" : "en";
        List<Object> l = new ArrayList<>();
        for (FaqCat c : seed.faq) {
            if (globalOnly && !c.global) continue;
            List<Object> qs = new ArrayList<>();
            for (Faq f : c.questions)
                qs.add(obj("question_id", String.valueOf(f.id), "question", f.q.get(lg), "answer", f.a.get(lg)));
            l.add(obj("category_id", String.valueOf(c.id), "category_name", c.name.get(lg), "question_list", qs));
        }
        return ok(l);
    }

    // ---- search ----
    static Object search(Req q) {
        Emp me = me(q);
        String kw = q.req("keyword").toLowerCase();
        List<Object> l = new ArrayList<>();
        for (Emp e : seed.employees)
            if (has(e.name, kw) || has(e.nickName, kw) || has(position(e), kw) || has(unit(e), kw))
                l.add(obj("id", String.valueOf(e.id), "type", "directory", "title", e.name, "sub_title", position(e),
                        "photo", photo(e), "gender", e.gender, "date", 0, "content", unit(e)));
        for (Task t : seed.tasks)
            if (TaskApi.canSee(t, me) && (has(t.title, kw) || has(t.notes, kw)))
                l.add(obj("id", String.valueOf(t.id), "type", "task", "title", t.title, "sub_title", t.notes, "photo", "",
                        "gender", "", "date", millis(t.end) / 1000, "content", t.notes));
        for (Content c : seed.contents)
            if (c.category >= 1 && c.category <= 3 && !c.date.isAfter(today()) && (has(c.title, kw) || has(c.shortText, kw)))
                l.add(obj("id", String.valueOf(c.id), "type", c.category == 1 ? "anouncement" : c.category == 2 ? "news" : "policy",
                        "title", c.title, "sub_title", refName(seed.contentCategories, c.category), "photo", image(c), "gender", "",
                        "date", millis(when(c)) / 1000, "content", c.shortText));
        return ok(obj("total", l.size(), "detail", l), l.isEmpty() ? "Nothing matches \"" + kw + "\"" : "Success");
    }

    // ---- timeline ----
    static final int PAGE = 10;

    static Object timeline(Req q) {
        Emp me = me(q);
        List<Notif> mine = new ArrayList<>();
        int unread = 0;
        for (Notif n : notifs) if (n.emp == me.id) { mine.add(n); if (n.read == 0) unread++; }
        mine.sort(Comparator.comparing((Notif n) -> n.at).thenComparing(n -> n.id).reversed());
        List<Object> l = new ArrayList<>();
        for (Notif n : page(mine, q.i("page", 0), PAGE))
            l.add(obj("notification_content", n.content, "notification_data_id", n.dataId,
                    "notification_date", n.at.toLocalDate().equals(today()) ? n.at.format(HM) : n.at.format(SLASH),
                    "notification_type", n.type, "notification_id", String.valueOf(n.id), "notification_is_read", n.read,
                    "notification_redirect", n.redirect, "notification_title", n.title));
        return ok(obj("is_unread", unread, "notification", l, "total_page", pages(mine.size(), PAGE)),
                mine.isEmpty() ? "There is nothing on your timeline yet" : "Success");
    }

    static Object markRead(Req q) {
        Emp me = me(q);
        String id = q.req("notification_id");
        for (Notif n : notifs)
            if (n.emp == me.id && String.valueOf(n.id).equals(id)) {
                n.read = 1;
                return ok(null, "Marked as read");
            }
        throw bad("Notification not found");
    }

    static Object monthYear(Req q) {
        me(q);
        List<Object> months = new ArrayList<>();
        for (Month m : Month.values()) months.add(obj("name", m.getDisplayName(TextStyle.FULL, locale), "number", m.getValue()));
        int first = today().getYear();
        for (Emp e : seed.employees) first = Math.min(first, e.joinDate.getYear());
        List<Integer> years = new ArrayList<>();
        for (int y = today().getYear(); y >= first; y--) years.add(y);
        return ok(obj("month", months, "year", years));
    }

    // ---- calendar ----
    static Object calendar(Req q, List<Integer> people) {
        String date = q.p("date") == null ? "" : q.p("date").trim();
        YearMonth ym;
        try { ym = date.isEmpty() ? YearMonth.now(ZONE) : YearMonth.parse(date.substring(0, Math.min(7, date.length()))); }
        catch (DateTimeParseException e) { throw bad("date must be yyyy-MM"); }
        if (people.isEmpty()) throw bad("Choose at least one person");
        for (int id : people) empOr400(id);
        String kw = q.p("keyword") == null ? "" : q.p("keyword").trim().toLowerCase();
        LocalDate first = ym.atDay(1), last = ym.atEndOfMonth();
        List<Object> l = new ArrayList<>();
        for (Task t : seed.tasks) {
            Set<Integer> who = new TreeSet<>(t.users);
            who.add(t.owner);
            if (who.stream().noneMatch(people::contains) || !(kw.isEmpty() || has(t.title, kw) || has(t.notes, kw))) continue;
            List<String> names = new ArrayList<>();
            who.forEach(id -> names.add(emp(id).name));
            for (LocalDate d = max(first, t.start.toLocalDate()); !d.isAfter(min(last, t.end.toLocalDate())); d = d.plusDays(1))
                l.add(entry("task", t.id, t.owner, String.join(", ", names), emp(t.owner).name, d,
                        d.equals(t.start.toLocalDate()) ? t.start : d.atStartOfDay(), t.start, t.end, t.title, t.notes, t.finished ? 1 : 0));
        }
        for (Event e : seed.events) {
            if (e.date.isBefore(first) || e.date.isAfter(last) || !(kw.isEmpty() || has(e.title, kw) || has(e.desc, kw))) continue;
            if (!e.people.isEmpty() && e.people.stream().noneMatch(people::contains)) continue;
            List<String> names = new ArrayList<>();
            (e.people.isEmpty() ? seed.employees.stream().map(x -> x.id).toList() : e.people).forEach(id -> names.add(emp(id).name));
            LocalDateTime s = e.date.atTime(LocalTime.parse(e.start)), f = e.date.atTime(LocalTime.parse(e.end));
            l.add(entry(e.type, e.id, e.createdBy, String.join(", ", names), emp(e.createdBy).name, e.date, s, s, f, e.title, e.desc, 0));
        }
        for (LocalDate d = first; !d.isAfter(last); d = d.plusDays(1)) {
            String h = holiday(d);
            if (h != null && (kw.isEmpty() || has(h, kw)))
                l.add(entry("HOLIDAY", 0, 0, "", "", d, d.atStartOfDay(), d.atStartOfDay(), d.atTime(23, 59), h, h, 0));
        }
        return ok(obj("total", l.size(), "last_page", 1, "calender", obj("total", l.size(), "range_date", l)));
    }

    static Map<String, Object> entry(String type, int id, int emp, String names, String by, LocalDate d, LocalDateTime shown,
                                     LocalDateTime start, LocalDateTime end, String title, String desc, int status) {
        return obj("calender_emp_id", emp, "calender_id", id, "emp_name", names, "created_by", by, "type", type,
                "data_id", String.valueOf(id), "date", d.format(DAY), "calender_start_datetime", shown.format(DT),
                "calender_end_datetime", end.format(DT), "calender_start_timestamp", millis(start), "calender_end_timestamp", millis(end),
                "calender_start_string", start.format(HM), "calender_end_string", end.format(HM), "calender_title", title,
                "calender_desc", desc, "calender_file", "", "calender_status", status);
    }

    static LocalDate max(LocalDate a, LocalDate b) { return a.isAfter(b) ? a : b; }

    static LocalDate min(LocalDate a, LocalDate b) { return a.isBefore(b) ? a : b; }
}
