package com.valrito.stub;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.valrito.stub.Router.Fail;
import static com.valrito.stub.Router.Req;
import static com.valrito.stub.Router.bad;
import static com.valrito.stub.Router.obj;
import static com.valrito.stub.Router.ok;
import static com.valrito.stub.Store.*;

/** Session, password reset, profile, home screen and greetings. */
final class AccountApi {

    static void register(Router r) {
        r.post("v1/login", AccountApi::login).post("v1/newDevice", AccountApi::newDevice)
                .get("v1/logout", AccountApi::logout).post("v1/changePassword", AccountApi::changePassword)
                .post("v1/changeLanguage", AccountApi::changeLanguage).post("v1/updateToken", AccountApi::updateToken)
                .get("v1/checkVersion", AccountApi::checkVersion)
                .post("v1/forgetPassword", AccountApi::forgetPassword)
                .post("v1/submitVerificationCodeForgetPassword", AccountApi::verifyCode)
                .post("v1/submitNewPassword", AccountApi::newPassword)
                .get("v1/profile", AccountApi::profile).post("v1/updateProfile", AccountApi::updateProfile)
                .get("v1/prepareUpload", AccountApi::prepareUpload).post("v1/uploadFile", AccountApi::uploadFile)
                .get("v1/home", AccountApi::home).get("v1/greeting", AccountApi::greeting)
                .get("v1/employeeBirthdayAll", AccountApi::birthdays).post("api/sendBirthday", AccountApi::sendBirthday);
    }

    // ---- session ----
    static Emp credentials(Req q) {
        String user = q.req("username");
        for (Emp e : seed.employees)
            if (e.username.equalsIgnoreCase(user) && e.password.equals(q.req("password"))) return e;
        throw bad("The username or password is incorrect");
    }

    static Object login(Req q) {
        Emp e = credentials(q);
        String device = q.req("device_id");
        if (e.deviceId == null) {
            e.deviceId = device;
            e.deviceBrand = q.p("device_brand");
            e.deviceSeries = q.p("device_series");
        } else if (!e.deviceId.equals(device)) {
            throw bad("Your device is different from the device registered to this account. Request a new device to log in here.");
        }
        e.fcm = q.p("fcm");
        return ok(obj("emp_id", e.id, "emp_gender", e.gender, "emp_name", e.name, "emp_lang", e.lang,
                "photo", photo(e), "token", newSession(e)), "Welcome, " + e.name);
    }

    /** Records a device change; the stand-in approves it at once and moves the binding. */
    static Object newDevice(Req q) {
        Emp e = credentials(q);
        String device = q.req("device_id");
        if (device.equals(e.deviceId)) throw bad("This device is already registered to your account");
        deviceRequests.add(obj("emp_id", e.id, "old_device", e.deviceId, "device_id", device, "device_brand", q.p("device_brand"),
                "device_series", q.p("device_series"), "at", now().format(DT)));
        e.deviceId = device;
        e.deviceBrand = q.p("device_brand");
        e.deviceSeries = q.p("device_series");
        endSessions(e);
        mail(e.email, "New device registered", "Hello " + e.name + ",\n\nYour account is now bound to the device "
                + q.p("device_brand") + " " + q.p("device_series") + ". Your other sessions were closed.");
        return ok(null, "Your new device request has been approved. Please log in again.");
    }

    static Object logout(Req q) {
        me(q);
        sessions.remove(q.header("Authorization").replaceFirst("(?i)^Bearer\\s+", "").trim());
        return ok(null, "You have logged out");
    }

    static Object changePassword(Req q) {
        Emp e = me(q);
        String old = q.req("old_password"), pw = q.req("new_password");
        if (!e.password.equals(old)) throw bad("The old password is incorrect");
        if (!pw.equals(q.req("retype_new_password"))) throw bad("The new passwords do not match");
        if (pw.equals(old)) throw bad("The new password must differ from the old one");
        checkPassword(pw);
        e.password = pw;
        return ok(null, "Your password has been changed");
    }

    static Object changeLanguage(Req q) {
        Emp e = me(q);
        String lang = q.req("emp_lang");
        if (!lang.equals("id") && !lang.equals("en")) throw bad("Language must be id or en");
        e.lang = lang;
        return ok(null, lang.equals("id") ? "Bahasa telah diubah" : "Language has been changed");
    }

    /** Swaps a live session token ("token" field, with or without "Bearer ") for a new one. */
    static Object updateToken(Req q) {
        String old = q.req("token").replaceFirst("(?i)^Bearer\\s+", "");
        Integer id = sessions.remove(old);
        if (id == null) throw new Fail(401, "Your session has ended, please log in again");
        return ok(obj("token", newSession(emp(id))), "Token updated");
    }

