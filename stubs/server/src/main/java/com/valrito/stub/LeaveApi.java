package com.valrito.stub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static com.valrito.stub.Router.Part;
import static com.valrito.stub.Router.Req;
import static com.valrito.stub.Router.bad;
import static com.valrito.stub.Router.obj;
import static com.valrito.stub.Router.ok;
import static com.valrito.stub.Router.page;
import static com.valrito.stub.Router.pages;
import static com.valrito.stub.Store.*;

/**
 * Leave and overtime requests with their approvals. Status codes, as the app's filters use them:
 * 0 saved draft, 1 submitted, 2 rejected, 3 approved, 4 canceled.
 */
final class LeaveApi {

    static final int PAGE = 10;

    static void register(Router r) {
        r.get("v1/leaveType", LeaveApi::types).get("v1/leaveQuota", LeaveApi::quotas)
                .get("v1/getLeaveRunning", q -> running(q, false)).get("v1/getLeaveRunningEmployee", q -> running(q, true))
                .post("v1/submitLeave", LeaveApi::submitLeave).get("v1/leaveHistory", LeaveApi::leaveHistory)
                .get("v1/leaveDetail", LeaveApi::leaveDetail).get("v1/getLeave", LeaveApi::editLeave)
                .post("v1/cancelLeave", LeaveApi::cancelLeave).post("v1/leaveApprovalList", LeaveApi::leaveApprovals)
                .post("v1/submitLeaveApproval", LeaveApi::approveLeave)
                .post("v1/submitOvertime", LeaveApi::submitOvertime).get("v1/overtimeHistory", LeaveApi::overtimeHistory)
                .get("v1/overtimeDetail", q -> overtimeDetail(q, false)).get("v1/getOvertime", q -> overtimeDetail(q, true))
                .post("v1/cancelOvertime", LeaveApi::cancelOvertime).get("v1/overtimeApprovalList", LeaveApi::overtimeApprovals)
                .post("v1/submitOvertimeApproval", LeaveApi::approveOvertime);
    }

    /** The supervisor who decides an employee's requests. */
    static int approver(Emp e) {
        if (e.supervisor == 0) throw bad("No approver is set for your account");
        return e.supervisor;
    }

    static int send(Req q) { return "1".equals(q.p("send_type")) ? 1 : 0; }

    static List<Object> log(List<Info> log, String noteKey, boolean exchange) {
        List<Object> l = new ArrayList<>();
        for (Info i : log) {
            Map<String, Object> m = obj("emp_name", emp(i.emp()).name, noteKey, i.note(), "status", i.status(),
                    "status_datetime", i.at().format(LONG_T));
            if (exchange) m.put("exchange_status", statusWord(i.status()));
            l.add(m);
        }
        return l;
    }

    // ---- leave ----
    static Leave newLeave(Emp e) {
        Leave l = new Leave();
        l.id = nextId();
        l.emp = e.id;
        l.approver = approver(e);
        l.number = String.format("LV/%d/%05d", today().getYear(), l.id);
        l.requested = now();
        leaves.add(l);
        return l;
    }

    static Leave leave(Req q, Emp me) {
        String id = q.req("permission_id");
        for (Leave l : leaves) if (String.valueOf(l.id).equals(id) && (l.emp == me.id || l.approver == me.id)) return l;
        throw bad("Leave request not found");
    }

    static List<LocalDate> days(Leave l) { return new ArrayList<>(l.dates.keySet()); }

    static Object types(Req q) {
        me(q);
        List<Object> l = new ArrayList<>();
        for (LeaveType t : seed.leaveTypes)
            l.add(obj("perstype_id", t.id, "perstype_name", t.name, "is_range", t.isRange, "is_quota_reduce", t.isQuotaReduce,
                    "is_allow_backdate", t.isAllowBackdate, "max_date", t.maxDate, "is_need_attachment", t.isNeedAttachment,
                    "is_fullday", t.isFullday));
        return ok(obj("list", l));
    }

