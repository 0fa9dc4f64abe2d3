package com.valrito.stub;

import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.valrito.stub.PeopleApi.has;
import static com.valrito.stub.Router.Req;
import static com.valrito.stub.Router.bad;
import static com.valrito.stub.Router.obj;
import static com.valrito.stub.Router.ok;
import static com.valrito.stub.Router.page;
import static com.valrito.stub.Router.pages;
import static com.valrito.stub.Store.*;

/** To-do tasks: lists, detail, create/edit/finish, members, labels, checklist, comments and files. */
final class TaskApi {

    static void register(Router r) {
        r.get("v1/getTask", TaskApi::list).get("v1/getDetailTask", TaskApi::detail).post("v1/addTask", q -> save(q, false))
                .post("v1/editTask", q -> save(q, true)).post("v1/finishTask", TaskApi::finish)
                .post("v1/addTaskUser", TaskApi::addMembers).get("v1/getLabelTask", TaskApi::labels)
                .post("v1/addLabelTask", TaskApi::addLabel).post("v1/addTaskChecklist", TaskApi::addCheck)
                .post("v1/UpdateTaskChecklist", TaskApi::updateCheck).post("v1/addTaskComment", TaskApi::comment)
                .post("v1/task/uploadFile", q -> { me(q); return ok(obj("file", saveUpload(q.file(null), "task")), "The file has been uploaded"); });
    }

    static boolean canSee(Task t, Emp me) { return t.owner == me.id || t.users.contains(me.id); }

    static Task task(Req q, Emp me) {
        int id = q.i("task_id");
        for (Task t : seed.tasks) if (t.id == id && canSee(t, me)) return t;
        throw bad("Task not found");
    }

    static List<Label> visibleLabels(Emp me) {
        List<Label> l = new ArrayList<>();
        for (Label x : seed.labels) if (x.emp == 0 || x.emp == me.id) l.add(x);
        return l;
    }

    static Map<String, Object> labelJson(Label l) {
        return obj("label_id", l.id, "label_name", l.name, "label_color", l.color);
    }

    static List<Object> taskLabels(Task t) {
        List<Object> l = new ArrayList<>();
        for (Label x : seed.labels) if (t.labels.contains(x.id)) l.add(labelJson(x));
        return l;
    }

    static Label firstLabel(Task t) {
        for (Label x : seed.labels) if (t.labels.contains(x.id)) return x;
        return null;
    }

    static String iso(LocalDateTime t) { return t.atZone(ZONE).format(ISO); }

    static Object list(Req q) {
        Emp me = me(q);
        String type = q.p("type") == null ? "ALL" : q.p("type").toUpperCase(), sort = q.p("sort_by") == null ? "new" : q.p("sort_by");
        String kw = q.p("keyword") == null ? "" : q.p("keyword").trim().toLowerCase();
        List<Task> l = new ArrayList<>();
        for (Task t : seed.tasks) {
            boolean match = switch (type) {
                case "ALL" -> !t.finished;
                case "OWN" -> !t.finished && t.type.equals("OWN") && t.owner == me.id;
                case "MATE" -> !t.finished && t.type.equals("MATE");
                case "FINISH" -> t.finished;
                default -> throw bad("type must be ALL, OWN, MATE or FINISH");
            };
            if (match && canSee(t, me) && (kw.isEmpty() || has(t.title, kw) || has(t.notes, kw))) l.add(t);
        }
        Comparator<Task> c = switch (sort) {
            case "old" -> Comparator.comparing(t -> t.id);
            case "asc" -> Comparator.comparing(t -> t.title.toLowerCase());
            default -> Comparator.comparing((Task t) -> t.id).reversed();
        };
        l.sort(c);
        List<Object> out = new ArrayList<>();
        for (Task t : page(l, q.i("page", 1) - 1, 10)) {
            Emp o = emp(t.owner);
            Label first = firstLabel(t);
            out.add(obj("task_id", t.id, "own_emp_id", t.owner, "emp_name", o.name, "created_user", o.name, "emp_photo", photo(o),
                    "task_type", t.type, "task_start_date", iso(t.start), "task_end_date", iso(t.end), "task_notes", t.notes,
                    "task_title", t.title, "label_name", first == null ? "" : first.name, "label_color", first == null ? "" : first.color,
                    "list_label", taskLabels(t)));
        }
        return ok(obj("total", l.size(), "last_page", pages(l.size(), 10), "task", out), l.isEmpty() ? "No tasks found" : "Success");
    }

