package com.fennora.isop

import android.os.Looper
import com.fennora.isop.fragment.signinsignup.model.Data
import com.fennora.isop.fragment.signinsignup.model.UserData
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.helper.eventbus.BusProvider
import com.squareup.otto.Bus
import com.fennora.isop.retrofit.WebServiceModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Runs the main looper until the condition holds: the app's calls come back on it. */
fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Runs a suspend call off the main thread while the main looper runs. */
@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class, kotlinx.coroutines.ExperimentalCoroutinesApi::class)
fun <T> call(block: suspend () -> T): T {
    val result = GlobalScope.async(Dispatchers.IO) { block() }
    waitUntil { result.isCompleted }
    return result.getCompleted()
}

/** PreferenceHelper keeps the first context it gets: each test starts from a new application. */
fun resetPreferenceHelper() {
    PreferenceHelper::class.java.getDeclaredField("helper").apply { isAccessible = true }.set(null, null)
}

/** A fresh stub server for each test, with the app pointed at it through isop.base.url. */
class StubBackend : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        server = StubServer(0).start()
        System.setProperty("isop.base.url", server.baseUrl())
        System.setProperty("isop.google.token.url", server.baseUrl() + "oauth2/v4/token")
        resetPreferenceHelper()
        // Screens of earlier tests leave the app's one bus, so they do not take this test's events.
        for (name in listOf("handlersByType", "producersByType"))
            (Bus::class.java.getDeclaredField(name).apply { isAccessible = true }.get(BusProvider.getInstance()) as MutableMap<*, *>).clear()
    }

    override fun after() {
        server.stop()
        System.clearProperty("isop.base.url")
        System.clearProperty("isop.google.token.url")
    }

    /** Signs in through the app's own ApiService; returns the token data. */
    fun login(email: String, password: String): Data =
        call { WebServiceModule().apiService.performLogin(email, password).data }

    /** Signs in and keeps the session in the preferences, as the sign-in screen does. */
    fun signIn(email: String, password: String): UserData {
        val token = login(email, password)
        val me = call { WebServiceModule(token.accessToken).apiService.getMyProfileInfo("Bearer " + token.accessToken).data }
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication())!!.setDataToPreference(me, token, "email")
        return me
    }
}
