/*
 * Runs shift exchanges through status 0 (draft), 1 (submitted, the value LeaveApi.send gives), 2
 * (rejected), 3 (approved) and 4 (canceled). An approval first checks that both stored shifts
 * still match the request, then swaps the two employees' shifts on each distinct date involved.
 * Presence allows one check-in and then one check-out per day, only on a shift day that is not a
 * leave day and only within a zone's radius, measured as haversine distance on a 6371000 m sphere.
 * presenceList colours each day of a month and gives the share of due shift days with a check-in.
 * Mock-location apps are listed from the seed whitelist, and reports are stored in mockReports and
 * printed.
 */
package com.valrito.stub;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.valrito.stub.LeaveApi.PAGE;
import static com.valrito.stub.LeaveApi.approver;
import static com.valrito.stub.LeaveApi.log;
import static com.valrito.stub.Router.Req;
import static com.valrito.stub.Router.bad;
import static com.valrito.stub.Router.obj;
import static com.valrito.stub.Router.ok;
import static com.valrito.stub.Router.page;
import static com.valrito.stub.Router.pages;
import static com.valrito.stub.Store.*;

/** Shift exchange requests with their approval, presence check-in/out and the mock-location report. */
final class ShiftApi {

    static void register(Router r) {
        r.get("v1/getShiftByDate", ShiftApi::shiftByDate).post("v1/getEmpShiftList", ShiftApi::candidates)
                .post("v1/sendExchange", ShiftApi::send).get("v1/exchangeShiftHistory", ShiftApi::history)
                .get("v1/detailExchangeShift", ShiftApi::detail).get("v1/exchange", ShiftApi::edit)
                .post("v1/cancelExchangeShift", ShiftApi::cancel).post("v1/exchangeShiftApprovalList", ShiftApi::approvals)
                .post("v1/submitExchangeShiftApproval", ShiftApi::approve)
                .get("v1/preparePresence", ShiftApi::prepare).post("v1/presence", ShiftApi::check)
                .get("v1/presenceList", ShiftApi::presenceList)
                .get("v1/mockLocationApp", ShiftApi::whitelist).post("v1/mockLocationApp", ShiftApi::reportMock);
    }

    // ---- shift exchange ----
    static Shift myShift(Emp me, LocalDate d) {
        Shift s = shiftOn(me.id, d);
        if (s == null || leaveOn(me.id, d) != null) throw bad("You have no shift on " + longDay(d));
        return s;
    }

    static Object shiftByDate(Req q) {
        return ok(shiftJson(myShift(me(q), parseDay(q.req("date")))));
    }

    /** Colleagues of the same unit working on the exchange date (with another shift on a same-day exchange). */
    static List<Object> candidateList(Emp me, int type, LocalDate sd, LocalDate xd) {
        Shift mine = myShift(me, sd);
        List<Object> l = new ArrayList<>();
        for (Emp e : seed.employees) {
            Shift s = shiftOn(e.id, xd);
            if (e == me || e.id == me.supervisor || e.unit != me.unit || s == null || leaveOn(e.id, xd) != null || (type == 1 && s.id == mine.id)) continue;
            Map<String, Object> m = shiftJson(s);
            m.put("emp_id", e.id);
            m.put("emp_name", e.name);
            l.add(m);
        }
        return l;
    }

    static int exchangeType(Req q) {
        int t = q.i("exchange_type");
        if (t != 1 && t != 2) throw bad("exchange_type must be 1 (same date) or 2 (different dates)");
        return t;
    }

    static Object candidates(Req q) {
        Emp me = me(q);
        int type = exchangeType(q);
        LocalDate sd = parseDay(q.req("shift_date")), xd = type == 1 ? sd : parseDay(q.req("exchange_date"));
        List<Object> l = candidateList(me, type, sd, xd);
        return ok(obj("list", l, "shift_id_requestor", myShift(me, sd).id),
                l.isEmpty() ? "No colleague has a shift to exchange on " + longDay(xd) : "Success");
    }

    static Exchange exchange(Req q, Emp me) {
        String id = q.req("shift_exchange_id");
        for (Exchange x : exchanges)
            if (String.valueOf(x.id).equals(id) && (x.emp == me.id || x.partner == me.id || x.approver == me.id)) return x;
        throw bad("Shift exchange request not found");
    }

