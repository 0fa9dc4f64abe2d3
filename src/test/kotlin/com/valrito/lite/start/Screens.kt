package com.valrito.lite.start

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.valrito.lite.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Starts a screen as the app starts it. */
fun <T : Activity> open(screen: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(screen, intent).setup().get()

/** A user's tap: after a pause, so that the screens' double-tap guard lets it through. */
fun tap(view: View) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    view.performClick()
}

/** A view of the screen (Android's findViewById is marked nullable). */
fun <T : View> Activity.find(id: Int): T = findViewById<T>(id)!!

fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

/** A view of the dialog shown last. */
fun <T : View> dialogView(id: Int): T = ShadowDialog.getLatestDialog().findViewById<T>(id)!!

/** The activity this one started last, if any. */
fun Activity.started(): Intent? = shadowOf(this).nextStartedActivity

fun Activity.text(id: Int): String = find<TextView>(id).text.toString()

fun Activity.snackbar(): String = text(R.id.snackbar_text)

fun dialogText(id: Int): String = dialogView<TextView>(id).text.toString()