    static Object quotas(Req q) {
        Emp e = me(q);
        int y = today().getYear();
        List<Object> l = new ArrayList<>();
        for (Quota x : seed.quotas)
            if (x.emp == e.id) l.add(obj("available", x.quota - x.taken, "start", longDay(LocalDate.of(y, 1, 1)),
                    "end", longDay(LocalDate.of(y, 12, 31)), "expired", longDay(LocalDate.of(y + 1, 3, 31)),
                    "quota", x.quota, "taken", x.taken));
        return ok(obj("list", l), l.isEmpty() ? "You have no leave quota" : "Success");
    }

    static Map<String, Object> attachment(Leave l) {
        return obj("name", l.attName, "ori_name", l.attOri, "url", l.attUrl);
    }

    static Map<String, Object> leaveRow(Leave l) {
        return obj("permission_id", String.valueOf(l.id), "permission_number", l.number, "permission_date_request", longDay(l.requested),
                "permission_reason", l.reason, "permission_type", type(l.type).name, "permission_status", l.status,
                "date", daysText(days(l)), "employee", empBrief(emp(l.emp)), "attachment", attachment(l));
    }

    /** Own requests (running and waiting), or colleagues on leave today and within 30 days. */
    static Object running(Req q, boolean mine) {
        Emp me = me(q);
        LocalDate t = today();
        List<Object> now = new ArrayList<>(), soon = new ArrayList<>();
        for (Leave l : leaves) {
            if (mine != (l.emp == me.id)) continue;
            LocalDate first = l.dates.firstKey(), last = l.dates.lastKey();
            if (mine && l.status == 3 && !last.isBefore(t)) now.add(leaveRow(l));
            else if (mine && l.status == 1) soon.add(leaveRow(l));
            else if (!mine && l.status == 3 && leaveOn(l.emp, t) == l) now.add(leaveRow(l));
            else if (!mine && l.status == 3 && first.isAfter(t) && !first.isAfter(t.plusDays(30))) soon.add(leaveRow(l));
        }
        return ok(obj("list_today", now, "list_soon", soon));
    }

    static Object submitLeave(Req q) {
        Emp me = me(q);
        LeaveType t = type(q.i("perstype_id"));
        int status = send(q);
        String reason = q.req("reason");
        TreeSet<LocalDate> ds = new TreeSet<>();
        if (t.isRange == 1) {
            LocalDate a = parseDay(q.req("date_start")), b = parseDay(q.req("date_end"));
            if (b.isBefore(a)) throw bad("The end date must not be before the start date");
            for (LocalDate d = a; !d.isAfter(b); d = d.plusDays(1)) ds.add(d);
        } else for (String s : q.all("dates")) if (!s.isBlank()) ds.add(parseDay(s));
        if (ds.isEmpty()) throw bad("Choose at least one leave date");
        if (t.maxDate > 0 && ds.size() > t.maxDate) throw bad(t.name + " can cover at most " + t.maxDate + " day(s)");
        if (t.isAllowBackdate == 0 && ds.first().isBefore(today())) throw bad(t.name + " cannot start in the past");
        String ts = "", te = "";
        if (t.isFullday == 0) {
            ts = parseTime(q.req("time_start"));
            te = parseTime(q.req("time_end"));
            if (te.compareTo(ts) <= 0) throw bad("The end time must be after the start time");
        }
        Leave l = null;
        String id = q.p("permission_id");
        if (id != null && !id.isBlank()) {
            l = leave(q, me);
            if (l.emp != me.id || l.status != 0) throw bad("Only your saved drafts can be changed");
        }
        for (Leave o : leaves)
            if (o != l && o.emp == me.id && (o.status == 1 || o.status == 3))
                for (LocalDate d : ds) if (o.dates.containsKey(d) && o.dates.get(d) != 2) throw bad("You already have leave on " + longDay(d));
        if (status == 1 && t.isQuotaReduce == 1) {
            int left = quota(me.id, t.id).quota - quota(me.id, t.id).taken;
            for (Leave o : leaves) if (o != l && o.emp == me.id && o.type == t.id && o.status == 1) left -= o.dates.size();
            if (ds.size() > left) throw bad("Your " + t.name + " quota is not enough: " + Math.max(0, left) + " day(s) left");
        }
        Part f = q.file("attachment");
        String url = f == null ? null : saveUpload(f, "submitLeave");
        boolean hasFile = url != null || (l != null && !l.attName.isEmpty());
        if (status == 1 && t.isNeedAttachment == 1 && !hasFile) throw bad(t.name + " needs a supporting document");
        if (l == null) l = newLeave(me);
        if (url != null) {
            l.attUrl = url;
            l.attName = url.substring(url.lastIndexOf('/') + 1);
            l.attOri = f.filename();
        }
        l.type = t.id;
        l.reason = reason;
        l.timeStart = ts;
        l.timeEnd = te;
        l.status = status;
        l.requested = now();
        l.dates.clear();
        for (LocalDate d : ds) l.dates.put(d, status);
        if (status == 0) return ok(null, "Your leave request has been saved as a draft");
        l.log.add(new Info(me.id, 1, reason, now()));
        notice(l.approver, "leave", "leave_approve_detail", l.id, "New leave request",
                me.name + " requests " + t.name + " on " + daysText(days(l)));
        return ok(null, "Your leave request has been submitted to " + emp(l.approver).name);
    }