    static Object send(Req q) {
        Emp me = me(q);
        int type = exchangeType(q), status = LeaveApi.send(q);
        LocalDate sd = parseDay(q.req("shift_date")), xd = parseDay(q.req("exchange_shift_date"));
        if (type == 1 && !xd.equals(sd)) throw bad("A same-date exchange uses one date");
        if (sd.isBefore(today()) || xd.isBefore(today())) throw bad("Exchange dates must be today or later");
        if (myShift(me, sd).id != q.i("shift_id")) throw bad("Your shift on " + longDay(sd) + " has changed, choose the date again");
        Emp partner = emp(q.i("exchange_emp_id"));
        if (partner == null || partner == me) throw bad("Choose a colleague to exchange with");
        Shift ps = shiftOn(partner.id, xd);
        if (ps == null || ps.id != q.i("exchange_shift_id")) throw bad(partner.name + " has no such shift on " + longDay(xd));
        String reason = q.req("reason");
        Exchange x = null;
        String id = q.p("shift_exchange_id");
        if (id != null && !id.isBlank()) {
            x = exchange(q, me);
            if (x.emp != me.id || x.status != 0) throw bad("Only your saved drafts can be changed");
        } else {
            x = new Exchange();
            x.id = nextId();
            x.emp = me.id;
            x.approver = approver(me);
            x.number = String.format("EX/%d/%05d", today().getYear(), x.id);
            exchanges.add(x);
        }
        x.type = type;
        x.shiftDate = sd;
        x.partnerDate = xd;
        x.shiftId = q.i("shift_id");
        x.partner = partner.id;
        x.partnerShiftId = ps.id;
        x.reason = reason;
        x.status = status;
        x.requested = now();
        if (status == 0) return ok(null, "Your shift exchange request has been saved as a draft");
        x.log.add(new Info(me.id, 1, reason, now()));
        notice(x.approver, "exchange", "exchange_approve_shift_detail", x.id, "New shift exchange request", content(x));
        notice(partner.id, "exchange", "exchange_shift_detail", x.id, "Shift exchange with you", content(x));
        return ok(null, "Your shift exchange request has been submitted to " + emp(x.approver).name);
    }

    static String content(Exchange x) {
        return emp(x.emp).name + " asks to exchange the " + shift(x.shiftId).name + " shift on " + longDay(x.shiftDate)
                + " with " + emp(x.partner).name + "'s " + shift(x.partnerShiftId).name + " shift on " + longDay(x.partnerDate);
    }

    static Object history(Req q) {
        Emp me = me(q);
        int year = q.i("year", today().getYear()), status = q.i("exchange_status", -1);
        List<Exchange> l = new ArrayList<>();
        for (Exchange x : exchanges) if (x.emp == me.id && x.shiftDate.getYear() == year && (status < 0 || x.status == status)) l.add(x);
        l.sort(Comparator.comparing((Exchange x) -> x.requested).thenComparing(x -> x.id).reversed());
        List<Object> out = new ArrayList<>();
        for (Exchange x : page(l, q.i("page", 0), PAGE))
            out.add(obj("exchange_date_shift_name", longDay(x.shiftDate) + " - " + shift(x.shiftId).name,
                    "exchange_emp_name", emp(x.partner).name, "exchange_id", String.valueOf(x.id), "exchange_number", x.number,
                    "exchange_request_date", longDay(x.requested), "exchange_status", x.status));
        return ok(obj("list", out, "total_page", pages(l.size(), PAGE)), l.isEmpty() ? "No shift exchange requests in " + year : "Success");
    }

    static Map<String, Object> side(Emp e, LocalDate d, int shiftId) {
        Shift s = shift(shiftId);
        return obj("emp_name", e.name, "emp_unit", unit(e), "photo", photo(e), "shift_date", longDay(d),
                "shift_name", s.name, "shift_start", s.start, "shift_end", s.end);
    }

    static Object detail(Req q) {
        Emp me = me(q);
        Exchange x = exchange(q, me);
        Map<String, Object> req = side(emp(x.emp), x.shiftDate, x.shiftId);
        req.put("reason", x.reason);
        return ok(obj("cancel_button", x.emp == me.id && x.status == 1, "cancel_note", x.cancelNote, "exchange_number", x.number,
                        "exchange_status", x.status, "information_status", log(x.log, "note", true), "request_date", longDay(x.requested),
                        "requestor", req, "subtituted", side(emp(x.partner), x.partnerDate, x.partnerShiftId),
                        "is_processed", x.status != 1),
                x.status != 1 ? "This shift exchange request is " + statusWord(x.status).toLowerCase() : "Waiting for approval");
    }

    static Object edit(Req q) {
        Emp me = me(q);
        Exchange x = exchange(q, me);
        if (x.emp != me.id || x.status != 0) throw bad("Only your saved drafts can be edited");
        Shift s = shift(x.shiftId);
        return ok(obj("exchange_emp_id", x.partner, "exchange_shift_date", x.partnerDate.format(DAY), "exchange_shift_id", x.partnerShiftId,
                "exchange_type", x.type, "list", candidateList(me, x.type, x.shiftDate, x.partnerDate), "reason", x.reason, "send_type", 2,
                "shift_date", x.shiftDate.format(DAY), "shift_id", s.id, "shift_name", s.name, "shift_start", s.start, "shift_end", s.end));
    }

