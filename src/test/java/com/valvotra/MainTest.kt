/*
 * Robolectric tests of the main screen and its three tabs, each starting from a paired account
 * with the backend running. Tests post to the backend directly, both to seed station times and
 * records before the screen opens and to read back what the app sent. The main looper's clock is
 * moved by advance or waitFor while the app's own threads run in real time, so countdowns are
 * checked at exact seconds.
 */
package com.valvotra

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarChart
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.net.URL
import java.time.Duration
import java.util.Calendar

class MainTest : AppHarness() {

    /**
     * setUp runs after pairing but before the screen opens, so any seeded backend state is what
     * the screen loads. An enabled start button marks the load as done.
     */
    private fun main(setUp: () -> Unit = {}): MainActivity {
        paired()
        setUp()
        val main = start(MainActivity::class.java)
        waitFor("the start button") { main.findViewById<Button>(R.id.hf_start_btn).isEnabled }
        return main
    }

    private fun MainActivity.tab(position: Int) {
        findViewById<TabLayout>(R.id.ma_tab_layout).getTabAt(position)!!.select()
        idle()
    }

    /**
     * Each (start second, length) pair becomes a type 7 post at its start and a type 8 post at
     * start plus length, so (now - 7200, 600) is a ten-minute record from two hours ago.
     */
    private fun records(userSeconds: List<Pair<Long, Long>>) {
        for ((on, length) in userSeconds) {
            post("type_action" to "7", "USER_ID" to "ada@example.com", "VALVOTRA_UDID_S" to "STN-1", "TIMESTAMP" to on)
            post("type_action" to "8", "USER_ID" to "ada@example.com", "VALVOTRA_UDID_S" to "STN-1", "TIMESTAMP" to on + length)
        }
    }