    static Map<String, Object> checkJson(Task t, Check c) {
        Emp e = emp(c.emp);
        return obj("checklist_id", c.id, "emp_id", e.id, "emp_name", e.name, "emp_photo", photo(e), "task_id", t.id,
                "checklist_notes", c.notes, "checklist_status", c.status);
    }

    static Map<String, Object> commentJson(Task t, Comment c) {
        Emp e = emp(c.emp);
        return obj("comment_id", c.id, "emp_id", e.id, "emp_name", e.name, "emp_photo", photo(e), "task_id", t.id,
                "comment_notes", c.notes, "comment_file", c.file, "comment_date_time", c.at.format(DT));
    }

    static Object detail(Req q) {
        Task t = task(q, me(q));
        Emp o = emp(t.owner);
        Label first = firstLabel(t);
        List<Object> members = new ArrayList<>(), comments = new ArrayList<>(), checks = new ArrayList<>();
        t.users.forEach(id -> members.add(empJson(emp(id))));
        t.comments.forEach(c -> comments.add(commentJson(t, c)));
        t.checklist.forEach(c -> checks.add(checkJson(t, c)));
        return ok(obj("task_id", t.id, "label_id", first == null ? 0 : first.id, "label_name", first == null ? "" : first.name,
                "label_color", first == null ? "" : first.color, "task_title", t.title, "own_emp_id", o.id, "emp_name", o.name,
                "emp_gender", o.gender, "created_user", o.name, "created_user_id", o.id, "emp_photo", photo(o), "task_type", t.type,
                "task_start_date", iso(t.start), "task_end_date", iso(t.end), "task_notes", t.notes, "task_files", t.files,
                "list_emp", members, "list_comment", comments, "list_checklist", checks, "list_label", taskLabels(t)));
    }

    static LocalDateTime when(Req q, String key) {
        try { return LocalDateTime.parse(q.req(key), DT); }
        catch (DateTimeParseException e) { throw bad(key + " must be yyyy-MM-dd HH:mm:ss"); }
    }

    static void tell(Task t, Emp me, List<Integer> who, String redirect, String title, String content) {
        for (int id : who) if (id != me.id) notice(id, "task", redirect, t.id, title, content);
    }

    /** Creates (addTask) or updates (editTask) a task from the app's JSON body. */
    static Object save(Req q, boolean edit) {
        Emp me = me(q);
        Task t = edit ? task(q, me) : new Task();
        String title = q.req("task_title"), type = q.p("task_type") == null ? "OWN" : q.p("task_type").toUpperCase();
        if (!type.equals("OWN") && !type.equals("MATE")) throw bad("task_type must be OWN or MATE");
        LocalDateTime start = when(q, "task_start_date"), end = when(q, "task_end_date");
        if (end.isBefore(start)) throw bad("The end must not be before the start");
        List<Integer> labels = q.ints("task_label_id"), users = new ArrayList<>(q.ints("task_user"));
        List<Label> visible = visibleLabels(me);
        for (int id : labels) if (visible.stream().noneMatch(l -> l.id == id)) throw bad("Unknown label " + id);
        for (int id : users) empOr400(id);
        if (type.equals("MATE") && users.isEmpty()) throw bad("Add at least one member to a shared task");
        if (type.equals("OWN")) users.clear();
        List<Integer> added = new ArrayList<>(users);
        added.removeAll(t.users);
        if (!edit) {
            t.id = nextId();
            t.owner = me.id;
            seed.tasks.add(t);
        }
        t.title = title;
        t.type = type;
        t.start = start;
        t.end = end;
        t.notes = q.p("task_notes") == null ? "" : q.p("task_notes");
        t.labels = labels;
        t.users = users;
        t.files = q.all("task_files");
        t.reminderStart = q.p("task_reminder_start");
        t.reminderEnd = q.p("task_reminder_end");
        t.isReminderStart = q.i("task_is_reminder_start", 0);
        t.isReminderEnd = q.i("task_is_reminder_end", 0);
        tell(t, me, added, "task", "New task", me.name + " added you to \"" + t.title + "\"");
        if (edit) {
            List<Integer> others = new ArrayList<>(t.users);
            others.add(t.owner);
            others.removeAll(added);
            tell(t, me, others, "task", "Task updated", me.name + " updated \"" + t.title + "\"");
        }
        Map<String, Object> data = obj("task_id", t.id, "task_title", t.title, "task_type", t.type, "task_start_date", start.format(DT),
                "task_end_date", end.format(DT), "task_notes", t.notes, "task_label_id", t.labels, "task_reminder_start", t.reminderStart,
                "task_is_reminder_start", t.isReminderStart, "task_reminder_end", t.reminderEnd, "task_is_reminder_end", t.isReminderEnd,
                "task_user", t.users, "task_files", t.files);
        return ok(data, edit ? "The task has been updated" : "The task has been created");
    }