    static Object checkVersion(Req q) {
        String v = q.p("version") != null ? q.p("version") : q.p("app_version");
        if (v == null || v.isBlank()) throw bad("version is required");
        boolean old = compareVersions(v.trim(), seed.minAppVersion) < 0;
        return ok(obj("must_update", old), old ? "Please update the app to version " + seed.minAppVersion + " or later" : "Success");
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, r = i < y.length ? num(y[i]) : 0;
            if (p != r) return Integer.compare(p, r);
        }
        return 0;
    }

    private static int num(String s) {
        String d = s.replaceAll("\\D.*", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    // ---- forgotten password ----
    static final int CODE_MINUTES = 3;

    static Emp byEmail(String email) {
        for (Emp e : seed.employees) if (e.email.equalsIgnoreCase(email.trim())) return e;
        throw bad("This email is not registered");
    }

    static Object forgetPassword(Req q) {
        Emp e = byEmail(q.req("email"));
        Reset r = new Reset();
        r.code = String.format("%04d", random(10000));
        r.expires = now().plusMinutes(CODE_MINUTES);
        resets.put(e.email.toLowerCase(), r);
        mail(e.email, "Password reset code", "Hello " + e.name + ",\n\nYour password reset code is " + r.code
                + ". It expires at " + r.expires.format(HM) + ".");
        return ok(obj("expired_token", CODE_MINUTES * 60 * 1000), "A verification code has been sent to " + e.email);
    }

    static Reset validCode(Req q) {
        Emp e = byEmail(q.req("email"));
        Reset r = resets.get(e.email.toLowerCase());
        if (r == null || !r.code.equals(q.req("code"))) throw bad("The verification code is incorrect");
        if (now().isAfter(r.expires) && !r.verified) throw bad("The verification code has expired, please request a new one");
        return r;
    }

    static Object verifyCode(Req q) {
        validCode(q).verified = true;
        return ok(null, "The code is correct, please set a new password");
    }

    static Object newPassword(Req q) {
        Reset r = validCode(q);
        if (!r.verified) throw bad("Verify the code first");
        String pw = q.req("new_password");
        checkPassword(pw);
        Emp e = byEmail(q.req("email"));
        e.password = pw;
        resets.remove(e.email.toLowerCase());
        endSessions(e);
        return ok(null, "Your password has been reset, please log in");
    }

    // ---- profile and uploads ----
    static Object profile(Req q) {
        Emp e = me(q);
        return ok(obj("emp_name", e.name, "emp_gender", e.gender, "emp_number", e.number, "emp_position", position(e),
                "emp_unit", unit(e), "area_name", e.area, "emp_email", e.email, "emp_phone", e.phone,
                "emp_nick_name", e.nickName, "photo", photo(e), "emp_join_date", longDay(e.joinDate)));
    }

    static Object updateProfile(Req q) {
        Emp e = me(q);
        String photo = q.p("photo"), nick = q.p("nickname"), phone = q.p("phone");
        if (phone != null && !phone.isBlank() && !phone.trim().matches("\\+?[0-9 -]{6,20}")) throw bad("The phone number is not valid");
        if (photo != null && !photo.isBlank()) e.photo = photo.trim();
        if (nick != null && !nick.isBlank()) e.nickName = nick.trim();
        if (phone != null && !phone.isBlank()) e.phone = phone.trim();
        return ok(null, "Your profile has been updated");
    }

    static Object prepareUpload(Req q) {
        me(q);
        List<String> ext = seed.uploadTypes.get(q.req("type"));
        if (ext == null) throw bad("Unknown upload type");
        return ok(obj("file_extension", ext, "file_max_size", seed.uploadMaxSize));
    }

    static Object uploadFile(Req q) {
        me(q);
        return ok(obj("file", saveUpload(q.file(null), "updateProfile")), "The file has been uploaded");
    }

    // ---- home and greetings ----
    static Object home(Req q) {
        Emp e = me(q);
        LocalDate t = today();
        Shift s = shiftOn(e.id, t);
        Presence p = presence(e.id, t);
        YearMonth ym = YearMonth.from(t);
        int target = 0, achieved = 0;
        for (LocalDate d = ym.atDay(1); !d.isAfter(ym.atEndOfMonth()); d = d.plusDays(1))
            if (shiftOn(e.id, d) != null && leaveOn(e.id, d) == null) {
                target++;
                Presence x = presence(e.id, d);
                if (x != null && x.in != null) achieved++;
            }
        int quota = 0, used = 0;
        for (Quota x : seed.quotas) if (x.emp == e.id) { quota += x.quota; used += x.taken; }
        List<Object> fresh = new ArrayList<>();
        for (Emp o : seed.employees)
            if (o != e && !o.joinDate.isAfter(t) && o.joinDate.isAfter(t.minusDays(30)))
                fresh.add(obj("emp_id", String.valueOf(o.id), "name", o.name, "emp_gender", o.gender, "picture", photo(o),
                        "position", position(o), "unit", unit(o), "join_date", longDay(o.joinDate)));
        String in = p == null || p.in == null ? "-" : p.in, out = p == null || p.out == null ? "-" : p.out;
        return ok(obj("emp_id", e.id, "company_name", seed.company, "emp_name", e.name, "emp_gender", e.gender,
                "leave_quota", obj("quota", quota, "used", used), "photo", photo(e),
                "presence", obj("achievement", achieved, "target", target),
                "shift_name", s == null ? "Off" : s.name,
                "status_presence", in.equals("-") ? "Not checked in" : out.equals("-") ? "Checked in" : "Checked out",
                "time_presence", out.equals("-") ? in : out,
                "shift_and_presence", obj("shift_date", longDay(t), "shift_name", s == null ? "Off" : s.name,
                        "presence_in", in, "presence_out", out),
                "new_employees", fresh));
    }

    /** This employee's birthday nearest to today (within half a year either side). */
    static LocalDate birthday(Emp e, LocalDate t) {
        LocalDate b = e.birthDate.withYear(t.getYear());
        long diff = ChronoUnit.DAYS.between(t, b);
        return diff < -183 ? e.birthDate.withYear(t.getYear() + 1) : diff > 183 ? e.birthDate.withYear(t.getYear() - 1) : b;
    }

    static Object greeting(Req q) {
        Emp me = me(q);
        LocalDate t = today();
        List<Object> l = new ArrayList<>();
        for (Emp e : seed.employees) {
            if (e == me) continue;
            LocalDate b = birthday(e, t);
            if (!b.isAfter(t) && !b.isBefore(t.minusDays(7))) l.add(greet(e, "BIRTHDAY", b));
            if (!e.joinDate.isAfter(t) && e.joinDate.isAfter(t.minusDays(30))) l.add(greet(e, "NEW_EMPLOYEE", e.joinDate));
        }
        return ok(obj("greeting", l));
    }

    static Map<String, Object> greet(Emp e, String type, LocalDate d) {
        return obj("emp_id", String.valueOf(e.id), "type", type, "name", e.name, "picture", photo(e), "position", position(e),
                "emp_gender", e.gender, "unit", unit(e), "emp_date", longDay(d));
    }

    static Object birthdays(Req q) {
        me(q);
        LocalDate t = today();
        List<Object> past = new ArrayList<>(), now = new ArrayList<>(), next = new ArrayList<>();
        for (Emp e : seed.employees) {
            LocalDate b = birthday(e, t);
            long diff = ChronoUnit.DAYS.between(t, b);
            if (diff < -30 || diff > 30) continue;
            int type = diff < 0 ? 1 : diff == 0 ? 2 : 3;
            (type == 1 ? past : type == 2 ? now : next).add(obj("emp_id", e.id, "emp_join_date", e.joinDate.format(DAY),
                    "emp_join_date_str", longDay(e.joinDate), "emp_name", e.name, "emp_gender", e.gender, "emp_email", e.email,
                    "emp_photo", photo(e), "position_name", position(e), "emp_birth_date", e.birthDate.format(DAY),
                    "emp_birth_date_str", longDay(e.birthDate), "emp_birthday", b.format(DAY), "emp_birthday_str", longDay(b),
                    "emp_age", b.getYear() - e.birthDate.getYear(), "type_birthday", type));
        }
        return ok(obj("employees_birthday_past", past, "employees_birthday_today", now, "employees_birthday_next", next));
    }

    /** The birthday and welcome message service: delivers the message as a notification. */
    static Object sendBirthday(Req q) {
        Integer from = sessions.get(q.req("jwt_client").replaceFirst("(?i)^Bearer\\s+", ""));
        if (from == null) throw new Fail(401, "Your session has ended, please log in again");
        Emp sender = emp(from), to = emp(q.i("to_user_id"));
        if (to == null) return obj("success", false, "message", "This user is not active");
        String msg = q.req("message");
        notice(to.id, "greeting", "greeting", sender.id, "A message from " + sender.name, msg);
        return obj("success", true, "message", "Your message has been sent to " + to.name);
    }
}