    /**
     * Moves only the main looper's clock, with no real sleep, so main-thread timers fire as if the
     * seconds had passed.
     */
    private fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun mainLoadsTheUserAndSwitchesTabsAndBackTwiceExits() {
        val main = main()
        waitFor("the user's profile") { PreferenceManager.getString(app, "USER_ID") == "ada@example.com" }
        waitFor("the push token to reach the backend") { backend.user("ada@example.com").has("DEVICE_TOKEN") }
        assertEquals(PreferenceManager.getString(app, "DEVICE_TOKEN"), backend.user("ada@example.com").get("DEVICE_TOKEN").asString)
        // 180 is what the screen stores when the test sets no station time.
        assertEquals(180, PreferenceManager.getInt(app, "SET_C_TIME"))
        val refresh = main.findViewById<View>(R.id.ma_refresh_btn)
        assertEquals(View.GONE, refresh.visibility)
        main.tab(1)
        assertEquals(View.VISIBLE, refresh.visibility)
        assertEquals("Record", main.text(R.id.ma_nav_text))
        main.tab(2)
        assertEquals(View.GONE, refresh.visibility)
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aCleaningCountsDownAndShowsInTheRecords() {
        val main = main()
        main.click(R.id.hf_start_btn)
        waitFor("the countdown") { main.findViewById<View>(R.id.hf_hide_container).isShown }
        advance(90)
        // The display starts one second under the set time, 180 s showing 02:59, so 90 s later it
        // reads 01:29.
        assertEquals("01:29", main.text(R.id.hf_time_tv))
        main.click(R.id.hf_start_btn)
        waitFor("the stop") { main.text(R.id.hf_start_btn) == app.getString(R.string.start) }
        main.tab(1)
        val list = main.findViewById<RecyclerView>(R.id.clean_record_rv)
        waitFor("the record") { list.adapter?.itemCount == 1 }
        val today = Calendar.getInstance()
        // Calendar.MONTH counts from 0, hence the +1 in the expected month/day label.
        assertEquals("${today.get(Calendar.MONTH) + 1}/${today.get(Calendar.DAY_OF_MONTH)}", texts(list.getChildAt(0))[0])
        assertEquals("1 times", texts(list.getChildAt(0))[2])
        assertEquals("1", main.text(R.id.rf_noc_value_tv))
        // Index 6 is the last of the seven chart days, which is today.
        assertTrue(main.findViewById<BarChart>(R.id.recordChart).barData.getDataSetByIndex(0).getEntryForIndex(6).y > 0f)
    }

    @Test
    fun theTimerChoiceIsSentAndUsedByTheNextStart() {
        val main = main()
        main.click(R.id.hf_time_btn)
        val dialog = main.supportFragmentManager.findFragmentByTag("TIMER")!!.requireView()
        dialog.findViewById<View>(R.id.circleTimer).performClick()
        // One click on the dial gives 5, which the station then holds as "300", and the next
        // countdown starts at 04:59.
        assertEquals("5", dialog.findViewById<TextView>(R.id.tgd_time_tv).text.toString())
        dialog.findViewById<View>(R.id.tdg_p_btn).performClick()
        // post is called again on each poll, until the APP_1 reply holds the quoted value.
        waitFor("the time on the station") { post("type_action" to "APP_1", "USER_ID" to "ada@example.com")!!.contains("\"300\"") }
        waitFor("the buttons back") { main.findViewById<Button>(R.id.hf_start_btn).isEnabled }
        main.click(R.id.hf_start_btn)
        waitFor("the countdown") { main.text(R.id.hf_time_tv) == "04:59" }
    }

    @Test
    fun theCountdownsEndStopsTheCleaning() {
        // Type 6 with 60 seeds the station time the screen reads on opening, in place of 180.
        val main = main { post("type_action" to "6", "USER_ID" to "ada@example.com", "VALVOTRA_UDID_S" to "STN-1", "S_CLEAN_TIMESET" to 60) }
        waitFor("the station's time") { PreferenceManager.getInt(app, "SET_C_TIME") == 60 }
        main.click(R.id.hf_start_btn)
        waitFor("the countdown") { main.findViewById<View>(R.id.hf_hide_container).isShown }
        advance(62)
        waitFor("the stop") { main.text(R.id.hf_start_btn) == app.getString(R.string.start) }
        // An unknown user gets "[]", so the next check counts only this account's records.
        assertEquals("[]", post("type_action" to "APP_2", "USER_ID" to "nobody@example.com", "LIMIT" to 10))
        assertTrue(post("type_action" to "APP_2", "USER_ID" to "ada@example.com", "LIMIT" to 10)!!.contains("C_CLEAN_OFF_TIME"))
    }

    @Test
    fun aCleaningLeftRunningPastItsTimeIsStoppedOnTheStationWhenMainOpens() {
        paired()
        post("type_action" to "7", "USER_ID" to "ada@example.com", "VALVOTRA_UDID_S" to "STN-1", "TIMESTAMP" to System.currentTimeMillis() / 1000 - 1000)
        PreferenceManager.setBoolean(app, "IS_RUNNING", true)
        // START_C_TIME is in milliseconds: 1,000,000 ms back is about 16.7 minutes, well past 180
        // seconds, while the backend timestamps above are in seconds.
        PreferenceManager.setLong(app, "START_C_TIME", System.currentTimeMillis() - 1_000_000)
        // The backend answers nothing until the screen has opened, however fast it is.
        synchronized(backend) { start(MainActivity::class.java) }
        waitFor("the stop on the station") { post("type_action" to "APP_2", "USER_ID" to "ada@example.com", "LIMIT" to 10)!!.contains("C_CLEAN_OFF_TIME") }
    }

    @Test
    fun withNoStoredTimeTheCountdownRunsTheDefaultAndAResumeDoesNotDoubleIt() {
        val main = main()
        waitFor("the station's time") { PreferenceManager.getInt(app, "SET_C_TIME") == 180 }
        // -1 is what getInt returns for a missing key, so the screen sees no stored time and
        // counts from 180, showing 02:59.
        PreferenceManager.setInt(app, "SET_C_TIME", -1)
        main.click(R.id.hf_start_btn)
        waitFor("the countdown") { main.text(R.id.hf_time_tv) == "02:59" }
        val instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()
        instrumentation.callActivityOnPause(main)
        // A pause and a resume in the middle of a countdown. After the stop, the shown time must
        // stay put for 5 seconds, so no second timer is left running.
        instrumentation.callActivityOnResume(main)
        main.click(R.id.hf_start_btn)
        waitFor("the stop") { main.text(R.id.hf_start_btn) == app.getString(R.string.start) }
        val shown = main.text(R.id.hf_time_tv)
        advance(5)
        assertEquals(shown, main.text(R.id.hf_time_tv))
    }

    @Test
    fun aFailedRecordLoadTellsTheUser() {
        val main = main()
        main.tab(1)
        // Waiting out the first load makes the failure below come from the refresh alone.
        waitFor("the records") { main.findViewById<View>(R.id.rf_progressBar).visibility == View.GONE }
        backend.stop()
        main.click(R.id.ma_refresh_btn)
        waitFor("the message") { lastToast() == "Check Valvotra Connection" }
        assertEquals(View.GONE, main.findViewById<View>(R.id.rf_progressBar).visibility)
    }

    @Test
    fun leavingMainBeforeItsRepliesComeIsNoCrash() {
        paired()
        // Holding the backend's lock keeps every reply back until the activity is destroyed, so
        // all replies arrive at a finished screen.
        synchronized(backend) {
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            controller.get().tab(2)
            controller.pause().stop().destroy()
        }
        // Uncaught throws from the app's threads land in crashes, which noCrash inside runAWhile
        // turns into a failure.
        runAWhile()
    }

    @Test
    fun recordsGroupDaysAveragePerDayAndChartTheLastSevenDays() {
        val now = System.currentTimeMillis() / 1000
        paired()
        // Today has 600 s and 1200 s, two days back has 300 s, and ten days back has 900 s. That
        // gives three listed days, the last of them outside the seven-day chart.
        records(listOf(now - 7200 to 600L, now - 3600 to 1200L, now - 2 * 86400 to 300L, now - 10 * 86400 to 900L))
        val main = start(MainActivity::class.java)
        main.tab(1)
        val list = main.findViewById<RecyclerView>(R.id.clean_record_rv)
        waitFor("three days of records") { list.adapter?.itemCount == 3 }
        val today = Calendar.getInstance()
        assertEquals(listOf("${today.get(Calendar.MONTH) + 1}/${today.get(Calendar.DAY_OF_MONTH)}", "30 min", "2 times"), texts(list.getChildAt(0)))
        // 3000 s in all is 50 minutes over 3 days, 16.67 per day, shown as 16.
        assertEquals("16", main.text(R.id.rf_tct_value_tv))
        assertEquals("1", main.text(R.id.rf_noc_value_tv))
        val bars = main.findViewById<BarChart>(R.id.recordChart).barData.getDataSetByIndex(0)
        // Each of the seven days starts at 0.01, so a day's bar is 0.01 plus its minutes.
        assertArrayEquals(floatArrayOf(0.01f, 0.01f, 0.01f, 0.01f, 5.01f, 0.01f, 30.01f),
            (0 until bars.entryCount).map { bars.getEntryForIndex(it).y }.toFloatArray(), 0.001f)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPickedPictureIsUploadedAndBecomesTheProfilePicture() {
        val main = main()
        // A 600 by 400 red PNG, served as the content behind the picked uri.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val uri = Uri.parse("content://media/external/images/1")
        shadowOf(app.contentResolver).registerInputStream(uri, png.toByteArray().inputStream())
        main.tab(2)
        waitFor("the settings tab") { main.findViewById<View>(R.id.fs_user_img) != null }
        main.click(R.id.fs_user_img)
        // The picker intent is captured and answered with RESULT_OK and the uri, as a gallery
        // would answer.
        val pick = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))
        // paired() stored PICTURE as "NA", so an http value means the upload finished and the
        // profile was updated.
        waitFor("the picture on the profile") { backend.user("ada@example.com").get("PICTURE").asString.startsWith("http") }
        val jpeg = URL(backend.user("ada@example.com").get("PICTURE").asString).readBytes()
        // JPEG files begin with FF D8, so the PNG was re-encoded before upload.
        assertEquals(0xFF.toByte(), jpeg[0])
        assertEquals(0xD8.toByte(), jpeg[1])
    }