    static Object leaveHistory(Req q) {
        Emp me = me(q);
        int year = q.i("year", today().getYear()), type = q.i("perstype_id", 0), status = q.i("permission_status", -1);
        List<Leave> l = new ArrayList<>();
        for (Leave x : leaves)
            if (x.emp == me.id && x.dates.firstKey().getYear() == year && (type == 0 || x.type == type) && (status < 0 || x.status == status))
                l.add(x);
        l.sort(Comparator.comparing((Leave x) -> x.requested).thenComparing(x -> x.id).reversed());
        List<Object> out = new ArrayList<>();
        for (Leave x : page(l, q.i("page", 0), PAGE))
            out.add(obj("date", daysText(days(x)), "permission_date_request", longDay(x.requested), "permission_id", String.valueOf(x.id),
                    "permission_number", x.number, "permission_reason", x.reason, "permission_status", x.status,
                    "permission_type", type(x.type).name));
        return ok(obj("list", out, "total_page", pages(l.size(), PAGE)), l.isEmpty() ? "No leave requests in " + year : "Success");
    }

    static boolean cancellable(Leave l) {
        return l.status == 1 || (l.status == 3 && l.dates.firstKey().isAfter(today()));
    }

    static Object leaveDetail(Req q) {
        Emp me = me(q);
        Leave l = leave(q, me);
        LeaveType t = type(l.type);
        List<Object> dates = new ArrayList<>();
        if (t.isRange == 0)
            l.dates.forEach((d, s) -> dates.add(obj("date", longDay(d), "time_start", l.timeStart, "time_end", l.timeEnd, "status", s)));
        boolean processed = l.status != 1;
        return ok(obj("cancel_button", l.emp == me.id && cancellable(l), "cancel_note", l.cancelNote,
                        "date_range", t.isRange == 1 ? daysText(days(l)) : "", "dates", dates, "employee", empBrief(emp(l.emp)),
                        "information_status", log(l.log, "permission_note", false), "permission_date_request", longDay(l.requested),
                        "permission_number", l.number, "permission_reason", l.reason, "permission_status", l.status,
                        "perstype_name", t.name, "is_processed", processed, "attachment", attachment(l)),
                processed ? "This leave request is " + statusWord(l.status).toLowerCase() : "Waiting for approval");
    }

    static Object editLeave(Req q) {
        Emp me = me(q);
        Leave l = leave(q, me);
        if (l.emp != me.id || l.status != 0) throw bad("Only your saved drafts can be edited");
        List<Object> dates = new ArrayList<>(), times = new ArrayList<>();
        for (LocalDate d : l.dates.keySet()) {
            if (type(l.type).isRange == 0) dates.add(d.format(DAY));
            times.add(obj("date", d.format(DAY), "time_start", l.timeStart, "time_end", l.timeEnd));
        }
        return ok(obj("date_start", l.dates.firstKey().format(DAY), "date_end", l.dates.lastKey().format(DAY), "dates", dates,
                "permission_id", String.valueOf(l.id), "perstype_id", l.type, "reason", l.reason, "attachment", attachment(l),
                "leave_dates", times));
    }

