package com.valrito.lite.tukarshift

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.ServerTest
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Shadows.shadowOf
import java.net.URLDecoder
import java.time.Duration
import java.util.concurrent.TimeUnit

/** ServerTest for screens that send several requests at once, in any order. */
abstract class ShiftTest : ServerTest() {

    private val skipped = mutableListOf<RecordedRequest>()

    /** The next request the app sent for path, whatever came before it. */
    fun sent(path: String): RecordedRequest {
        skipped.firstOrNull { it.path!!.substringAfter('/').startsWith(path) }?.let { skipped.remove(it); return it }
        while (true) {
            val request = server.takeRequest(10, TimeUnit.SECONDS) ?: error("no request for $path")
            if (request.path!!.substringAfter('/').startsWith(path)) return request
            skipped.add(request)
        }
    }

    /** The fields of a form body or query as "name=value", decoded. */
    fun fields(request: RecordedRequest): List<String> =
        (request.requestUrl!!.query() ?: request.body.readUtf8()).split('&').map { URLDecoder.decode(it, "UTF-8") }

    /** A user's tap: after a pause, so that the double-tap guards let it through. */
    fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The list laid out, so that its rows exist. */
    fun RecyclerView.laidOut(): RecyclerView = apply { measure(0, 0); layout(0, 0, 1000, 3000) }

    fun RecyclerView.row(position: Int): View = laidOut().findViewHolderForAdapterPosition(position)!!.itemView
}