    @Test
    fun pushesBecomeNotificationsOnlyWhenTheirSwitchIsOn() {
        paired()
        // The service is created directly, so each message reaches onMessageReceived with no
        // delivery path in between.
        val service = Robolectric.buildService(AwsSNSMsgService::class.java).create().get()
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        fun push(type: String) = service.onMessageReceived(RemoteMessage(Bundle().apply { putString("type", type); putString("message", "$type!") }))
        PreferenceManager.setBoolean(app, "SETTING_PUSH", false)
        PreferenceManager.setBoolean(app, "SETTING_REMIND", true)
        // With SETTING_PUSH off, a completion push shows nothing, while a cleaning push still
        // shows with SETTING_REMIND on.
        push("completion")
        assertEquals(0, notifications.allNotifications.size)
        push("cleaning")
        assertEquals("cleaning!", shadowOf(notifications.allNotifications.single()).contentText)
        PreferenceManager.setBoolean(app, "SETTING_PUSH", true)
        push("completion")
        // single() still holds after the second notification, so the completion one takes the
        // place of the cleaning one.
        assertEquals("completion!", shadowOf(notifications.allNotifications.single()).contentText)
        service.onNewToken("token-42")
        // onNewToken must send the new token to the backend for this user.
        waitFor("the new token on the backend") { backend.user("ada@example.com").get("DEVICE_TOKEN")?.asString == "token-42" }
    }
}