    static List<Integer> people(Task t) {
        List<Integer> l = new ArrayList<>(t.users);
        if (!l.contains(t.owner)) l.add(t.owner);
        return l;
    }

    static Object finish(Req q) {
        Emp me = me(q);
        Task t = task(q, me);
        if (t.finished) throw bad("This task is already finished");
        t.finished = true;
        tell(t, me, people(t), "task", "Task finished", me.name + " finished \"" + t.title + "\"");
        return ok(obj("task_id", t.id), "The task has been finished");
    }

    static Object addMembers(Req q) {
        Emp me = me(q);
        Task t = task(q, me);
        List<Integer> ids = q.ints("user_id"), added = new ArrayList<>();
        if (ids.isEmpty()) throw bad("Choose at least one member");
        for (int id : ids) if (empOr400(id) != null && !t.users.contains(id)) { t.users.add(id); added.add(id); }
        t.type = "MATE";
        tell(t, me, added, "task", "New task", me.name + " added you to \"" + t.title + "\"");
        return ok(obj("comment_id", 0, "emp_id", me.id, "task_id", t.id, "user_id", ids), "The members have been added");
    }

    static Object labels(Req q) {
        List<Object> l = new ArrayList<>();
        for (Label x : visibleLabels(me(q))) l.add(labelJson(x));
        return ok(obj("total", l.size(), "task_label", l));
    }

    static Object addLabel(Req q) {
        Emp me = me(q);
        String name = q.req("label_name"), color = q.req("label_color");
        if (!color.matches("#[0-9A-Fa-f]{6}([0-9A-Fa-f]{2})?")) throw bad("label_color must look like #RRGGBB");
        for (Label x : visibleLabels(me)) if (x.name.equalsIgnoreCase(name)) throw bad("A label named " + name + " already exists");
        Label l = new Label();
        l.id = nextId();
        l.emp = me.id;
        l.name = name;
        l.color = color;
        seed.labels.add(l);
        return ok(obj("label_id", l.id, "emp_id", me.id, "label_name", name, "label_color", color), "The label has been created");
    }

    static Object addCheck(Req q) {
        Emp me = me(q);
        Task t = task(q, me);
        Check c = new Check();
        c.id = nextId();
        c.emp = me.id;
        c.notes = q.req("checklist_notes");
        t.checklist.add(c);
        return ok(checkJson(t, c), "The checklist item has been added");
    }

    static Object updateCheck(Req q) {
        Emp me = me(q);
        Task t = task(q, me);
        int id = q.i("checklist_id"), status = q.i("checklist_status");
        if (status != 0 && status != 1) throw bad("checklist_status must be 0 or 1");
        for (Check c : t.checklist)
            if (c.id == id) {
                c.status = status;
                return ok(checkJson(t, c), "The checklist item has been updated");
            }
        throw bad("Checklist item not found");
    }

    static Object comment(Req q) {
        Emp me = me(q);
        Task t = task(q, me);
        Comment c = new Comment();
        c.notes = q.p("comment_notes") == null ? "" : q.p("comment_notes").trim();
        c.file = q.p("comment_file") == null ? "" : q.p("comment_file").trim();
        if (c.notes.isEmpty() && c.file.isEmpty()) throw bad("Write a comment or attach a file");
        c.id = nextId();
        c.emp = me.id;
        c.at = now();
        t.comments.add(c);
        tell(t, me, people(t), "task_comment", "New comment", me.name + " on \"" + t.title + "\": " + (c.notes.isEmpty() ? "sent a file" : c.notes));
        return ok(commentJson(t, c), "Your comment has been sent");
    }
}