    static Object cancelLeave(Req q) {
        Emp me = me(q);
        Leave l = leave(q, me);
        if (l.emp != me.id || !cancellable(l)) throw bad("This leave request can no longer be canceled");
        String note = q.req("status_note");
        if (l.status == 3 && type(l.type).isQuotaReduce == 1)
            quota(me.id, l.type).taken -= (int) l.dates.values().stream().filter(s -> s == 3).count();
        l.status = 4;
        l.cancelNote = note;
        l.dates.replaceAll((d, s) -> 4);
        l.log.add(new Info(me.id, 4, note, now()));
        notice(l.approver, "leave", "leave_approve_detail", l.id, "Leave request canceled", me.name + " canceled " + l.number + ": " + note);
        return ok(null, "Your leave request has been canceled");
    }

    static Object leaveApprovals(Req q) {
        Emp me = me(q);
        List<Leave> l = new ArrayList<>();
        for (Leave x : leaves) if (x.approver == me.id && x.status == 1) l.add(x);
        l.sort(Comparator.comparing((Leave x) -> x.requested).thenComparing(x -> x.id).reversed());
        List<Object> out = new ArrayList<>();
        for (Leave x : page(l, q.i("page", 0), PAGE)) {
            Emp e = emp(x.emp);
            out.add(obj("emp_name", e.name, "leave_date", daysText(days(x)), "leave_id", String.valueOf(x.id),
                    "leave_type", type(x.type).name, "photo", photo(e), "request_date", longDay(x.requested), "emp_gender", e.gender));
        }
        return ok(obj("list", out, "total_page", pages(l.size(), PAGE)), l.isEmpty() ? "No leave requests to approve" : "Success");
    }

    /** Per-day decisions: one "action" for every day, or parallel "dates" and decision lists. */
    static Map<LocalDate, Boolean> decisions(Req q, List<LocalDate> days, String listKey, String approve, String reject) {
        Map<LocalDate, Boolean> dec = new HashMap<>();
        String action = q.p("action");
        if (action != null && !action.isBlank()) {
            if (!action.equals("3") && !action.equals("2")) throw bad("action must be 3 (approve) or 2 (reject)");
            days.forEach(d -> dec.put(d, action.equals("3")));
        } else {
            List<String> ds = q.all("dates"), as = q.all(listKey);
            if (ds.size() != as.size()) throw bad("Each date needs one decision");
            for (int i = 0; i < ds.size(); i++) {
                LocalDate d = parseDay(ds.get(i));
                if (!days.contains(d)) throw bad(longDay(d) + " is not part of this request");
                if (!as.get(i).equals(approve) && !as.get(i).equals(reject)) throw bad("Unknown decision " + as.get(i));
                dec.put(d, as.get(i).equals(approve));
            }
        }
        if (dec.size() != days.size()) throw bad("Give a decision for every date of the request");
        return dec;
    }

    static Object approveLeave(Req q) {
        Emp me = me(q);
        Leave l = leave(q, me);
        if (l.approver != me.id) throw bad("Only " + emp(l.approver).name + " can decide this request");
        if (l.status != 1) throw bad("This leave request has already been processed");
        String note = q.req("status_note");
        Map<LocalDate, Boolean> dec = decisions(q, days(l), "action_date", "3", "2");
        int approved = (int) dec.values().stream().filter(b -> b).count();
        LeaveType t = type(l.type);
        if (t.isQuotaReduce == 1) {
            Quota x = quota(l.emp, l.type);
            if (approved > x.quota - x.taken) throw bad(emp(l.emp).name + " has only " + (x.quota - x.taken) + " day(s) of " + t.name + " left");
            x.taken += approved;
        }
        dec.forEach((d, yes) -> l.dates.put(d, yes ? 3 : 2));
        l.status = approved > 0 ? 3 : 2;
        l.log.add(new Info(me.id, l.status, note, now()));
        String what = approved == 0 ? "rejected" : approved == dec.size() ? "approved" : "approved " + approved + " of " + dec.size() + " days of";
        notice(l.emp, "leave", "leave_detail", l.id, "Leave request " + statusWord(l.status).toLowerCase(),
                me.name + " " + what + " your " + t.name + " request " + l.number + ": " + note);
        return ok(null, "The leave request has been " + (approved == 0 ? "rejected" : "approved"));
    }

