package com.valvotra

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.valvotra.stubs.Radio
import com.valvotra.stubs.Station
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

/**
 * Starts the app from its launcher activity, with the backend stand-in, a station nearby and two
 * Wi-Fi networks around, then carries out the steps of -Dsteps (separated by ';'):
 * type ID TEXT, select ID ITEM, page ID N (a pager's page), click ID-OR-TEXT, back, wait SECONDS, mail EMAIL, follow EMAIL,
 * deliver-wifi, pick (the gallery's answer with a picture), scroll ID POSITION, code ID EMAIL (types the code
 * mailed last).
 * At the start, after the splash and after every step it prints the screen's class and visible texts and writes
 * target/screen-N.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start : AppHarness() {
    /** The task's activities, the one on top resumed and the others stopped, as Android keeps them. */
    private val stack = ArrayList<ActivityController<Activity>>()
    private var shot = 0
    private var toasts = 0

    @Test
    fun run() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        Radio.setUp(app, "HomeWifi", "Neighbour")
        bindServices()
        Station("Valvotra-Station", "AA:BB:CC:DD:EE:01", 0x00ee, "STN-0001", "CON-0001", "HomeWifi", "wifi-pass-1").advertise(app)
        open(Class.forName(launcher()) as Class<Activity>, Intent(app, Class.forName(launcher())))
        show()
        settle(2000)
        show()
        for (step in System.getProperty("steps", "").split(";").map { it.trim() }.filter { it.isNotEmpty() }) {
            println("> $step")
            val (verb, rest) = (step.split(" ", limit = 2) + "").let { it[0] to it[1] }
            val current = stack.last().get()
            when (verb) {
                "type" -> rest.split(" ", limit = 2).let { f ->
                    (find(current, f[0]) as TextView).apply { requestFocus(); text = f.getOrElse(1) { "" } }
                }
                "select" -> rest.split(" ", limit = 2).let { f ->
                    val spinner = current.findViewById<Spinner>(id(f[0]))
                    spinner.setSelection((0 until spinner.adapter.count).first { spinner.adapter.getItem(it).toString() == f[1] })
                }
                "click" -> find(current, rest)?.performClick() ?: println("nothing to click: $rest")
                "page" -> rest.split(" ").let { f -> current.findViewById<ViewPager>(id(f[0])).currentItem = f[1].toInt() }
                "back" -> current.onBackPressed()
                "wait" -> settle((rest.toDoubleOrNull() ?: 1.0).times(1000).toLong())
                "mail" -> print(mail(rest))
                "follow" -> followLink(rest)
                "deliver-wifi" -> Radio.deliverWifiScan(app)
                "pick" -> pick(current)
                "scroll" -> rest.split(" ").let { f -> current.findViewById<RecyclerView>(id(f[0])).scrollToPosition(f[1].toInt()) }
                "code" -> rest.split(" ").let { f -> (find(current, f[0]) as TextView).text = Regex("\\d{6}").findAll(mail(f[1])).last().value }
            }
            settle(1500)
            show()
        }
    }

    /** Answers the app's request for a picture as the gallery would, with a blue 600x400 one. */
    private fun pick(activity: Activity) {
        val request = shadowOf(activity).nextStartedActivityForResult ?: return println("nothing asks for a picture")
        val png = ByteArrayOutputStream()
        Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, png)
        val uri = Uri.parse("content://media/external/images/${shot}")
        shadowOf(app.contentResolver).registerInputStream(uri, png.toByteArray().inputStream())
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun open(cls: Class<Activity>, intent: Intent) {
        stack.lastOrNull()?.pause()?.stop()
        stack.add(Robolectric.buildActivity(cls, intent).setup())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    private fun launcher(): String =
        app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!.className

    private fun id(name: String) = app.resources.getIdentifier(name, "id", app.packageName)

    /** A view by its id name, else the visible view whose text is this. */
    private fun find(activity: Activity, what: String): View? {
        val root = dialog(activity)?.requireView() ?: activity.window.decorView
        if (id(what) != 0) root.findViewById<View>(id(what))?.let { return it }
        fun search(v: View): View? = when {
            v.visibility != View.VISIBLE -> null
            v is TextView && v.text.toString() == what ->
                generateSequence<View>(v) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() || it.isClickable } ?: v
            v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { search(v.getChildAt(it)) }
            else -> null
        }
        return search(root)
    }

    private fun dialog(activity: Activity): DialogFragment? = (activity as? FragmentActivity)?.supportFragmentManager
        ?.fragments?.filterIsInstance<DialogFragment>()?.lastOrNull { it.dialog?.isShowing == true }

    /** Lets the app work for a while, opening what it starts and dropping what it finishes. */
    private fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            idle()
            shadowOf(app).nextStartedActivity?.let { intent ->
                if (intent.component == null) return@let println("   (asks Android for ${intent.action})")
                val cls = Class.forName(intent.component!!.className) as Class<Activity>
                if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.forEach { it.get().finish() }
                open(cls, intent)
            }
            val finished = stack.filter { it.get().isFinishing && stack.size > 1 }
            if (finished.isNotEmpty()) {
                val top = stack.last()
                finished.forEach { if (it === top) it.pause().stop(); it.destroy() }
                stack.removeAll(finished)
                if (top in finished) stack.last().restart().resume()
            }
            tick()
        }
    }

    private fun show() {
        val activity = stack.last().get()
        val view = activity.window.decorView
        val dialog = dialog(activity)
        println("== ${activity.javaClass.simpleName}" + (dialog?.let { " + dialog ${it.tag}" } ?: ""))
        shadowOf(app).shownToasts.drop(toasts).forEach { println("   [toast] " + ReflectionHelpers.getField<CharSequence>(shadowOf(it), "text")) }
        toasts = shadowOf(app).shownToasts.size
        texts(activity.window.decorView).forEach { println("   $it") }
        dialog?.let { d -> texts(d.requireView()).forEach { println("   [dialog] $it") } }
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screen-${shot++}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   (picture: ${file.path})")
    }
}
