package com.valrito.lite.cuti

import android.view.View
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Lets a second pass, so the app's double-tap guards take the next click or menu tap. */
fun later() = ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)

/** Lays out the whole screen, so spinners hold their row views before a selection is made. */
fun android.app.Activity.layOut() = window.decorView.run {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
}

/** Clicks view a second after the last click and runs what the click posted. */
fun laterClick(view: View) {
    later()
    view.performClick()
    ShadowLooper.idleMainLooper()
}

/** The query parameters of a GET request. */
fun RecordedRequest.query(): Map<String, String> =
    requestUrl!!.queryParameterNames().associateWith { requestUrl!!.queryParameter(it)!! }

/** The multipart fields of a request body as name to values (file parts give their file name). */
fun RecordedRequest.parts(): Map<String, List<String>> {
    val text = body.readUtf8()
    val boundary = text.substringBefore("\r\n")
    return text.split(boundary).drop(1).dropLast(1).map { part ->
        val name = Regex("name=\"([^\"]+)\"").find(part)!!.groupValues[1]
        val file = Regex("filename=\"([^\"]+)\"").find(part)?.groupValues?.get(1)
        name to (file ?: part.substringAfter("\r\n\r\n").removeSuffix("\r\n"))
    }.groupBy({ it.first }, { it.second })
}

/** The fields of a form-encoded request body. */
fun RecordedRequest.form(): Map<String, String> = body.readUtf8().split("&").associate {
    java.net.URLDecoder.decode(it.substringBefore("="), "UTF-8") to java.net.URLDecoder.decode(it.substringAfter("="), "UTF-8")
}