    // ---- overtime ----
    static Overtime overtime(Req q, Emp me) {
        String id = q.req("overtime_id");
        for (Overtime o : overtimes) if (String.valueOf(o.id).equals(id) && (o.emp == me.id || o.approver == me.id)) return o;
        throw bad("Overtime request not found");
    }

    static List<LocalDate> days(Overtime o) {
        List<LocalDate> l = new ArrayList<>();
        o.dates.forEach(d -> l.add(d.date));
        return l;
    }

    static Object submitOvertime(Req q) {
        Emp me = me(q);
        int status = send(q);
        List<String> ds = q.all("dates"), rs = q.all("reasons"), ss = q.all("time_starts"), es = q.all("time_ends");
        if (ds.isEmpty()) throw bad("Add at least one overtime date");
        if (rs.size() != ds.size() || ss.size() != ds.size() || es.size() != ds.size())
            throw bad("Each overtime date needs a reason, a start and an end time");
        Overtime o = null;
        String id = q.p("overtime_id");
        if (id != null && !id.isBlank()) {
            o = overtime(q, me);
            if (o.emp != me.id || o.status != 0) throw bad("Only your saved drafts can be changed");
        }
        List<OtDate> entries = new ArrayList<>();
        TreeSet<LocalDate> seen = new TreeSet<>();
        for (int i = 0; i < ds.size(); i++) {
            OtDate d = new OtDate();
            d.date = parseDay(ds.get(i));
            d.start = parseTime(ss.get(i));
            d.end = parseTime(es.get(i));
            d.reason = rs.get(i).trim();
            d.status = status;
            if (d.date.isAfter(today())) throw bad("Overtime cannot be requested for a future date (" + longDay(d.date) + ")");
            if (d.reason.isEmpty()) throw bad("Give a reason for " + longDay(d.date));
            if (d.start.equals(d.end)) throw bad("The start and end times of " + longDay(d.date) + " are the same");
            if (!seen.add(d.date)) throw bad(longDay(d.date) + " is listed twice");
            for (Overtime x : overtimes)
                if (x != o && x.emp == me.id && (x.status == 1 || x.status == 3) && days(x).contains(d.date))
                    throw bad("You already requested overtime on " + longDay(d.date));
            entries.add(d);
        }
        if (o == null) {
            o = new Overtime();
            o.id = nextId();
            o.emp = me.id;
            o.approver = approver(me);
            o.number = String.format("OT/%d/%05d", today().getYear(), o.id);
            overtimes.add(o);
        }
        o.dates = entries;
        o.status = status;
        o.requested = now();
        if (status == 0) return ok(null, "Your overtime request has been saved as a draft");
        o.log.add(new Info(me.id, 1, "", now()));
        notice(o.approver, "overtime", "overtime_approve_detail", o.id, "New overtime request",
                me.name + " requests overtime on " + daysText(days(o)));
        return ok(null, "Your overtime request has been submitted to " + emp(o.approver).name);
    }

    static Object overtimeHistory(Req q) {
        Emp me = me(q);
        int year = q.i("year", today().getYear()), status = q.i("overtime_status", -1);
        List<Overtime> l = new ArrayList<>();
        for (Overtime o : overtimes)
            if (o.emp == me.id && o.dates.get(0).date.getYear() == year && (status < 0 || o.status == status)) l.add(o);
        l.sort(Comparator.comparing((Overtime o) -> o.requested).thenComparing(o -> o.id).reversed());
        List<Object> out = new ArrayList<>();
        for (Overtime o : page(l, q.i("page", 0), PAGE))
            out.add(obj("overtime_id", String.valueOf(o.id), "overtime_number", o.number, "overtime_date_request", longDay(o.requested),
                    "overtime_status", o.status, "date", daysText(days(o))));
        return ok(obj("total_page", pages(l.size(), PAGE), "list", out), l.isEmpty() ? "No overtime requests in " + year : "Success");
    }

