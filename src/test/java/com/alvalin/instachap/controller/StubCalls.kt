/*
 * Helpers the screen tests share. await idles the main looper and polls a value until it is
 * non-null or 10 s pass. tap moves looper time forward before clicking. post, json and signUp
 * build state on the stub over HTTP without going through any screen.
 */
package com.alvalin.instachap.controller

import android.os.Looper
import android.view.View
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.Shadows.shadowOf
import stubserver.ApiStubServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** Waiting for replies on the main looper, debounced taps, and direct stub calls that set up state. */
object StubCalls {
    /**
     * Idling before each check runs queued main-thread work such as posted reply callbacks, and
     * the 10 ms sleep gives other threads time to make progress. The first non-null value is
     * returned. awaitTrue maps false to null so polling continues.
     */
    fun <T> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("not reached within 10 s")
    }

    fun awaitTrue(condition: () -> Boolean) {
        await { if (condition()) true else null }
    }

    /** A tap that AppUtils' debounced listener (3 s) accepts. */
    fun tap(view: View) {
        // Moving looper time 4 s ahead puts any earlier tap outside the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        view.performClick()
    }

    /**
     * Arguments alternate key then value, and keys must be Strings; an odd count fails on the
     * missing last value. Nested JsonObjects stay objects, and numbers and booleans keep their
     * types. Anything else is stored as its toString.
     */
    fun json(vararg pairs: Any): JsonObject = JsonObject().apply {
        for (i in pairs.indices step 2) {
            when (val v = pairs[i + 1]) {
                is JsonObject -> add(pairs[i] as String, v)
                is Number -> addProperty(pairs[i] as String, v)
                is Boolean -> addProperty(pairs[i] as String, v)
                else -> addProperty(pairs[i] as String, v.toString())
            }
        }
    }

    fun post(server: ApiStubServer, path: String, body: JsonObject = JsonObject()): JsonObject {
        val connection = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        // The reply must be a JSON object. An error status makes inputStream throw instead of
        // returning a body.
        return connection.inputStream.use { JsonParser.parseString(it.reader().readText()).asJsonObject }
    }

    /** Signs a mobile up as the login screen would (code request, confirmation); returns the user code. */
    fun signUp(server: ApiStubServer, mobile: String): String {
        post(server, "api/instaAccount/AuthenticateV2", json("Mobile", mobile, "CountryCode", "+98"))
        val code = server.lastSmsCode(mobile)
        // The confirm call sends the number with a leading 0, unlike the first request.
        return post(server, "api/instaAccount/confirmCodeV2",
            json("Mobile", "0$mobile", "CountryCode", "+98", "activationCode", code)).get("UserCode").asString
    }
}
