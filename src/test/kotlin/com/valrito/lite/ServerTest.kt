package com.valrito.lite

import android.app.Application
import androidx.core.content.FileProvider
import com.valrito.lite.network.NetworkConfig
import com.valrito.lite.utils.SessionManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * Base of the tests: answers the app's requests on the port that api.base.url names (pom.xml) with
 * the bodies given per path, and gives each test a fresh Retrofit (NetworkConfig keeps the context
 * of its first call, and Robolectric makes a new Application for each test).
 */
abstract class ServerTest {

    val server = MockWebServer()
    val context: Application get() = RuntimeEnvironment.getApplication()
    val session: SessionManager get() = SessionManager(context)
    private val answers = HashMap<String, MockResponse>()

    /** Answers each request with what answer() gave for its path. */
    val answering = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse =
            answers[request.path!!.substringAfter('/').substringBefore('?')] ?: MockResponse().setResponseCode(404)
    }

    @Before
    fun startServer() {
        NetworkConfig::class.java.getDeclaredField("retrofit").apply { isAccessible = true }.set(NetworkConfig, null)
        // FileProvider keeps the folders of the first test that used it, and each test has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        server.setDispatcher(answering)
        server.start(java.net.URI(System.getProperty("api.base.url")).port)
    }

    @After
    fun stopServer() = server.shutdown()

    /** Answers path (as "v1/home") with body, or with the HTTP code given. */
    fun answer(path: String, body: String, code: Int = 200) {
        answers[path] = MockResponse().setResponseCode(code).setBody(body)
    }

    /** A signed-in session, as LoginActivity leaves it. */
    fun signIn() {
        session.token = "Bearer test-token"
        session.setLogin(true)
        session.setEmpId(1)
        session.setFirstInit(false)
    }

    /** The next request the app sent for path, waiting for the app's background threads. */
    fun request(path: String): RecordedRequest {
        while (true) {
            val request = server.takeRequest(10, java.util.concurrent.TimeUnit.SECONDS) ?: error("no request for $path")
            if (request.path!!.substringAfter('/').startsWith(path)) return request
        }
    }

    /** Lets the answers reach the screens: runs the main looper until the background calls are done. */
    fun settle() {
        repeat(50) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }
}
