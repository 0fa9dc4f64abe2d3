/*
 * Keeps the signed-in user's details and each screen's filter choices in one private
 * SharedPreferences file opened through the application context. Every accessor goes through small
 * private helpers, and every write uses apply, so a new value can be read back at once while the
 * disk write happens later. The Integer helpers report a missing key as null. That lets each
 * filter getter fall back to a default worked out from today, and storing null removes the key.
 * clearSessionLogout wipes the file except for the language and device id, then starts the login
 * screen in a fresh task.
 */
package com.valrito.lite.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The user's session and the screens' filters, kept in SharedPreferences. Callers use both the
 * property form (Kotlin) and the get/set form, so this stays a Java class.
 */
public class SessionManager {

    /**
     * Every SessionManager instance opens this same file name, so all instances share one store.
     */
    private static final String PREF_NAME = "valrito_session";
    /**
     * The login screen is named as a class-name string and resolved when the Intent is built in
     * clearSessionLogout.
     */
    private static final String LOGIN_ACTIVITY = "com.valrito.lite.login.LoginActivity";

    private final SharedPreferences pref;

    public SessionManager(Context context) {
        // Going through the application context means the store holds no reference to the Activity
        // or Service that created it.
        pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Makes a new wrapper on each call. Android hands back the same SharedPreferences object for
     * the same name within a process, so a value written through one instance is seen by all the
     * others.
     */
    public static SessionManager getPref(Context context) {
        return new SessionManager(context);
    }

    private String getString(String key, String def) { return pref.getString(key, def); }

    private void putString(String key, String value) { pref.edit().putString(key, value).apply(); }

    /**
     * Returns null when the key is absent, so an unset filter can be told apart from a stored 0.
     * The 0 passed to pref.getInt is never used.
     */
    private Integer getInt(String key) { return pref.contains(key) ? pref.getInt(key, 0) : null; }

    private void putInt(String key, Integer value) {
        // A null value deletes the key, which makes the filter getters fall back to their
        // defaults, just as the clear methods do.
        if (value == null) remove(key); else pref.edit().putInt(key, value).apply();
    }

    private Boolean getBoolean(String key, boolean def) { return pref.getBoolean(key, def); }

    /**
     * A null Boolean is stored as false, not removed. The next read therefore returns false even
     * where the getter's default is true.
     */
    private void putBoolean(String key, Boolean value) { pref.edit().putBoolean(key, value != null && value).apply(); }

    private void remove(String key) { pref.edit().remove(key).apply(); }

    /**
     * The value is "in" when nothing has been stored.
     */
    public String getLanguage() { return getString("language", "in"); }
    public void setLanguage(String language) { putString("language", language); }

    public String getToken() { return getString("token", null); }
    public void setToken(String token) { putString("token", token); }

    public boolean isLogin() { return getBoolean("login", false); }
    public void setLogin(boolean login) { putBoolean("login", login); }

    /**
     * Reads true until it is first set. clearSessionLogout writes false, so a device returning
     * after a logout never reads true again.
     */
    public Boolean getFirstInit() { return getBoolean("firstInit", true); }
    public void setFirstInit(Boolean firstInit) { putBoolean("firstInit", firstInit); }

    public String getDeviceId() { return getString("deviceId", ""); }
    public void setDeviceId(String deviceId) { putString("deviceId", deviceId); }

    public String getLatitude() { return getString("latitude", ""); }
    public void setLatitude(String latitude) { putString("latitude", latitude); }

    public String getLongitude() { return getString("longitude", ""); }
    public void setLongitude(String longitude) { putString("longitude", longitude); }

    /**
     * Reads the store directly instead of through getInt, so an unset id comes back as 0, not
     * null.
     */
    public Integer getEmpId() { return pref.getInt("empId", 0); }
    public void setEmpId(Integer empId) { putInt("empId", empId); }

    public String getEmpName() { return getString("empName", ""); }
    public void setEmpName(String empName) { putString("empName", empName); }

    public String getEmpPhoto() { return getString("empPhoto", ""); }
    public void setEmpPhoto(String empPhoto) { putString("empPhoto", empPhoto); }

    public String getEmpGender() { return getString("empGender", ""); }
    public void setEmpGender(String empGender) { putString("empGender", empGender); }

    public Boolean getNewNotifChat() { return getBoolean("newNotifChat", false); }
    public void setNewNotifChat(Boolean value) { putBoolean("newNotifChat", value); }

    public Boolean getNewNotifTodo() { return getBoolean("newNotifTodo", false); }
    public void setNewNotifTodo(Boolean value) { putBoolean("newNotifTodo", value); }

    public Boolean getNewNotifMeeting() { return getBoolean("newNotifMeeting", false); }
    public void setNewNotifMeeting(Boolean value) { putBoolean("newNotifMeeting", value); }

    public String getUnitId() { return getString("unitId", ""); }
    public void setUnitId(String value) { putString("unitId", value); }
    /**
     * Removing the key makes getUnitId return "" again. The other clear methods below work the
     * same way for their own keys.
     */
    public void clearUnitId() { remove("unitId"); }

    public String getUnitName() { return getString("unitName", ""); }
    public void setUnitName(String value) { putString("unitName", value); }
    public void clearUnitName() { remove("unitName"); }

    public String getPositionId() { return getString("positionId", ""); }
    public void setPositionId(String value) { putString("positionId", value); }
    public void clearPositionId() { remove("positionId"); }

    public String getPositionName() { return getString("positionName", ""); }
    public void setPositionName(String value) { putString("positionName", value); }
    public void clearPositionName() { remove("positionName"); }

    // Unset, the leave filter is the current year, every type (0) and every status (-1), as RiwayatCutiActivity starts.
    public Integer getFilLeaveYear() { return getInt("filLeaveYear") != null ? getInt("filLeaveYear") : Calendar.getInstance().get(Calendar.YEAR); }
    /**
     * Clearing this key, or setting it to null, makes the getter return the current year, worked
     * out afresh on each call.
     */
    public void setFilLeaveYear(Integer value) { putInt("filLeaveYear", value); }
    public void clearFilLeaveYear() { remove("filLeaveYear"); }

    /**
     * Type 0 is the default when no leave type is stored.
     */
    public Integer getFilLeaveType() { return getInt("filLeaveType") != null ? getInt("filLeaveType") : 0; }
    public void setFilLeaveType(Integer value) { putInt("filLeaveType", value); }
    public void clearFilLeaveType() { remove("filLeaveType"); }

    /**
     * Status -1 is the default when no leave status is stored.
     */
    public Integer getFilLeaveStatus() { return getInt("filLeaveStatus") != null ? getInt("filLeaveStatus") : -1; }
    public void setFilLeaveStatus(Integer value) { putInt("filLeaveStatus", value); }
    public void clearFilLeaveStatus() { remove("filLeaveStatus"); }

    // Unset filters default to the current period, which the screens read with !!.
    public Integer getFilOvertimeYear() { return getInt("filOvertimeYear") != null ? getInt("filOvertimeYear") : Calendar.getInstance().get(Calendar.YEAR); }
    /**
     * An unset overtime year falls back to the year current at the moment of the read.
     */
    public void setFilOvertimeYear(Integer value) { putInt("filOvertimeYear", value); }
    public void clearFilOvertimeYear() { remove("filOvertimeYear"); }

    /**
     * Status -1 is the default when no overtime status is stored.
     */
    public Integer getFilOvertimeStatus() { return getInt("filOvertimeStatus") != null ? getInt("filOvertimeStatus") : -1; }
    public void setFilOvertimeStatus(Integer value) { putInt("filOvertimeStatus", value); }
    public void clearFilOvertimeStatus() { remove("filOvertimeStatus"); }

    // Unset, the exchange filter is the current year and every status (-1), as RiwayatTukarShiftActivity starts.
    public Integer getFilExchangeYear() { return getInt("filExchangeYear") != null ? getInt("filExchangeYear") : Calendar.getInstance().get(Calendar.YEAR); }
    /**
     * An unset exchange year falls back to the current year.
     */
    public void setFilExchangeYear(Integer value) { putInt("filExchangeYear", value); }
    public void clearFilExchangeYear() { remove("filExchangeYear"); }

    /**
     * Status -1 is the default when no exchange status is stored.
     */
    public Integer getFilExchangeStatus() { return getInt("filExchangeStatus") != null ? getInt("filExchangeStatus") : -1; }
    public void setFilExchangeStatus(Integer value) { putInt("filExchangeStatus", value); }
    public void clearFilExchangeStatus() { remove("filExchangeStatus"); }

    public Integer getFilPresenceYear() { return getInt("filPresenceYear") != null ? getInt("filPresenceYear") : Calendar.getInstance().get(Calendar.YEAR); }
    /**
     * An unset presence year falls back to the current year.
     */
    public void setFilPresenceYear(Integer value) { putInt("filPresenceYear", value); }
    public void clearFilPresenceYear() { remove("filPresenceYear"); }

    /** The month as a 0-based position (January is 0). */
    public Integer getFilPresenceMonth() { return getInt("filPresenceMonth") != null ? getInt("filPresenceMonth") : Calendar.getInstance().get(Calendar.MONTH); }
    /**
     * Store months in Calendar's 0-based form: March is saved as 2. The getter's default,
     * Calendar.MONTH, uses the same numbering.
     */
    public void setFilPresenceMonth(Integer value) { putInt("filPresenceMonth", value); }
    public void clearFilPresenceMonth() { remove("filPresenceMonth"); }

    /** yyyy-MM-dd; unset, the team filter covers the week from today. */
    public String getFilTeamTglStart() { return getString("filTeamTglStart", day(0)); }
    /**
     * Expects the yyyy-MM-dd form the getter produces. Once cleared, the start falls back to
     * today.
     */
    public void setFilTeamTglStart(String value) { putString("filTeamTglStart", value); }
    public void clearFilTeamTglStart() { remove("filTeamTglStart"); }

    /**
     * An unset end is six days after today, so together with the default start the range covers
     * seven days inclusive: day(0) through day(6).
     */
    public String getFilTeamTglEnd() { return getString("filTeamTglEnd", day(6)); }

    /**
     * Adding to DAY_OF_MONTH rolls over into the next month or year as needed. Locale.US keeps the
     * digits ASCII whatever the device language.
     */
    private static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(c.getTime());
    }
    public void setFilTeamTglEnd(String value) { putString("filTeamTglEnd", value); }
    public void clearFilTeamTglEnd() { remove("filTeamTglEnd"); }

