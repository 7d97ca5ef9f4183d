/*
 * Checks the signed-in screens under Robolectric: notices, how-to, support, app settings, device
 * info, the new Wi-Fi path and the validation layout. Most tests call user, which pairs an account
 * and saves a user id and locale. They then start a screen, wait for its asynchronous content and
 * assert on texts, preferences, the backend's records or the intent started. Expandable lists are
 * checked by clicking a row and counting children, since an opened body is an extra row. Bodies
 * are read back from the WebView's base64 data.
 */
package com.valvotra

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ScreensTest : AppHarness() {

    /** Signed in with a station, with the settings the main screen saves. */
    private fun user() {
        paired()
        PreferenceManager.setString(app, "USER_ID", "ada@example.com")
        // The locale chooses which notices load; the notices test switches it to ko-KR and gets a
        // different list.
        PreferenceManager.setString(app, "LOCALE", "en-US")
    }

    /**
     * Each attached row flattened to its visible texts; only laid-out children are included.
     */
    private fun rows(list: RecyclerView): List<List<String>> = (0 until list.childCount).map { texts(list.getChildAt(it)) }

    /**
     * Decodes the last data loaded into the row's WebView with flag 0, which is Base64.DEFAULT, so
     * the body must have been loaded base64-encoded.
     */
    private fun html(row: View): String =
        String(android.util.Base64.decode(shadowOf(row.findViewById<WebView>(R.id.ln_webview)).lastLoadData.data, 0))

    /**
     * Waits until the adapter reports exactly count items, then idles once more so rows are laid
     * out before childCount is read.
     */
    private fun expandableList(activity: FragmentActivity, listId: Int, count: Int): RecyclerView {
        val list = activity.findViewById<RecyclerView>(listId)
        waitFor("$count items") { list.adapter?.itemCount == count }
        idle()
        return list
    }

    @Test
    fun noticesListTheLocalesItemsAndATitleShowsItsBody() {
        user()
        val notices = start(NoticeListActivity::class.java)
        val list = expandableList(notices, R.id.nla_notice_rv, 2)
        val ts = java.util.Calendar.getInstance().apply { timeInMillis = 1700000000L * 1000 }
        // Builds the date the row must show from the timestamp: year modulo 100, month moved from
        // zero-based to one-based, no zero padding, parts joined by dots, in the test's default
        // time zone.
        val date = "${ts.get(java.util.Calendar.YEAR) % 100}.${ts.get(java.util.Calendar.MONTH) + 1}.${ts.get(java.util.Calendar.DAY_OF_MONTH)}"
        assertEquals(listOf("Welcome to Valvotra", date), rows(list)[0])
        // Round-trips the first notice through a Parcel; setDataPosition(0) rewinds so
        // readParcelable starts at the written data.
        val parcel = android.os.Parcel.obtain().apply { writeParcelable(notices.noticeList!![0].items[0], 0); setDataPosition(0) }
        val restored = parcel.readParcelable<com.valvotra.notice_library.NoticeObject>(javaClass.classLoader)!!
        assertEquals(listOf("Welcome to Valvotra", 1700000000L), listOf(restored.noticeTitle, restored.noticeTS.toLong()))
        // Clicking the second row opens its body as a new row right after it, so there are three
        // children with the body at index 2; a second click closes it.
        list.getChildAt(1).performClick()
        waitFor("the body") { list.childCount == 3 }
        assertTrue(html(list.getChildAt(2)).contains("Device Info"))
        list.getChildAt(1).performClick()
        waitFor("the body to close") { list.childCount == 2 }
        // Only the saved locale changes; a freshly started screen then shows a single notice, in
        // Korean.
        PreferenceManager.setString(app, "LOCALE", "ko-KR")
        val korean = expandableList(start(NoticeListActivity::class.java), R.id.nla_notice_rv, 1)
        assertEquals("발보트라에 오신 것을 환영합니다", rows(korean)[0][0])
    }

    @Test
    fun howToListsItsItems() {
        user()
        val list = expandableList(start(HowToUseActivity::class.java), R.id.htua_rv, 2)
        assertEquals("Set the cleaning time", rows(list)[1][0])
        // Here the first row is opened, so its body sits at index 1.
        list.getChildAt(0).performClick()
        waitFor("the body") { list.childCount == 3 }
        assertTrue(html(list.getChildAt(1)).contains("Start"))
    }

    @Test
    fun supportSendsTheTicketAndConfirms() {
        user()
        val support = start(SupportActivity::class.java)
        // Spinner item 1 is sent as CLASSIFICATION App, as the ticket check below shows.
        support.findViewById<Spinner>(R.id.spa_spinner).setSelection(1)
        support.type(R.id.spa_title_et, "Noise")
        support.type(R.id.spa_content_et, "It hums.")
        // The counter shows the content length: "It hums." has 8 characters, counting the space
        // and the period.
        assertEquals("8", support.text(R.id.spa_text_count))
        support.click(R.id.spa_send_btn)
        waitFor("the confirmation") {
            support.supportFragmentManager.findFragmentByTag("SUPPORT") != null &&
                dialogTexts(support, "SUPPORT").contains(app.getString(R.string.support_email))
        }
        // single fails if the backend holds zero tickets or more than one.
        val ticket = backend.tickets().single()
        assertEquals(listOf("App", "Noise", "It hums."), listOf("CLASSIFICATION", "TITLE", "CONTENT").map { ticket.get(it).asString })
    }

    @Test
    fun appSettingsKeepWhatTheUserSetAfterTheSettingsTabReloads() {
        user()
        // Push and remind start on; clicking the first switch turns push off and the third sets
        // SETTING_LOGIN.
        PreferenceManager.setBoolean(app, "SETTING_PUSH", true)
        PreferenceManager.setBoolean(app, "SETTING_REMIND", true)
        val settings = start(AppSettingActivity::class.java)
        settings.findViewById<SwitchCompat>(R.id.asa_sw1).performClick()
        settings.findViewById<SwitchCompat>(R.id.asa_sw3).performClick()
        assertTrue(PreferenceManager.getBoolean(app, "SETTING_LOGIN"))
        // Leaving the screen sends the switches: the backend is polled until PUSH_AGREED is false,
        // and PUSH_AGREED_SC must then be true.
        settings.onBackPressed()
        waitFor("the switches on the backend") { backend.user("ada@example.com").get("PUSH_AGREED")?.asBoolean == false }
        assertTrue(backend.user("ada@example.com").get("PUSH_AGREED_SC").asBoolean)
        val main = start(MainActivity::class.java)
        // Opening the settings tab reloads the user; afterwards push must still be off and remind
        // still on locally, so the reload must not bring back older values.
        main.findViewById<TabLayout>(R.id.ma_tab_layout).getTabAt(2)!!.select()
        waitFor("the settings tab") { main.findViewById<TextView>(R.id.fs_user_email)?.text.toString() == "ada@example.com" }
        assertFalse(PreferenceManager.getBoolean(app, "SETTING_PUSH"))
        assertTrue(PreferenceManager.getBoolean(app, "SETTING_REMIND"))
    }

    /**
     * Waits until the dialog with this tag has a view containing the given string, then clicks the
     * given button in it and idles.
     */
    private fun confirmDialog(activity: FragmentActivity, tag: String, text: Int, button: Int) {
        waitFor("the dialog $tag") {
            activity.supportFragmentManager.findFragmentByTag(tag)?.view != null && dialogTexts(activity, tag).contains(app.getString(text))
        }
        activity.supportFragmentManager.findFragmentByTag(tag)!!.requireView().findViewById<View>(button).performClick()
        idle()
    }

    @Test
    fun deviceInfoShowsUpdatesAndDeletesTheStation() {
        user()
        val info = start(DeviceInfoActivity::class.java)
        // The station set up by user reports id STN-1 and firmware FW_1.0.
        waitFor("the station") { info.text(R.id.dev_id_tv) == "STN-1" }
        assertEquals("FW_1.0", info.text(R.id.dia_version_tv))
        info.click(R.id.dia_const2)
        // The positive button starts the update; the version text then reads 1.
        confirmDialog(info, "UPDATE_FIRMWARE", R.string.firmware_update, R.id.p_btn_td)
        waitFor("the new firmware") { info.text(R.id.dia_version_tv) == "1" }
        info.click(R.id.dia_const3)
        // The negative button cancels: the APP_1 request for the user still lists STN-1.
        confirmDialog(info, "DELETE_DEVICE", R.string.delete_device, R.id.n_btn_td)
        assertTrue(post("type_action" to "APP_1", "USER_ID" to "ada@example.com")!!.contains("STN-1"))
        info.click(R.id.dia_const3)
        // Confirming removes the station and opens pairing; APP_1 then answers 203 instead of
        // listing a station.
        confirmDialog(info, "DELETE_DEVICE", R.string.delete_device, R.id.p_btn_td)
        next(PairingActivity::class.java)
        assertEquals("203", post("type_action" to "APP_1", "USER_ID" to "ada@example.com"))
        // Reopens device info with no station left; with no assertion after it, the test passes as
        // long as nothing throws.
        start(DeviceInfoActivity::class.java)
        runAWhile()
    }

    @Test
    fun wifiAgainOpensPairingInNewWifiMode() {
        user()
        start(DeviceInfoActivity::class.java).click(R.id.dia_const4)
        var intent: Intent? = null
        // nextStartedActivity consumes the intent it returns, so it is kept in intent the first
        // time it is not null.
        waitFor("pairing") { intent = shadowOf(app).nextStartedActivity; intent != null }
        assertEquals(PairingActivity::class.java.name, intent!!.component!!.className)
        assertTrue(intent!!.getBooleanExtra("SET_NEW_WIFI", false))
    }

    @Test
    fun validationScreenShowsItsLayout() {
        // The validation screen's only visible text is Validation.
        assertEquals(listOf("Validation"), texts(start(ValidationActivity::class.java).window.decorView))
    }
}
