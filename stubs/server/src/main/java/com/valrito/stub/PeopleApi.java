/*
 * Serves the people-related endpoints: an employee directory filtered by unit, position and
 * keyword, then sorted and cut by offset and limit; unit and position lists; board members; and
 * the caller's direct subordinates. A team schedule is built in two calls: teamShifts checks a
 * period of at most 31 days and the chosen subordinates, then stores a TeamReport in the shared
 * reports map under a token(8) key and returns its URL, and file() renders that report as an HTML
 * table only when the URL is fetched. Payslips cover past months from the join month onward, and
 * sendSalary mails net pay as basic plus allowance minus deductions.
 */
package com.valrito.stub;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.valrito.stub.Router.Raw;
import static com.valrito.stub.Router.Req;
import static com.valrito.stub.Router.bad;
import static com.valrito.stub.Router.obj;
import static com.valrito.stub.Router.ok;
import static com.valrito.stub.Store.*;

/** Directory, board of directors, team schedule, payslips and the files the server hands out. */
final class PeopleApi {

    static void register(Router r) {
        r.get("v1/getAllEmployee", PeopleApi::directory).get("v1/getAllEmployeeById", PeopleApi::employee)
                .get("v1/getRefUnit", q -> refs(q, seed.units, "unit")).get("v1/getRefPosition", q -> refs(q, seed.positions, "position"))
                .get("v1/getBod", PeopleApi::bod).get("v1/filterEmployeeSpv", PeopleApi::team)
                .get("v1/listShiftSpv", PeopleApi::teamShifts).get("v1/salaryHistory", PeopleApi::salaryHistory)
                .post("v1/sendSalary", PeopleApi::sendSalary).prefix("files/", PeopleApi::file);
    }

    static boolean has(String text, String kw) { return text != null && text.toLowerCase().contains(kw); }

    static Object directory(Req q) {
        me(q);
        String kw = q.p("keyword") == null ? "" : q.p("keyword").trim().toLowerCase();
        int unit = q.i("unit_id", 0), pos = q.i("position_id", 0);
        List<Emp> l = new ArrayList<>();
        for (Emp e : seed.employees)
            if ((unit == 0 || e.unit == unit) && (pos == 0 || e.position == pos) && (kw.isEmpty() || has(e.name, kw)
                    || has(e.nickName, kw) || has(e.email, kw) || has(unit(e), kw) || has(position(e), kw))) l.add(e);
        String sort = q.p("sort_by") == null ? "" : q.p("sort_by");
        Comparator<Emp> c = switch (sort) {
            case "departmen" -> Comparator.comparing(Store::unit);
            case "position" -> Comparator.comparing(Store::position);
            case "employee" -> Comparator.comparing(e -> e.name);
            case "" -> Comparator.comparing(e -> e.id);
            default -> throw bad("sort_by must be employee, departmen or position");
        };
        if (!sort.isEmpty()) c = c.thenComparing(e -> e.name);
        l.sort("desc".equals(q.p("order_by")) ? c.reversed() : c);
        int offset = q.i("offset", 0), limit = q.i("limit", 10);
        List<Object> out = new ArrayList<>();
        for (Emp e : l.subList(Math.min(offset, l.size()), Math.min(l.size(), offset + limit))) out.add(empJson(e));
        return ok(obj("total", l.size(), "employees", out), l.isEmpty() ? "No employee matches your search" : "Success");
    }

    static Object employee(Req q) {
        me(q);
        return ok(empJson(empOr400(q.i("emp_id"))));
    }

    static Object refs(Req q, List<Ref> refs, String kind) {
        me(q);
        List<Object> l = new ArrayList<>();
        for (Ref r : refs) l.add(obj(kind + "_id", String.valueOf(r.id), kind + "_name", r.name));
        return ok(l);
    }

    static Object bod(Req q) {
        me(q);
        List<Object> l = new ArrayList<>();
        for (Emp e : seed.employees) if (e.bod) l.add(empJson(e));
        return ok(obj("total", l.size(), "employees", l));
    }

    static List<Emp> subordinates(Emp me) {
        List<Emp> l = new ArrayList<>();
        for (Emp e : seed.employees) if (e.supervisor == me.id) l.add(e);
        return l;
    }

    static Object team(Req q) {
        List<Object> l = new ArrayList<>();
        for (Emp e : subordinates(me(q))) l.add(obj("emp_id", e.id, "emp_name", e.name));
        return ok(obj("employee", l), l.isEmpty() ? "You have no team members" : "Success");
    }

    // ---- team schedule: the answer is the address of a page the server builds when it is opened ----
    record TeamReport(List<Emp> emps, LocalDate from, LocalDate to, Locale locale) { }
    static final Map<String, TeamReport> reports = new HashMap<>();

