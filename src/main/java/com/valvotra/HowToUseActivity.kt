/*
 * Fetches how-to entries for the signed-in user and shows them as a grouped list. onCreate sets up
 * the screen, shows the progress bar and starts getData. getData reads the user's email on an IO
 * coroutine, posts a JSON request carrying it and the stored locale, and turns each element of the
 * reply's "Items" array into a group. It then builds the adapter and hands it to the recycler view
 * on the main thread. The running job is kept so onDestroy can cancel it.
 */
package com.valvotra

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.amazonaws.mobile.client.AWSMobileClient
import com.valvotra.http.RequestHandler
import com.valvotra.notice_library.NoticeGroup
import com.valvotra.notice_library.NoticeListAdapter
import com.valvotra.notice_library.NoticeObject
import com.google.gson.Gson
import com.google.gson.JsonParser
import kotlinx.android.synthetic.main.activity_how_to_use.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class HowToUseActivity : AppCompatActivity() {

    lateinit var howToAdapter: NoticeListAdapter
    var howToList: MutableList<NoticeGroup>? = null
    /**
     * Set by getData and cancelled in onDestroy; null until the load starts.
     */
    private var loadJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_how_to_use)

        val backBtn = findViewById<ImageButton>(R.id.htua_nav_btn)
        backBtn.setOnClickListener { onBackPressed() }

        htua_progressBar.visibility = View.VISIBLE

        getData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the job also cancels the child main-thread block if it has not run yet, so
        // the views are not touched after the screen is gone.
        loadJob?.cancel()
    }

    private fun getData() {
        // A failure ends the load and leaves the progress bar visible.
        loadJob = CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, e -> e.printStackTrace() }) {
            // If the user has no "email" attribute, the !! throws here and the load ends through
            // the handler.
            AWSMobileClient.getInstance().userAttributes["email"]!!.also {
                Gson().toJson(
                    hashMapOf(
                        "type_action" to "APP_4",
                        "FROM" to "APP",
                        "METHOD" to "R",
                        "LOCALE" to PreferenceManager.getString(applicationContext, "LOCALE"),
                        "USER_ID" to it
                    )
                ).also {
                    // The request runs as a child of the same IO scope and is awaited at once, so
                    // the steps stay in order.
                    val deferred = async {
                        RequestHandler.sendPost(
                            "https://gateway.example/v1/general",
                            it
                        )
                    }

                    // A null reply skips all parsing, so no list is built and the progress bar
                    // stays visible.
                    deferred.await()?.apply {
                        JsonParser().parse(this)
                            .asJsonObject.getAsJsonArray("Items").also {
                                // Starts empty on each load, so groups from an earlier load are
                                // never kept.
                                howToList = mutableListOf()

                                it.forEach {

                                    // Each item gets its own one-element list, so every group has
                                    // exactly one child and takes that child's title.
                                    mutableListOf<NoticeObject>().apply {
                                        NoticeObject().apply {
                                            // TITLE, CONTENT, TS, isUSE and TYPE must be present,
                                            // or the lookup throws and the load ends; UPDATE_TS
                                            // may be absent and then updateTS stays null.
                                            noticeTitle = it.asJsonObject.get("TITLE").asString
                                            noticeContent = it.asJsonObject.get("CONTENT").asString
                                            noticeTS = it.asJsonObject.get("TS").asNumber
                                            updateTS =
                                                it.asJsonObject.get("UPDATE_TS")?.asNumber
                                            isNoticeUse =
                                                it.asJsonObject.get("isUSE").asBoolean
                                            noticeType = it.asJsonObject.get("TYPE").asString
                                        }.also {
                                            add(it)
                                        }
                                    }.also {

                                        // Groups keep the server's order; an Items array of three
                                        // entries gives three groups.
                                        howToList!!.add(
                                            NoticeGroup(
                                                it.first().noticeTitle, it
                                            )
                                        )
                                    }
                                }
                                howToAdapter =
                                    NoticeListAdapter(
                                        applicationContext,
                                        howToList
                                    )

                                // UI updates run on the main thread as a child of this scope
                                launch(
                                    Dispatchers.Main
                                ) {

                                    // Runs only after the full list and adapter exist, so the view
                                    // is never shown a partly filled list.
                                    htua_rv.layoutManager =
                                        LinearLayoutManager(applicationContext)
                                    htua_rv.adapter = howToAdapter
                                    htua_progressBar.visibility = View.GONE
                                }
                            }
                    }
                }
            }
        }
    }
}