    static Object cancel(Req q) {
        Emp me = me(q);
        Exchange x = exchange(q, me);
        if (x.emp != me.id || x.status != 1) throw bad("This shift exchange request can no longer be canceled");
        x.cancelNote = q.req("cancel_note");
        x.status = 4;
        x.log.add(new Info(me.id, 4, x.cancelNote, now()));
        notice(x.approver, "exchange", "exchange_approve_shift_detail", x.id, "Shift exchange canceled", me.name + " canceled " + x.number);
        notice(x.partner, "exchange", "exchange_shift_detail", x.id, "Shift exchange canceled", me.name + " canceled " + x.number);
        return ok(null, "Your shift exchange request has been canceled");
    }

    static Object approvals(Req q) {
        Emp me = me(q);
        List<Exchange> l = new ArrayList<>();
        for (Exchange x : exchanges) if (x.approver == me.id && x.status == 1) l.add(x);
        l.sort(Comparator.comparing((Exchange x) -> x.requested).thenComparing(x -> x.id).reversed());
        List<Object> out = new ArrayList<>();
        for (Exchange x : page(l, q.i("page", 0), PAGE))
            out.add(obj("content", content(x), "photo", photo(emp(x.emp)), "request_date", longDay(x.requested),
                    "shift_exchange_id", String.valueOf(x.id)));
        return ok(obj("exchange_shift_approval", out, "total_page", pages(l.size(), PAGE)),
                l.isEmpty() ? "No shift exchange requests to approve" : "Success");
    }

    /** An approval swaps the two people's stored shifts on the dates involved. */
    static Object approve(Req q) {
        Emp me = me(q);
        Exchange x = exchange(q, me);
        if (x.approver != me.id) throw bad("Only " + emp(x.approver).name + " can decide this request");
        if (x.status != 1) throw bad("This shift exchange request has already been processed");
        String note = q.req("status_note"), action = q.req("action");
        if (!action.equals("3") && !action.equals("2")) throw bad("action must be 3 (approve) or 2 (reject)");
        if (action.equals("3")) {
            if (shiftId(x.emp, x.shiftDate) != x.shiftId || shiftId(x.partner, x.partnerDate) != x.partnerShiftId)
                throw bad("The shifts have changed since this request was made; it cannot be approved");
            for (LocalDate d : new java.util.TreeSet<>(List.of(x.shiftDate, x.partnerDate))) {
                int a = shiftId(x.emp, d), b = shiftId(x.partner, d);
                setShift(x.emp, d, b);
                setShift(x.partner, d, a);
            }
        }
        x.status = Integer.parseInt(action);
        x.log.add(new Info(me.id, x.status, note, now()));
        String title = "Shift exchange " + statusWord(x.status).toLowerCase();
        notice(x.emp, "exchange", "exchange_shift_detail", x.id, title, me.name + " " + statusWord(x.status).toLowerCase() + " " + x.number + ": " + note);
        notice(x.partner, "exchange", "exchange_shift_detail", x.id, title, content(x));
        return ok(null, "The shift exchange request has been " + statusWord(x.status).toLowerCase());
    }

    // ---- presence ----
    static Shift todayShift(Emp me) {
        Shift s = shiftOn(me.id, today());
        if (s == null) throw bad("You have no shift today");
        if (leaveOn(me.id, today()) != null) throw bad("You are on leave today");
        return s;
    }