    static Object teamShifts(Req q) {
        Emp me = me(q);
        List<Emp> team = subordinates(me);
        String from = q.p("date_start") != null ? q.p("date_start") : q.p("start_date");
        String to = q.p("date_end") != null ? q.p("date_end") : q.p("end_date");
        LocalDate a = from == null || from.isBlank() ? today() : parseDay(from);
        LocalDate b = to == null || to.isBlank() ? a.plusDays(6) : parseDay(to);
        if (b.isBefore(a) || ChronoUnit.DAYS.between(a, b) > 31) throw bad("Choose a period of at most 31 days");
        List<Emp> emps = new ArrayList<>();
        for (int id : q.ints("emp_id")) {
            Emp e = emp(id);
            if (e == null || !team.contains(e)) throw bad("Employee " + id + " is not in your team");
            emps.add(e);
        }
        if (emps.isEmpty()) emps = team;
        if (emps.isEmpty()) throw bad("You have no team members");
        String key = token(8);
        reports.put(key, new TeamReport(emps, a, b, locale));
        return ok(obj("url", url("files/team/" + key + ".html")));
    }

    static byte[] teamPage(TeamReport r) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
                + "<style>td,th{border:1px solid #ccc;padding:4px;font:12px sans-serif}</style></head><body><table><tr><th>Employee</th>");
        for (LocalDate d = r.from(); !d.isAfter(r.to()); d = d.plusDays(1)) sb.append("<th>").append(d.format(fmt("EEE dd MMM").withLocale(r.locale()))).append("</th>");
        for (Emp e : r.emps()) {
            sb.append("</tr><tr><td>").append(e.name).append("</td>");
            for (LocalDate d = r.from(); !d.isAfter(r.to()); d = d.plusDays(1)) {
                Shift s = shiftOn(e.id, d);
                Presence p = presence(e.id, d);
                String cell = leaveOn(e.id, d) != null ? "Leave" : s == null ? "Off" : s.name + " " + s.start + "-" + s.end
                        + (p != null && p.in != null ? "<br>in " + p.in + (p.out != null ? ", out " + p.out : "") : "");
                sb.append("<td>").append(cell).append("</td>");
            }
        }
        return sb.append("</tr></table></body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    // ---- payslips ----
    static List<YearMonth> payslipMonths(Emp e, int year) {
        List<YearMonth> l = new ArrayList<>();
        for (int m = 12; m >= 1; m--) {
            YearMonth ym = YearMonth.of(year, m);
            if (ym.isBefore(YearMonth.from(today())) && !ym.isBefore(YearMonth.from(e.joinDate))) l.add(ym);
        }
        return l;
    }

    static Object salaryHistory(Req q) {
        Emp e = me(q);
        int year = q.i("year", today().getYear());
        List<Object> l = new ArrayList<>();
        for (YearMonth ym : payslipMonths(e, year))
            l.add(obj("name", "Payslip " + ym.format(MONTH), "period", longDay(ym.atDay(1)) + " - " + longDay(ym.atEndOfMonth()),
                    "month", ym.getMonthValue()));
        return ok(obj("list", l), l.isEmpty() ? "There is no payslip for " + year : "Success");
    }

    static Object sendSalary(Req q) {
        Emp e = me(q);
        YearMonth ym;
        try { ym = YearMonth.of(q.i("year"), q.i("month")); }
        catch (java.time.DateTimeException x) { throw bad("Invalid payslip month"); }
        if (!payslipMonths(e, ym.getYear()).contains(ym)) throw bad("There is no payslip for " + ym.format(MONTH));
        int days = 0;
        for (LocalDate d = ym.atDay(1); !d.isAfter(ym.atEndOfMonth()); d = d.plusDays(1)) if (presence(e.id, d) != null) days++;
        long net = e.salary[0] + e.salary[1] - e.salary[2];
        mail(e.email, "Payslip " + ym.format(MONTH), String.format("Employee : %s (%s)%nUnit     : %s%nPeriod   : %s%n%n"
                        + "Basic salary : %,d%nAllowance    : %,d%nDeductions   : %,d%nNet pay      : %,d%n%nDays present : %d",
                e.name, e.number, unit(e), ym.format(MONTH), e.salary[0], e.salary[1], e.salary[2], net, days));
        return ok(null, "The payslip for " + ym.format(MONTH) + " has been sent to " + e.email);
    }

    // ---- files ----
    static Object file(Req q) throws Exception {
        String p = q.path;
        Raw stored = files.get(p);
        if (stored != null) return stored;
        String[] a = p.split("/");
        if (p.matches("files/(avatar|image)/[\\w-]+\\.png")) return new Raw("image/png", png(p));
        if (p.matches("files/team/\\w+\\.html") && reports.containsKey(a[2].replace(".html", "")))
            return new Raw("text/html; charset=utf-8", teamPage(reports.get(a[2].replace(".html", ""))));
        if (a.length == 4 && a[1].equals("content"))
            for (Content c : seed.contents)
                if (String.valueOf(c.id).equals(a[2]) && c.attachments.contains(a[3]))
                    return a[3].endsWith(".pdf") ? new Raw("application/pdf", pdf(c.title, a[3] + " - " + c.shortText))
                            : new Raw("text/plain; charset=utf-8", (c.title + "\n\n" + c.shortText).getBytes(StandardCharsets.UTF_8));
        throw new Router.Fail(404, "File not found");
    }
}
