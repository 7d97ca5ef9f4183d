/*
 * Loads the signed-in user's notices and shows them in a RecyclerView. onCreate shows the progress
 * bar and calls getData, which starts a background coroutine. That coroutine reads the account
 * email, posts a JSON request, and parses the reply's "Items" array into one NoticeGroup per item,
 * each holding a single NoticeObject. It then switches to the main dispatcher to attach
 * NoticeListAdapter and hide the progress bar. The job is stored so onDestroy can cancel it.
 */
package com.valvotra

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.amazonaws.mobile.client.AWSMobileClient
import com.valvotra.http.RequestHandler
import com.valvotra.notice_library.NoticeGroup
import com.valvotra.notice_library.NoticeListAdapter
import com.valvotra.notice_library.NoticeObject
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import kotlinx.android.synthetic.main.activity_notice_list.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class NoticeListActivity : AppCompatActivity() {

    /**
     * Stays null until a non-null reply is parsed; each group's title is the title of its only
     * notice.
     */
    var noticeList : MutableList<NoticeGroup>? = null
    lateinit var notcieAdapter : NoticeListAdapter
    /**
     * Held so onDestroy can cancel the coroutine started by getData.
     */
    private var loadJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice_list)

        nla_nav_btn.setOnClickListener {
            onBackPressed()
        }

        nla_progressBar.visibility = View.VISIBLE

        getData()
    }

    override fun onDestroy() {
        super.onDestroy()
        loadJob?.cancel()
    }

    private fun getData() {
        // The whole load runs off the main thread; every view change below is sent back to
        // Dispatchers.Main.
        loadJob = CoroutineScope(Dispatchers.IO).launch {
            val mobileClient = AWSMobileClient.getInstance()
            // Without the account's email no request is sent.
            val userAttributes = runCatching { mobileClient.userAttributes }.getOrNull()
            val userID = userAttributes?.get("email") ?: return@launch

            var gson = Gson()
            var jsonData = HashMap<String,String>()
            jsonData.put("type_action","APP_3")
            jsonData.put("FROM","APP")
            jsonData.put("METHOD","R")
            jsonData.put("LOCALE", PreferenceManager.getString(applicationContext, "LOCALE"))
            jsonData.put("USER_ID", userID)

            // The map becomes a flat JSON object of string fields, such as {"METHOD":"R",...};
            // HashMap gives no key order.
            var jsonObject: String = gson.toJson(jsonData)
            // Awaited right away, so the post effectively runs in sequence; a null result takes
            // the toast branch.
            val df = async {
                RequestHandler.sendPost(
                    "https://api.service.example/v1/general",
                    jsonObject
                )
            }

            val returnObject: String? = df.await()

            if(returnObject != null){
                val getTempJson : JsonElement= JsonParser().parse(returnObject)
                // The reply must be a JSON object holding an "Items" array, or parsing throws
                // inside this coroutine.
                var getItemJson : JsonArray = getTempJson.asJsonObject["Items"].asJsonArray
                
                noticeList = mutableListOf<NoticeGroup>()

                for(i in getItemJson){
                    val temp = mutableListOf<NoticeObject>()
                    val item = NoticeObject()
                    item.setNoticeTitle(i.asJsonObject.get("TITLE").asString)
                    item.setNoticeContent(i.asJsonObject.get("CONTENT").asString)
                    item.setNoticeTS(i.asJsonObject.get("TS").asNumber)
                    // Only UPDATE_TS may be absent, giving null through ?.; a missing TITLE,
                    // CONTENT, TS, isUSE or TYPE makes the chained call throw.
                    item.setUpdateTS(i.asJsonObject.get("UPDATE_TS")?.asNumber)
                    item.setNoticeUse(i.asJsonObject.get("isUSE").asBoolean)
                    item.setNoticeType(i.asJsonObject.get("TYPE").asString)

                    temp.add(item)
                    // Every item becomes its own group, so three items give three groups of one
                    // notice each.
                    noticeList!!.add(
                            NoticeGroup(
                                    item.getNoticeTitle(), temp
                            )
                    )
                }

                notcieAdapter = NoticeListAdapter(applicationContext, noticeList)

                // RecyclerView and progress bar may only be touched on the main thread.
                launch(Dispatchers.Main) {
                    //RecyclerView 설정
                    nla_notice_rv.layoutManager = LinearLayoutManager(applicationContext)
                    nla_notice_rv.adapter = notcieAdapter
                    nla_progressBar.visibility = View.GONE
                }
            } else launch(Dispatchers.Main) {
                // A null reply only hides the progress bar and tells the user.
                Toast.makeText(applicationContext, "Check Valvotra Connection", Toast.LENGTH_LONG).show()
                nla_progressBar.visibility = View.GONE
            }
        }
    }
}