    /** The overtime detail, or (forEdit) the same data for reopening an own draft. */
    static Object overtimeDetail(Req q, boolean forEdit) {
        Emp me = me(q);
        Overtime o = overtime(q, me);
        if (forEdit && (o.emp != me.id || o.status != 0)) throw bad("Only your saved drafts can be edited");
        List<Object> dates = new ArrayList<>();
        for (OtDate d : o.dates)
            dates.add(obj("date", longDay(d.date), "time_start", d.start + ":00", "time_end", d.end + ":00", "status", d.status, "reason", d.reason));
        Map<String, Object> data = obj("overtime_number", o.number, "overtime_date_request", longDay(o.requested),
                "overtime_status", o.status, "employee", empBrief(emp(o.emp)), "dates", dates);
        if (forEdit) return ok(data);
        data.putAll(obj("information_status", log(o.log, "note", false), "is_processed", o.status != 1,
                "cancel_button", o.emp == me.id && o.status == 1, "cancel_note", o.cancelNote));
        return ok(data, o.status != 1 ? "This overtime request is " + statusWord(o.status).toLowerCase() : "Waiting for approval");
    }

    static Object cancelOvertime(Req q) {
        Emp me = me(q);
        Overtime o = overtime(q, me);
        if (o.emp != me.id || o.status != 1) throw bad("This overtime request can no longer be canceled");
        String note = q.req("status_note");
        o.status = 4;
        o.cancelNote = note;
        o.dates.forEach(d -> d.status = 4);
        o.log.add(new Info(me.id, 4, note, now()));
        notice(o.approver, "overtime", "overtime_approve_detail", o.id, "Overtime request canceled", me.name + " canceled " + o.number + ": " + note);
        return ok(null, "Your overtime request has been canceled");
    }

    static Object overtimeApprovals(Req q) {
        Emp me = me(q);
        List<Overtime> l = new ArrayList<>();
        for (Overtime o : overtimes) if (o.approver == me.id && o.status == 1) l.add(o);
        l.sort(Comparator.comparing((Overtime o) -> o.requested).thenComparing(o -> o.id).reversed());
        List<Object> out = new ArrayList<>();
        for (Overtime o : page(l, q.i("page", 0), PAGE))
            out.add(obj("overtime_id", String.valueOf(o.id), "emp_name", emp(o.emp).name, "photo", photo(emp(o.emp)),
                    "request_date", longDay(o.requested), "overtime_date", daysText(days(o))));
        return ok(obj("total_page", pages(l.size(), PAGE), "list", out), l.isEmpty() ? "No overtime requests to approve" : "Success");
    }

    /** Decisions arrive in action_dates: 2 approves a date and 1 rejects it, as the approval screen sends them. */
    static Object approveOvertime(Req q) {
        Emp me = me(q);
        Overtime o = overtime(q, me);
        if (o.approver != me.id) throw bad("Only " + emp(o.approver).name + " can decide this request");
        if (o.status != 1) throw bad("This overtime request has already been processed");
        String note = q.req("status_note");
        Map<LocalDate, Boolean> dec = decisions(q, days(o), "action_dates", "2", "1");
        int approved = (int) dec.values().stream().filter(b -> b).count();
        o.dates.forEach(d -> d.status = dec.get(d.date) ? 3 : 2);
        o.status = approved > 0 ? 3 : 2;
        o.log.add(new Info(me.id, o.status, note, now()));
        notice(o.emp, "overtime", "overtime_detail", o.id, "Overtime request " + statusWord(o.status).toLowerCase(),
                me.name + " " + (approved == 0 ? "rejected" : "approved " + approved + " of " + dec.size() + " date(s) of")
                        + " your overtime request " + o.number + ": " + note);
        return ok(null, "The overtime request has been " + (approved == 0 ? "rejected" : "approved"));
    }
}
