/*
 * Drives the pairing screen end to end under Robolectric. Before each test, location permissions
 * are granted, two Wi-Fi networks are set up, services are bound and two stations advertise, of
 * which the flow must list only one. pair walks from the pager through the station list, the
 * network list and the password dialog. The tests then check what the station received, what the
 * backend and user pool store, the failure toast, back navigation, and how raw lines fed to
 * onBLERead are parsed.
 */
package com.valvotra

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.valvotra.dialog.ETDialogFragment
import com.valvotra.stubs.Radio
import com.valvotra.stubs.Station
import com.valvotra.stubs.UserPool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class PairingTest : AppHarness() {
    /**
     * The station the flow must pair with; its received list is checked after pairing, and its ids
     * STN-0001 and CON-0001 must end up under the _S and _C attribute keys.
     */
    private val station = Station("Valvotra-Station", "AA:BB:CC:DD:EE:01", 0x00ee, "STN-0001", "CON-0001", "HomeWifi", "wifi-pass-1")

    @Before
    fun radios() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        Radio.setUp(app, "HomeWifi", "Neighbour")
        bindServices()
        station.advertise(app)
        // Advertises with a different number from the station above; the single-row assertion in
        // pair shows it must be left out of the list.
        Station("Heart-Monitor", "AA:BB:CC:DD:EE:02", 0x180d, "X", "Y", "HomeWifi", "wifi-pass-1").advertise(app)
    }

    private fun RecyclerView.clickRow(text: String) {
        // Rows bind asynchronously, so this waits until an attached child shows the text, then
        // clicks the first such row; only laid-out children are searched, so a row scrolled off
        // screen is never found.
        waitFor("a row '$text'") { (0 until childCount).any { texts(getChildAt(it)).contains(text) } }
        (0 until childCount).map { getChildAt(it) }.first { texts(it).contains(text) }.performClick()
        idle()
    }

    /** Pages through the explanation, scans, picks the station and the network and enters the password. */
    private fun pair(activity: PairingActivity, password: String) {
        // Moves the pager to index 3 before the pair button is clicked.
        activity.findViewById<ViewPager>(R.id.ef_viewpager).currentItem = 3
        activity.click(R.id.ea_pair_btn)
        // This wait is given 8000 ms for the list view to exist.
        waitFor("the station list", 8000) { activity.findViewById<View>(R.id.device_recyclerview) != null }
        val devices = activity.findViewById<RecyclerView>(R.id.device_recyclerview)
        assertEquals(1, devices.adapter!!.itemCount)
        devices.clickRow("Valvotra-Station")
        activity.click(R.id.fbl_save_btn)
        // Scan results are delivered only after the station is chosen, so the network list then
        // has rows to click.
        Radio.deliverWifiScan(app)
        activity.findViewById<RecyclerView>(R.id.wifi_recyclerview).clickRow("HomeWifi")
        activity.click(R.id.fw_save_btn)
        // The cast throws if no fragment carries the PASSWORD tag, failing the test here rather
        // than later.
        val dialog = activity.supportFragmentManager.findFragmentByTag("PASSWORD") as ETDialogFragment
        dialog.requireView().findViewById<EditText>(R.id.etdg_edit_text).setText(password)
        dialog.requireView().findViewById<View>(R.id.etdg_p_btn).performClick()
    }

    @Test
    fun newUserPairsTheStationAndOpensMain() {
        signedIn("ada@example.com")
        pair(start(PairingActivity::class.java), "wifi-pass-1")
        next(MainActivity::class.java)
        // The station must see exactly these three writes in this order: REQ, CHECK, then one
        // comma-separated line with the network name, the password and the signed-in email.
        assertEquals(listOf("REQ", "CHECK", "ID,HomeWifi,PWD,wifi-pass-1,UID,ada@example.com"), station.received)
        assertEquals("STN-0001", backend.user("ada@example.com").get("VALVOTRA_UDID_S").asString)
        // The backend record also carries the gender of the signed-in account.
        assertEquals("female", backend.user("ada@example.com").get("GENDER").asString)
        val attributes = UserPool.getAttributes("ada@example.com")
        assertEquals("STN-0001", attributes["custom:VALVOTRA_UDID_S"])
        assertEquals("CON-0001", attributes["custom:VALVOTRA_UDID_C"])
    }

    @Test
    fun wrongWifiPasswordShowsTheWrongWifiToast() {
        signedIn("ada@example.com")
        val activity = start(PairingActivity::class.java)
        pair(activity, "wrong")
        waitFor("the wrong Wi-Fi toast") { ShadowToast.showedToast(app.getString(R.string.wrong_wifi)) }
        // After the failure the cover view is hidden again and nothing reaches the backend, so the
        // user record stays null.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fw_cover).visibility)
        assertNull(backend.user("ada@example.com"))
    }

    @Test
    fun newWifiModeReturnsToMain() {
        paired()
        pair(start(PairingActivity::class.java, Intent(app, PairingActivity::class.java).putExtra("SET_NEW_WIFI", true)), "wifi-pass-1")
        next(MainActivity::class.java)
        assertTrue(station.received.contains("ID,HomeWifi,PWD,wifi-pass-1,UID,ada@example.com"))
    }

    @Test
    fun backLeavesAgainOnceTheLinkDrops() {
        signedIn("ada@example.com")
        val activity = start(PairingActivity::class.java)
        // A connect followed by a disconnect; once idle, back must lead to the sign-in screen.
        activity.sendBroadcast(Intent("com.example.bluetooth.le.ACTION_GATT_CONNECTED"))
        activity.sendBroadcast(Intent("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"))
        idle()
        activity.onBackPressed()
        next(SignInActivity::class.java)
    }

    @Test
    fun shortStnReplyIsIgnored() {
        // No sign-in here: onBLERead is called directly with raw lines ending in CR LF.
        val activity = start(PairingActivity::class.java)
        activity.onBLERead("READY\r\n".toByteArray())
        // A STN line with only two fields is dropped, so nothing is stored yet.
        activity.onBLERead("STN,aa\r\n".toByteArray())
        assertNull(PreferenceManager.getString(app, "VALVOTRA_UDID_S"))
        // Split on commas this gives STN, aa, x, bb: index 1 is stored as VALVOTRA_UDID_S, index 3
        // as VALVOTRA_UDID_C, and x is skipped.
        activity.onBLERead("STN,aa,x,bb\r\n".toByteArray())
        assertEquals("aa", PreferenceManager.getString(app, "VALVOTRA_UDID_S"))
        assertEquals("bb", PreferenceManager.getString(app, "VALVOTRA_UDID_C"))
        // Storing the ids does not finish the activity.
        assertFalse(activity.isFinishing)
    }
}
