/*
 * Static helpers for the chat SDK. getUserLogin reads back the JSON text that saveUserLogin stores
 * under one key in the "chato" preferences, parsing it with Gson. getBytesFile copies a content
 * uri into memory, and isPreLolipop checks the API level. notifDB keeps one Room database of
 * pushes per application context, and is synchronized so that concurrent callers get the same
 * instance.
 */
package com.prineria.chato.sdk.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.room.Room;

import com.google.gson.Gson;
import com.prineria.chato.sdk.data.DAO.Chat.NotifDB;
import com.prineria.chato.sdk.data.model.UserLogin;
import com.prineria.chato.sdk.module.core.ChatoBaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ChatoUtils {

    /**
     * The preferences file name that getUserLogin and saveUserLogin both read and write, together
     * with the "user_login" key.
     */
    private static final String PREFS = "chato";
    /**
     * Cached together with the context it was built from; notifDB compares the two to decide
     * whether to rebuild.
     */
    private static NotifDB notifDB;
    private static Context notifDBContext;

    private ChatoUtils() { }

    /** The signed-in chat user; without a chat sign-in, one with no id and no token. */
    public static UserLogin getUserLogin(Context context) {
        // A null context falls back to the application instance, so callers without a context can
        // still read the user.
        Context c = context != null ? context : ChatoBaseApplication.getInstance();
        String json = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("user_login", null);
        UserLogin user = json == null ? null : new Gson().fromJson(json, UserLogin.class);
        return user != null ? user : new UserLogin();
    }

    public static void saveUserLogin(Context context, String json) {
        // The text is stored unchecked; apply() writes to disk later, but it updates the in-memory
        // preferences at once, so a read right after sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("user_login", json).apply();
    }

    public static boolean isPreLolipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /** The whole content behind a uri; one that cannot be read throws, so no empty file is sent. */
    public static byte[] getBytesFile(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            // Wraps the checked error, so callers need no catch; a missing uri lands here too,
            // because FileNotFoundException is an IOException.
            throw new IllegalStateException("Cannot read " + uri, e);
        }
    }

    /** The store of chat pushes not yet read, one per application. */
    public static synchronized NotifDB notifDB(Context context) {
        Context app = context.getApplicationContext();
        // Compares by identity against the application context, so calls from an activity and from
        // a service reuse one database.
        if (notifDB == null || notifDBContext != app) {
            // Room's default builder rejects queries on the main thread, so the returned DAO must
            // be queried off it.
            notifDB = Room.databaseBuilder(app, NotifDB.class, "chato_notif").build();
            notifDBContext = app;
        }
        return notifDB;
    }
}
