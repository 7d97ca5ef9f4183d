package com.valvotra

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.pm.PackageManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.results.SignInResult
import com.google.gson.Gson
import com.valvotra.http.RequestHandler
import com.valvotra.stubs.Backend
import com.valvotra.stubs.UserPool
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.time.Duration
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

/** Starts the backend stand-in for each test and drives the app as a user would. */
@RunWith(RobolectricTestRunner::class)
abstract class AppHarness {
    lateinit var backend: Backend
    val app: Application get() = RuntimeEnvironment.getApplication()
    val mailDir: File = Files.createTempDirectory("mail").toFile()
    /** What the app's threads threw and did not catch: on Android each of these ends the app. */
    val crashes: MutableList<Throwable> = CopyOnWriteArrayList()

    fun noCrash() = crashes.firstOrNull()?.let { throw AssertionError("the app crashed", it) }

    @Before
    fun startHosts() {
        System.setProperty("valvotra.mail", mailDir.path)
        // The sign-in service outlives a test; its accounts must not.
        listOf("ada@example.com", "new@example.com").forEach(UserPool::delete)
        // So does the local broadcast manager, with the receivers of earlier tests' screens.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        backend = Backend.start()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
    }

    @After
    fun stopHosts() {
        AWSMobileClient.getInstance().signOut()
        backend.stop()
        noCrash()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the app bind its own services, as Android would: unbinding calls no onServiceDisconnected. */
    fun bindServices() {
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
        val services = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_SERVICES).services
        for (info in services) {
            val cls = Class.forName(info.name) as Class<Service>
            val binder = Robolectric.buildService(cls).create().get().onBind(Intent(app, cls)) ?: continue
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, cls), binder)
        }
    }

    /** Lets the main looper's clock go on with the real one for a step. */
    fun tick() {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    /** Lets the app's threads and the main looper run for a while, with nothing to wait for. */
    fun runAWhile(ms: Long = 1500) {
        val end = System.nanoTime() + ms * 1_000_000
        while (System.nanoTime() < end) { idle(); noCrash(); tick() }
    }

    /** Runs the main looper until the condition holds; the app's own threads keep running. */
    fun waitFor(what: String, timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.nanoTime() + timeoutMs * 1_000_000
        while (true) {
            idle()
            noCrash()
            if (condition()) return
            if (System.nanoTime() > end) throw AssertionError("timed out waiting for $what")
            tick()
        }
    }

    /** Opens the activity and draws its first frame, as Android does before any reply can come in. */
    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup().get().also {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }

    /** Waits until the app starts the activity and opens it, as Android would. */
    fun <T : Activity> next(cls: Class<T>): T {
        var intent: Intent? = null
        waitFor("${cls.simpleName} to start") {
            val started = shadowOf(app).nextStartedActivity
            if (started?.component?.className == cls.name) intent = started
            intent != null
        }
        return start(cls, intent)
    }

    fun Activity.type(id: Int, text: String) {
        findViewById<TextView>(id).text = text
    }

    fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** The visible texts of a view tree, in order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is WebView -> listOf("(web) " + (shadowOf(view).lastLoadData?.let {
            String(android.util.Base64.decode(it.data, 0)).replace(Regex("<[^>]*>"), " ").replace(Regex("\\s+"), " ").trim()
        } ?: ""))
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }

    fun dialogTexts(activity: FragmentActivity, tag: String): List<String> {
        val dialog = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
        return texts(dialog.requireView())
    }

    /** The mail the sign-in service sent to an address, as its user reads it. */
    fun mail(email: String): String = File(mailDir, "$email.txt").takeIf { it.exists() }?.readText() ?: ""

    fun followLink(email: String) {
        val link = Regex("http\\S+").findAll(mail(email)).last().value
        URL(link).readText()
    }

    /** An account that has confirmed its email, signed in. */
    fun signedIn(email: String, password: String = "Secret1!", attributes: Map<String, String> = emptyMap()) {
        UserPool.signUp(email, password, mapOf("email" to email, "custom:USER_GIVEN_NAME" to "Ada",
            "custom:USER_FAMILY_NAME" to "Lee", "custom:USER_GENDER" to "female", "custom:USER_BIRTHDAY" to "1990-01-15",
            "locale" to "en-US") + attributes)
        followLink(email)
        val done = CountDownLatch(1)
        AWSMobileClient.getInstance().signIn(email, password, null, object : Callback<SignInResult> {
            override fun onResult(result: SignInResult) = done.countDown()
            override fun onError(e: Exception) = throw e
        })
        done.await()
    }

    fun post(vararg fields: Pair<String, Any>): String? =
        RequestHandler.sendPost("https://api.example/v1/resource", Gson().toJson(mapOf(*fields)))

    /** A signed-in user with a paired station, as pairing leaves them. */
    fun paired(email: String = "ada@example.com") {
        signedIn(email, attributes = mapOf("custom:VALVOTRA_UDID_S" to "STN-1", "custom:VALVOTRA_UDID_C" to "CON-1"))
        post("type_action" to "APP_USER", "METHOD" to "C", "USER_ID" to email, "GIVEN_NAME" to "Ada",
            "FAMILY_NAME" to "Lee", "GENDER" to "female", "BIRTHDAY" to "1990-01-15", "LOCALE" to "en-US",
            "PICTURE" to "NA", "PUSH_AGREED" to true)
        post("type_action" to "APP_0", "EXCUTION" to "INIT", "USER_ID" to email, "S_FW_VERSION" to "FW_1.0",
            "VALVOTRA_UDID_S" to "STN-1", "VALVOTRA_UDID_C" to "CON-1")
        PreferenceManager.setString(app, "VALVOTRA_UDID_S", "STN-1")
        PreferenceManager.setString(app, "VALVOTRA_UDID_C", "CON-1")
    }
}