    static Object prepare(Req q) {
        Emp me = me(q);
        Shift s = todayShift(me);
        Presence p = presence(me.id, today());
        List<Object> zones = new ArrayList<>();
        for (Zone z : seed.zones)
            zones.add(obj("preszone_id", z.id, "preszone_latitude", String.valueOf(z.lat), "preszone_longitude", String.valueOf(z.lng),
                    "preszone_radius", String.valueOf((int) z.radius)));
        String msg = p == null ? "You have not checked in today" : p.out == null ? "You checked in at " + p.in
                : "You checked in at " + p.in + " and out at " + p.out;
        return ok(obj("date", longDay(today()), "is_presence_in", p != null, "presence_shift_start", s.start, "presence_shift_end", s.end,
                "presence_zone", zones, "server_time", LocalTime.now(ZONE).format(fmt("HH:mm:ss")), "shift_id", s.id, "shift_name", s.name,
                "timezone_code", ZONE.getDisplayName(TextStyle.SHORT, Locale.ENGLISH), "zoom_maps", 17), msg);
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static Object check(Req q) {
        Emp me = me(q);
        todayShift(me);
        String type = q.req("presence_type");
        if (!type.equals("in") && !type.equals("out")) throw bad("presence_type must be in or out");
        double lat, lng;
        try { lat = Double.parseDouble(q.req("latitude")); lng = Double.parseDouble(q.req("longitude")); }
        catch (NumberFormatException e) { throw bad("Invalid location"); }
        Zone zone = null;
        for (Zone z : seed.zones) if (z.id == q.i("preszone_id")) zone = z;
        if (zone == null) throw bad("Unknown presence zone");
        double m = meters(lat, lng, zone.lat, zone.lng);
        if (m > zone.radius) throw bad(String.format("You are %.0f m from %s, outside its %.0f m zone", m, zone.name, zone.radius));
        Presence p = presence(me.id, today());
        String time = now().format(HM);
        if (type.equals("in")) {
            if (p != null) throw bad("You have already checked in today at " + p.in);
            p = new Presence();
            p.emp = me.id;
            p.date = today();
            p.zone = zone.id;
            p.in = time;
            seed.presences.add(p);
            return ok(null, "Checked in at " + time + " in " + zone.name);
        }
        if (p == null) throw bad("Check in before checking out");
        if (p.out != null) throw bad("You have already checked out today at " + p.out);
        p.out = time;
        return ok(null, "Checked out at " + time + " in " + zone.name);
    }

    static final String PRESENT = "#4EB5B1", LATE = "#F2994A", ABSENT = "#EB5757", LEAVE = "#4F5AFF", OFF = "#BDBDBD", HOLIDAY = "#9B51E0";

    static Object presenceList(Req q) {
        Emp me = me(q);
        YearMonth ym;
        try { ym = YearMonth.parse(q.req("date").substring(0, Math.min(7, q.req("date").length()))); }
        catch (DateTimeParseException e) { throw bad("date must be yyyy-MM"); }
        LocalDate t = today();
        List<Object> rows = new ArrayList<>();
        Map<String, Integer> leaveDays = new LinkedHashMap<>();
        int due = 0, met = 0;
        for (LocalDate d = ym.atDay(1); !d.isAfter(ym.atEndOfMonth()); d = d.plusDays(1)) {
            Shift s = shiftOn(me.id, d);
            Presence p = presence(me.id, d);
            Leave l = leaveOn(me.id, d);
            String holiday = holiday(d), name = "", color = "";
            if (l != null) {
                name = type(l.type).name;
                color = LEAVE;
                leaveDays.merge(name, 1, Integer::sum);
            } else if (p != null && p.in != null) {
                boolean late = s != null && p.in.compareTo(s.start) > 0;
                name = late ? "Late" : "Present";
                color = late ? LATE : PRESENT;
            } else if (holiday != null) { name = holiday; color = HOLIDAY; }
            else if (s == null) { name = "Off"; color = OFF; }
            else if (d.isBefore(t)) { name = "Absent"; color = ABSENT; }
            if (s != null && l == null && holiday == null && !d.isAfter(t) && (d.isBefore(t) || p != null)) {
                due++;
                if (p != null && p.in != null) met++;
            }
            rows.add(obj("presence_date", d.format(fmt("EEE, dd MMM yyyy")), "presence_in", p == null || p.in == null ? "-" : p.in,
                    "presence_out", p == null || p.out == null ? "-" : p.out, "presence_shift_start", s == null ? "-" : s.start,
                    "presence_shift_end", s == null ? "-" : s.end, "prestype_name", name, "prestype_bg_color", color,
                    "presence_shift_name", s == null ? "" : s.name));
        }
        List<Object> leaveList = new ArrayList<>();
        leaveDays.forEach((n, c) -> leaveList.add(obj("leave_name", n, "icon", "", "text_color", "#FFFFFF", "bg_color", LEAVE, "num_of_leave", c)));
        int fulfill = due == 0 ? 0 : met * 100 / due;
        return ok(obj("month_year", ym.format(MONTH), "statistic", obj("percent_fulfill", fulfill,
                "percent_unfulfill", due == 0 ? 0 : 100 - fulfill, "leave_list", leaveList), "list", rows));
    }

    // ---- mock location apps ----
    static Object whitelist(Req q) {
        me(q);
        List<Object> l = new ArrayList<>();
        for (App a : seed.mockWhitelist) l.add(obj("app_name", a.appName, "package_name", a.packageName, "is_white_list", true));
        return ok(obj("app_list", l));
    }

    static Object reportMock(Req q) {
        Emp me = me(q);
        List<String> names = q.all("app_name"), packages = q.all("package_name");
        if (packages.isEmpty() || names.size() != packages.size()) throw bad("Each reported app needs a name and a package name");
        List<Object> apps = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) apps.add(obj("app_name", names.get(i), "package_name", packages.get(i)));
        mockReports.add(obj("emp_id", me.id, "platform", q.p("platform"), "apps", apps, "at", now().format(DT)));
        System.out.println("[mock-location] " + me.name + " (" + q.p("platform") + ") runs " + packages);
        return ok(null, "The reported apps have been recorded");
    }
}