    /**
     * Returns null when the key was never stored. A stored "" gives an empty list. split drops the
     * trailing empty piece, and the isEmpty check skips inner blanks, so "3,,5," reads back as [3,
     * 5].
     */
    public ArrayList<Integer> getFilTeamEmp() {
        String value = getString("filTeamEmp", null);
        if (value == null) return null;
        ArrayList<Integer> list = new ArrayList<>();
        for (String id : value.split(",")) {
            // parseInt throws NumberFormatException if a piece is not a decimal integer.
            if (!id.isEmpty()) list.add(Integer.parseInt(id));
        }
        return list;
    }

    /**
     * Writes each id followed by a comma, so [3, 5] becomes "3,5,". An empty list is stored as "",
     * which reads back as an empty list, not null. The loop dereferences value, so value must not
     * be null.
     */
    public void setFilTeamEmp(ArrayList<Integer> value) {
        StringBuilder ids = new StringBuilder();
        for (Integer id : value) ids.append(id).append(',');
        putString("filTeamEmp", ids.toString());
    }

    public void clearFilTeamEmp() { remove("filTeamEmp"); }

    /** The base of the task attachments' addresses: the file URLs the server sends are complete. */
    public String getTaskBaseUrl() { return ""; }

    /** Ends the session and leaves for the login screen (the way out of the session-expired dialogs). */
    public void clearSession(Context context) {
        // Passing a null message adds no extras to the login Intent.
        clearSessionLogout(context, null);
    }

    /** Ends the session after a logout and shows msg on the login screen. */
    public void clearSessionLogout(Context context, String msg) {
        // Both values must be read before the clear below, which wipes them.
        String language = getLanguage();
        String deviceId = getDeviceId();
        // SharedPreferences applies an editor's clear() before its puts, whatever the call order,
        // so the language, device id and firstInit written here survive the wipe.
        pref.edit().clear().putString("language", language).putString("deviceId", deviceId)
                .putBoolean("firstInit", false).apply();
        Intent intent = new Intent().setClassName(context, LOGIN_ACTIVITY);
        // The two extras are added only as a pair, and only when a message is given.
        if (msg != null) {
            intent.putExtra("resetPass", true);
            intent.putExtra("msgPass", msg);
        }
        // CLEAR_TASK removes the screens of the ended session from the back stack. CLEAR_TASK only
        // takes effect together with NEW_TASK, which also lets a non-Activity context start the
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
