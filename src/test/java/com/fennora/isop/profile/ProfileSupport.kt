package com.fennora.isop.profile

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fennora.isop.StubBackend
import com.fennora.isop.call
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/** Sets up data through the stub's own HTTP API (as another member's app would). */
fun StubBackend.api(method: String, path: String, token: String?, vararg fields: Pair<String, String>): String = call {
    val c = URL(server.baseUrl() + "live/api/v1/" + path).openConnection() as HttpURLConnection
    c.requestMethod = method
    c.setRequestProperty("Accept", "application/json")
    token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
    if (fields.isNotEmpty()) {
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { o ->
            o.write(fields.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }.toByteArray())
        }
    }
    val code = c.responseCode
    val body = (if (code < 400) c.inputStream else c.errorStream).bufferedReader().readText()
    check(code < 400) { "$method $path: $code $body" }
    body
}

/** Registers a member and returns its access token. */
fun StubBackend.register(name: String): String {
    val body = api("POST", "register", null, "email" to "$name@example.com", "password" to "secret123",
        "username" to name, "first_name" to name, "last_name" to "Pupil", "school" to "")
    return Regex("\"access_token\"\\s*:\\s*\"([^\"]+)\"").find(body)!!.groupValues[1]
}

/** Picasso takes its context from its provider, which the app's manifest declares. */
fun startPicasso() {
    Robolectric.setupContentProvider(PicassoProvider::class.java, "com.fennora.isop.com.squareup.picasso")
}

/** Lets the live search's delay pass. */
fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Lays a list out so that its rows are bound (and its scroll listeners see them). */
fun RecyclerView.layOut(): RecyclerView {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    return this
}

fun Activity.started(): Intent? = shadowOf(this).nextStartedActivity
