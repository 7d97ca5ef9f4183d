/*
 * Shows the signed-in user's cleaning records as a seven-day bar chart, a per-day list and summary
 * figures. getData posts a request on an IO coroutine and parses the JSON array into parallel
 * RecordDataObject and ChartDataObject lists. It then switches to the main thread to show the last
 * record's time, build the chart and fill the list. chartDataObjects is the shared state that
 * setChart, setRecyclerView and generateLineData all read after getData fills it. generateBarData
 * sets lineXAxis and lastDayOfMonth, which the x-axis label formatter reads later when the chart
 * draws.
 */
package com.valvotra.fragment

import android.graphics.Color
import android.graphics.DashPathEffect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amazonaws.mobile.client.AWSMobileClient
import com.valvotra.CleanRecordObject
import com.valvotra.R
import com.valvotra.RoundedBarChart
import com.valvotra.adapters.CleanRecordAdapter
import com.valvotra.etc.ChartDataObject
import com.valvotra.etc.RecordDataObject
import com.valvotra.http.RequestHandler
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONArray
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * Bundle keys that newInstance writes and onCreate reads back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [RecordFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class RecordFragment : Fragment(), OnChartValueSelectedListener {
    /**
     * Copied from the fragment arguments in onCreate; both stay null when no arguments were set.
     */
    private var param1: String? = null
    private var param2: String? = null

    private lateinit var recordChart: BarChart
    private lateinit var clean_record_rv: RecyclerView

    private lateinit var rf_tct_value_tv: TextView
    private lateinit var rf_noc_value_tv: TextView
    private lateinit var rf_cur_date: TextView
    private lateinit var rf_last_time: TextView
    private lateinit var rf_last_ago: TextView
    private lateinit var rf_progressBar: ProgressBar

    private lateinit var cleanRecordAdapter: CleanRecordAdapter

    /**
     * Keyed by day of month, holding the summed bar value for each of the seven chart days;
     * generateBarData rebuilds it on each call.
     */
    private lateinit var cleanDateMap: HashMap<Int, Float>
    /**
     * Last day of the month in which the seven-day window starts, used to wrap day numbers past
     * month end.
     */
    private var lastDayOfMonth: Int = 0
    /**
     * Day of month of the window's first day; bar x = i stands for day lineXAxis + i, wrapped past
     * lastDayOfMonth.
     */
    private var lineXAxis: Int = 0
    private var record_lineChart: LineChart? = null
    private var roundedBarChart: RoundedBarChart? = null

    /**
     * Filled by getData in response order, one entry per record, and read by the chart and list
     * builders.
     */
    internal var chartDataObjects: ArrayList<ChartDataObject>? = null
    internal var recordDataObjects: ArrayList<RecordDataObject>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Every lateinit view must be bound here before updateUI and getData run, since both touch
        // these views.
        val v = inflater.inflate(R.layout.fragment_record, container, false)
        recordChart = v.findViewById<BarChart>(R.id.recordChart)
        clean_record_rv = v.findViewById<RecyclerView>(R.id.clean_record_rv)
        rf_tct_value_tv = v.findViewById(R.id.rf_tct_value_tv)
        rf_noc_value_tv = v.findViewById(R.id.rf_noc_value_tv)
        rf_cur_date = v.findViewById(R.id.rf_cur_date)
        rf_last_time = v.findViewById(R.id.rf_last_time)
        rf_last_ago = v.findViewById(R.id.rf_last_ago)
        rf_progressBar = v.findViewById(R.id.rf_progressBar)

        // updateUI shows the date and progress bar at once; getData hides the bar only when its
        // request finishes.
        updateUI()
        getData()
        return v
    }

    /**
     * Clears the list, shows the progress bar again and reloads everything from the server.
     */
    fun refresh() {
        clearUI()
        updateUI()
        getData()
    }

    private fun clearUI() {
        // cleanRecordAdapter is lateinit and only assigned in setRecyclerView, so a successful
        // load must have finished before refresh is called.
        cleanRecordAdapter.clear()
    }

    /**
     * Writes today's date in a layout chosen by the configuration's language and shows the
     * progress bar until data arrives.
     */
    private fun updateUI() {
        var today = Calendar.getInstance()
        var usersLocale = resources.configuration.locale

        // Only the language code is compared, so any Korean locale takes the first branch whatever
        // its country.
        if(usersLocale.getLanguage() == "ko"){
            //for korean
            var sdf = SimpleDateFormat("MMM dd일 EEE요일")
            rf_cur_date.text = sdf.format(today.getTime())
        }else{
            //for other languages
            var sdf = SimpleDateFormat("EEEE, MMM d")
            rf_cur_date.text = sdf.format(today.getTime())
        }
        rf_progressBar.visibility = View.VISIBLE
    }

    /**
     * Shows when the given record happened and how long ago, in days plus leftover hours and
     * minutes.
     */
    internal fun updateLastUI(lastData: Calendar) {
        var today = Calendar.getInstance()
        // The difference is in milliseconds and is negative if the record lies in the future.
        val diff: Long = today.getTimeInMillis() - lastData.getTimeInMillis() //result in millis

        var usersLocale = resources.configuration.locale

        if(usersLocale.getLanguage() == "ko"){
            //for korean
            var sdf1 = SimpleDateFormat("MMMd일(EEE), ah:mm")
            var sdf2 = SimpleDateFormat("dd일 HH시간 mm분")

            rf_last_time.text = sdf1.format(lastData.getTime())
            // Hours and minutes are remainders after whole days and whole hours; e.g. 90,061,000
            // ms gives 1 day, 25 − 24 = 1 hour and 1501 − 1500 = 1 minute.
            rf_last_ago.text = String.format(
                "%d일 %d시간 %d분 전",
                TimeUnit.MILLISECONDS.toDays(diff),
                TimeUnit.MILLISECONDS.toHours(diff) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(diff)),
                TimeUnit.MILLISECONDS.toMinutes(diff) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diff))
            )
        }else{
            //for other languages
            var sdf1 = SimpleDateFormat("EEE, MMM d, h:mm a")
            var sdf2 = SimpleDateFormat("ddd HHh mmm")

            rf_last_time.text = sdf1.format(lastData.getTime())
            rf_last_ago.text = String.format(
                "%dd %dh %dm ago",
                TimeUnit.MILLISECONDS.toDays(diff),
                TimeUnit.MILLISECONDS.toHours(diff) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(diff)),
                TimeUnit.MILLISECONDS.toMinutes(diff) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diff))
            )
        }
    }

    /**
     * Writes the two summary figures as plain numbers; setRecyclerView passes daily averages and
     * selectChart passes one day's values.
     */
    private fun updateSumUI(ct: Long, noc: Long) {
        rf_tct_value_tv.text = ct.toString()
        rf_noc_value_tv.text = noc.toString()
    }

    /**
     * Maps Calendar.DAY_OF_WEEK numbers, 1 being Sunday, to localized day-name strings; other
     * values fall to the else branch.
     */
    private fun getChangedDOW(day: Int): String {
        var strDay = ""
        when (day){
            1 -> strDay= getString(R.string.sunday)
            2 -> strDay= getString(R.string.monday)
            3 -> strDay= getString(R.string.tuesday)
            4 -> strDay= getString(R.string.wednesday)
            5 -> strDay= getString(R.string.thursday)
            6 -> strDay= getString(R.string.friday)
            else -> strDay = getString(R.string.friday)
        }

        return strDay
    }

    /**
     * Maps a zero-based Calendar.MONTH value, 0 being January, to a localized month string; other
     * values fall to the else branch.
     */
    private fun getChangeMonth(month: Int): String {
        var strMonth = ""
        when (month){
            0 -> strMonth= getString(R.string.mon_jan)
            1 -> strMonth= getString(R.string.mon_feb)
            2 -> strMonth= getString(R.string.mon_mar)
            3 -> strMonth= getString(R.string.mon_apr)
            4 -> strMonth= getString(R.string.mon_may)
            5 -> strMonth= getString(R.string.mon_jun)
            6 -> strMonth= getString(R.string.mon_jul)
            7 -> strMonth= getString(R.string.mon_agu)
            8 -> strMonth= getString(R.string.mon_sep)
            9 -> strMonth= getString(R.string.mon_oct)
            10 -> strMonth= getString(R.string.mon_nov)
            11 -> strMonth= getString(R.string.mon_dec)
            else -> strMonth = getString(R.string.mon_dec)
        }

        return strMonth
    }

    /**
     * Builds a JSON body from a map, posts it, and parses the reply; all parsing happens off the
     * main thread and only view updates go back to it.
     */
    private fun getData() {
        // A new scope not tied to the fragment, so the work keeps running after the view is gone;
        // the context checks below guard the UI steps.
        CoroutineScope(Dispatchers.IO).launch {
            val gson : Gson = Gson()
            val HTTP_URI_RESOURCE: String =
                "https://api.example/v1/valvotra-resource"
            val httpHelper: RequestHandler = RequestHandler

            val map = HashMap<String, Any>()
            val user = AWSMobileClient.getInstance()
            // The email attribute is sent as USER_ID. Without it no request is sent.
            val userId = runCatching { user.userAttributes.get("email") }.getOrNull() ?: return@launch

            map["type_action"] = "APP_2"
            map["FROM"] = "APP"
            map["USER_ID"] = userId
            // Caps the number of records requested in one reply.
            map["LIMIT"] = 200

            // Converts Map to JSON
            val jsonStr : String = gson.toJson(map)

            // Send post body to post API and get a response
            val deferredOne: Deferred<String?> = async {httpHelper.sendPost(HTTP_URI_RESOURCE, jsonStr)}
            // Suspends the IO coroutine until the POST returns its body, or null.
            var requestRst:String? = deferredOne.await()

            // On null or "502" the progress bar goes and the user is told.
            if(requestRst != null && requestRst != "502") {
                // The reply is taken to be a JSON array of record objects; anything else makes the
                // JSONArray constructor throw.
                val jarray  = JSONArray(requestRst)

                recordDataObjects = ArrayList<RecordDataObject>()
                chartDataObjects = ArrayList<ChartDataObject>()
                // Set from the first array element, which the code treats as the latest record.
                var latestUI: Calendar? = null

                for (i in 0 until jarray.length()) {
                    val jObject = jarray.getJSONObject(i)
                    var rdObject = RecordDataObject()

                    // Each record must carry UPDATE_TIME; it is force-unwrapped below to build the
                    // calendar.
                    rdObject.UPDATE_TIME = jObject.get("UPDATE_TIME") as Number?
                    if(jObject.has("C_CLEAN_ON_TIME")) {
                        rdObject.C_CLEAN_ON_TIME = jObject.get("C_CLEAN_ON_TIME") as Number
                    }
                    if(jObject.has("C_CLEAN_OFF_TIME")) {
                        rdObject.C_CLEAN_OFF_TIME = jObject.get("C_CLEAN_OFF_TIME") as Number
                    }
                    if(jObject.has("C_UV_ON_TIME")) {
                        // A Boolean in a UV field is no time and is left null, so the pair counts
                        // as incomplete.
                        if(jObject.get("C_UV_ON_TIME") is Boolean){
                            rdObject.C_UV_ON_TIME = null
                        }else{
                            rdObject.C_UV_ON_TIME = jObject.get("C_UV_ON_TIME") as Number?
                        }
                    }
                    if(jObject.has("C_UV_OFF_TIME")) {
                        if(jObject.get("C_UV_OFF_TIME") is Boolean){
                            rdObject.C_UV_OFF_TIME = null
                        }else{
                            rdObject.C_UV_OFF_TIME = jObject.get("C_UV_OFF_TIME") as Number?
                        }
                    }

                    rdObject.VALVOTRA_UDID_S = jObject.get("VALVOTRA_UDID_S") as String?
                    rdObject.VALVOTRA_UDID_C = jObject.get("VALVOTRA_UDID_C") as String?
                    rdObject.USER_ID = jObject.get("USER_ID") as String?

                    var cobject = ChartDataObject()
                    var cal = Calendar.getInstance()
                    // UPDATE_TIME is in seconds, so it is scaled by 1000 to milliseconds; e.g.
                    // 1,700,000,000 becomes 1,700,000,000,000.
                    var tmpUpdate : Long = rdObject.UPDATE_TIME!!.toLong()
                    cal.timeInMillis = tmpUpdate*1000

                    cobject.setCalendar(cal)
                    cobject.setYear(cal.get(Calendar.YEAR))
                    // Calendar.MONTH is zero-based, so the stored month is 1 to 12 and matches the
                    // "month/day" list labels.
                    cobject.setMonth(cal.get(Calendar.MONTH)+1)
                    cobject.setDay(cal.get(Calendar.DAY_OF_MONTH))

                    // The clean on/off pair is preferred. Without it the UV pair is used; with
                    // neither complete, the cleaning time stays 0.
                    if(rdObject.C_CLEAN_ON_TIME != null && rdObject.C_CLEAN_OFF_TIME != null) {
                        cobject.setCleaningTime(rdObject.C_CLEAN_OFF_TIME!!.toLong() - rdObject.C_CLEAN_ON_TIME!!.toLong())
                    }else if(rdObject.C_UV_ON_TIME != null && rdObject.C_UV_OFF_TIME != null){
                        cobject.setCleaningTime(rdObject.C_UV_OFF_TIME!!.toLong() - rdObject.C_UV_ON_TIME!!.toLong())
                    }

                    recordDataObjects!!.add(rdObject)
                    chartDataObjects!!.add(cobject)

                    //Calculate Time diff for latest
                    if(i == 0){
                        latestUI = cal
                    }

                }

                // View work must happen on the main thread, so it is launched there as a child of
                // the IO coroutine.
                launch(Dispatchers.Main) {
                    // A null context means the fragment is detached, and then nothing is touched.
                    if(context != null) {
                        latestUI?.let { updateLastUI(it) }

                        setChart()
                        setRecyclerView()
                        rf_progressBar.visibility = View.GONE
                    }
                }
            } else launch(Dispatchers.Main) {
                // Same detach guard for the failure path, which hides the progress bar and shows a
                // toast instead of data.
                if(context != null) {
                    Toast.makeText(context, "Check Valvotra Connection", Toast.LENGTH_LONG).show()
                    rf_progressBar.visibility = View.GONE
                }
            }
        }
    }


    /**
     * Groups chartDataObjects into one row per calendar day, then shows per-day averages over
     * those rows; it runs on the main thread after getData.
     */
    internal fun setRecyclerView(){
        var recordObjectRV = ArrayList<CleanRecordObject>()
        // Requires an attached fragment because of context!!; getData only calls it after checking
        // context.
        cleanRecordAdapter = CleanRecordAdapter(context!!, recordObjectRV){
                recrd: CleanRecordObject, i: Int ->
        }

        // Index of the row currently being summed; it moves to the new row whenever the day
        // changes.
        var counter = 0

        var tmpCleaningTime = 0
        var tmpCleaningCount = 0

        for(i in 0 until chartDataObjects!!.size) {
            var recordRV = chartDataObjects!!.get(i)

            var year = recordRV.getYear()
            var month = recordRV.getMonth()
            var day = recordRV.getDay()

            //Insert Data for RecyclerView
            if(i > 0) {
                var recordRVTmp = chartDataObjects!!.get(i-1)
                var year_tmp = recordRVTmp.getYear()
                var month_tmp = recordRVTmp.getMonth()
                var day_tmp = recordRVTmp.getDay()

                // Only neighbouring records are compared, so a day merges into one row only if its
                // records come back next to each other.
                if(year_tmp == year && month_tmp == month && day_tmp == day){
                    //add to prev value.
                    tmpCleaningTime += recordRV.getCleaningTime()!!.toInt()
                    tmpCleaningCount += 1

                    // Overwrites the current row with running totals rather than adding a row;
                    // e.g. records of 120 and 300 on one day give cleanTime 420 and cleanCount 2.
                    recordObjectRV.get(counter).cleanCount = tmpCleaningCount
                    recordObjectRV.get(counter).cleanTime = tmpCleaningTime
                }else{
                    // A new day starts a fresh row whose totals begin with this record alone.
                    counter += 1
                    tmpCleaningTime = recordRV.getCleaningTime()!!.toInt()
                    tmpCleaningCount = 1

                    recordObjectRV.add(
                        CleanRecordObject(
                            "${chartDataObjects!!.get(i).getMonth()}" + "/${chartDataObjects!!.get(i).getDay()}",
                            tmpCleaningTime,
                            tmpCleaningCount
                        )
                    )
                }
            }else {
                // The first record always opens the first row, labelled month/day.
                tmpCleaningTime = recordRV.getCleaningTime()!!.toInt()
                tmpCleaningCount = 1

                recordObjectRV.add(
                    CleanRecordObject(
                        "$month" + "/$day",
                        tmpCleaningTime,
                        tmpCleaningCount
                    )
                )
            }
        }

        //Init Sum Date
        var tmpMonthSumTime = 0L
        var tmpMonthSumCount = 0L


        // Totals over all rows, summed as Long before averaging.
        for(crObject in recordObjectRV){
            tmpMonthSumTime += crObject.cleanTime.toLong()
            tmpMonthSumCount += crObject.cleanCount.toLong()
        }

        var avgTime = 0L
        var avgCount = 0L

        // Integer averages per day row, time also divided by 60; e.g. rows of 600 and 1200 give
        // 1800 / 2 / 60 = 15, and counts 3 and 2 give 5 / 2 = 2. A zero total skips the division,
        // so an empty list never divides by zero.
        avgTime = if(tmpMonthSumTime != 0L) tmpMonthSumTime/recordObjectRV.size/60 else tmpMonthSumTime
        avgCount = if(tmpMonthSumCount != 0L) tmpMonthSumCount/recordObjectRV.size else tmpMonthSumCount
        updateSumUI(avgTime, avgCount)

        //set Layout manager
        clean_record_rv.adapter = cleanRecordAdapter
        clean_record_rv.layoutManager = LinearLayoutManager(context)
    }


    /**
     * Scrolls the chart so x = position − 4.5 is the left edge, highlights the bar at position in
     * data set 0, and shows that row's values.
     */
    private fun selectChart(recrd: CleanRecordObject, position: Int) {
        recordChart.moveViewToX(position.toFloat() - 4.5F)
        recordChart.highlightValue(position.toFloat(), 0)
        recordChart.invalidate() //refresh
        // Integer division by 60, as in the averages, so 150 shows as 2.
        rf_tct_value_tv.text = (recrd.cleanTime/60).toString()
        rf_noc_value_tv.text = (recrd.cleanCount).toString()
    }

    override fun onValueSelected(e: Entry?, h: Highlight?) {
    }

    override fun onNothingSelected() {

    }

    /**
     * Styles the bar chart, then attaches data from generateBarData; it needs chartDataObjects
     * filled first.
     */
    internal fun setChart() {
        recordChart.getDescription().setEnabled(false)
        recordChart.setBackgroundColor(Color.WHITE)
        recordChart.setDrawGridBackground(false)
        recordChart.setDrawBarShadow(false)
        recordChart.setHighlightFullBarEnabled(false)

        //Legend
        val l = recordChart.getLegend()
        l.setEnabled(false)

        //Chart Click Event
        recordChart.setOnChartValueSelectedListener(this)
        // Scaling and pinch zoom are off, so the chart only scrolls within the visible x range set
        // below.
        recordChart.setScaleEnabled(false)
        recordChart.setPinchZoom(false)
        recordChart.setExtraBottomOffset(10f)

        // Right Y Axis 기본 값 설정
        val rightAxis = recordChart.getAxisRight()
        rightAxis.setEnabled(false)
        rightAxis.setGranularityEnabled(false)     // 데이터의 값에 맞게 추가적인 값이 표시되게
        rightAxis.setDrawGridLines(false)           // 차트 안에 Y축을 따라 그려지는 선 비활성화
        rightAxis.setDrawZeroLine(false)
        rightAxis.setDrawLabels(false)
        rightAxis.setGranularityEnabled(false)
        // Both y axes use a fixed 0 to 15 range, and the bars are plotted against the right axis.
        rightAxis.axisMinimum = 0F
        rightAxis.axisMaximum = 15F

        // Left Y Axis 기본 값 설정
        val leftAxis = recordChart.getAxisLeft()
        // Left-axis labels and axis line are hidden, leaving only its dashed grid lines to show
        // the scale.
        leftAxis.setLabelCount(3, false)
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        leftAxis.setGranularityEnabled(false)
        leftAxis.setDrawLabels(false)
        leftAxis.setDrawAxisLine(false)         // 왼쪽 Y축 선 삭제
        leftAxis.gridLineWidth = 0.5F
        leftAxis.gridColor = Color.parseColor("#AAAAAA")
        leftAxis.axisMinimum = 0F
        leftAxis.axisMaximum = 15F
        leftAxis.setGridDashedLine(DashPathEffect(floatArrayOf(10F, 5F), 0F))

        // XAxis 기본 값 설정
        val xAxis = recordChart.getXAxis()
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(false)
        xAxis.setDrawLabels(true)
        xAxis.textColor = Color.parseColor("#7B6DD9")
        xAxis.textSize = 16F
        xAxis.valueFormatter = object : ValueFormatter() {
            // Turns bar index i into a day-of-month label using lineXAxis and lastDayOfMonth; e.g.
            // with lineXAxis 28 and last day 31, x = 4 gives 32 − 31 = 1.
            override fun getFormattedValue(value: Float): String {
                val mCenteredEntries = xAxis.mCenteredEntries
                val strValue = value.toInt()

                // Index 6 is the current day, so it is labelled with the fixed word instead of a
                // number.
                if(strValue == 6){
                    return "Today"
                }else {
                    return if ((lineXAxis + strValue) <= lastDayOfMonth) {
                        "${lineXAxis + strValue}"
                    } else {
                        "${lineXAxis + strValue - lastDayOfMonth}"
                    }
                }
            }
        }

        // generateBarData sets lineXAxis and lastDayOfMonth here, before the formatter above is
        // first used when the chart draws.
        recordChart.setData(generateBarData())
        // Shows at most a 6-unit x span at once out of the bars at x = 0 to 6.
        recordChart.setVisibleXRangeMaximum(6f)
        val data = recordChart.getBarData()
        data.setBarWidth(0.6f)
        recordChart.animateX(300)
        recordChart.animateY(500)
        recordChart.invalidate()
    }

    /**
     * Builds a smoothed line with one point per run of same-day records, its y being that run's
     * summed cleaning time, not divided by 60.
     */
    private fun generateLineData(): LineData {
        val d = LineData()

        val entries = ArrayList<Entry>()

        var prevLine_yVal = 0f
        var newLine_xVal = 0f

        for(i in 0 until chartDataObjects!!.size) {
            var recordRV = chartDataObjects!!.get(i)

            var year = recordRV.getYear()
            var month = recordRV.getMonth()
            var day = recordRV.getDay()

            if (i > 0) {
                var recordRVTmp = chartDataObjects!!.get(i - 1)
                var year_tmp = recordRVTmp.getYear()
                var month_tmp = recordRVTmp.getMonth()
                var day_tmp = recordRVTmp.getDay()

                if (year_tmp == year && month_tmp == month && day_tmp == day) {
                    //add to prev value.
                    prevLine_yVal += recordRV.getCleaningTime()!!.toFloat()

                    // newLine_xVal is also the index of the last entry, so the same-day total
                    // replaces that point's y instead of adding a point.
                    entries.get(newLine_xVal.toInt()).setY(prevLine_yVal)
                } else {
                    // A new day moves x one step and starts a new running total.
                    newLine_xVal += 1f
                    prevLine_yVal = recordRV.getCleaningTime()!!.toFloat()

                    entries.add(Entry(newLine_xVal, prevLine_yVal))
                }
            } else {
                prevLine_yVal = recordRV.getCleaningTime()!!.toFloat()

                entries.add(Entry(newLine_xVal, prevLine_yVal))
            }
        }

        val set = LineDataSet(entries, "line")
        set.setAxisDependency(YAxis.AxisDependency.LEFT)
        set.setColor(Color.rgb(78, 200, 255))
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER)
        set.setLineWidth(3f)
        set.setDrawCircles(false)
        set.setDrawValues(false)
        set.setDrawHorizontalHighlightIndicator(false)
        set.setDrawVerticalHighlightIndicator(true)
        set.setHighlightLineWidth(40F)

        set.setHighLightColor(Color.argb(60, 238, 238, 238))
        d.addDataSet(set)

        return d
    }



    /**
     * Returns the last day, as a two-digit string, of the month six days before now.
     */
    private fun getLastDayOfMonth(): String {

        // The last day of the month in which the chart's seven days begin.
        var date = Date(System.currentTimeMillis() - 86400000L * 6)
        val cal = Calendar.getInstance()
        cal.setTime(date);
        // Moving a month ahead, setting day 1 and stepping back one day lands on the month's end;
        // e.g. March 28 → April 28 → April 1 → March 31, giving "31".
        cal.add(Calendar.MONTH, 1);
        cal.set(Calendar.DATE, 1);

        cal.add(Calendar.DATE, -1);

        val lastDayOfMonth = cal.getTime();

        val sdf = SimpleDateFormat("dd");
        return sdf.format(lastDayOfMonth)
    }

    /**
     * Sums cleaning time per day for today and the six days before it, one bar per day at x = 0 to
     * 6.
     */
    private fun generateBarData(): BarData {
        val entries = ArrayList<BarEntry>()

        //Time Range Setup
        var today = Calendar.getInstance()
        today.time = Date()

        var sixDaysAgo = Calendar.getInstance()
        // 86,400,000 ms is one day, so this is exactly six days earlier at the current time of
        // day.
        sixDaysAgo.timeInMillis = today.timeInMillis - 86400000 * 6
        // The window starts at the beginning of that day, so the whole oldest day counts.
        sixDaysAgo.set(Calendar.HOUR_OF_DAY, 0); sixDaysAgo.set(Calendar.MINUTE, 0); sixDaysAgo.set(Calendar.SECOND, 0)

        //Init X-Axis
        lineXAxis = sixDaysAgo.get(Calendar.DAY_OF_MONTH)
        // Starts with a key for each day of the window, so records on other day numbers are
        // ignored below.
        cleanDateMap = HashMap<Int, Float>()

        var cleanDateClusterMap = HashMap<Int, HashMap<Int, Float>>()

        // Needed to wrap window days past month end; e.g. a window from day 28 of a 31-day month
        // uses keys 28, 29, 30, 31, 1, 2, 3.
        lastDayOfMonth = getLastDayOfMonth().toInt()

        //Init X-Axis.
        for(i in 0 until 7) {
            // Init 1 Month Data X-Axis
            if ((lineXAxis + i) <= lastDayOfMonth) {
                val tmpDay = lineXAxis + i
                // Each day starts at 0.01 instead of 0, and record values are added on top of it.
                cleanDateMap.put(tmpDay, 0.01F)
            } else {
                val tmpDay = (lineXAxis + i) - lastDayOfMonth
                cleanDateMap.put(tmpDay, 0.01F)
            }

            cleanDateClusterMap[i] = cleanDateMap
        }

        //Clustering
        for(i in 0 until chartDataObjects!!.size) {
            var recordRV = chartDataObjects!!.get(i)

            var ca = recordRV.getCalendar()
            var year = recordRV.getYear()
            var month = recordRV.getMonth()
            var day = recordRV.getDay()

            // Only records from the start of the sixth day before today up to now count. The
            // day-of-month alone decides the bar, so the time check keeps records from the same
            // date in another month out.
            if(ca!!.timeInMillis <= today.timeInMillis && ca.timeInMillis >= sixDaysAgo.timeInMillis){
                // Each record's cleaning time is divided by 60 before being added to its day.
                var cleaningTime : Float = recordRV.getCleaningTime()!!.toFloat()/60

                if(day != null) {
                    // Only day numbers already in the map get a value added.
                    if (cleanDateMap[day] != null) {
                        var addTime = cleanDateMap[day]!!.toFloat() + cleaningTime
                        cleanDateMap[day] = addTime
                    }
                }
            }
        }

        //Add to X-Axis
        for(i in 0 until 7) {
            // Init 1 Month Data X-Axis
            if ((lineXAxis + i) <= lastDayOfMonth) {
                // Reads each day in window order with the same wrap rule as the keys, so bar i
                // matches label i.
                var yVal = cleanDateMap[lineXAxis + i]!!
                // Any total below 1 is shown as 0.01; e.g. 0.51 becomes 0.01, while 2.51 stays and
                // is labelled 2.
                if (yVal < 1f) yVal = 0.01F

                cleanDateClusterMap[i] = cleanDateMap

                entries.add(BarEntry(i.toFloat(), yVal))
            } else {
                var yVal = cleanDateMap[(lineXAxis + i)-lastDayOfMonth]!!
                if (yVal < 1f) yVal = 0.01F

                entries.add(BarEntry(i.toFloat(), yVal))
            }
        }

        for(i in entries){
        }


        // Bound to the right axis, whose fixed range was set in setChart.
        val set = BarDataSet(entries, "bar")
        set.setAxisDependency(YAxis.AxisDependency.RIGHT)

        val colors = ArrayList<Int>()

        // Drawable color Array
        val c1_1 = Color.parseColor("#C5BEEE")
        val c2_1 = Color.parseColor("#B6AEEA")
        val c3_1 = Color.parseColor("#A79EE6")
        val c4_1 = Color.parseColor("#998DE2")
        val c5_1 = Color.parseColor("#8A7DD2")
        val c6_1 = Color.parseColor("#7B6DD9")
        val c7_1 = Color.parseColor("#6C5BD5")

        // One colour per bar index 0 to 6, used for both the bars and their value labels.
        colors.add(0, c1_1)
        colors.add(1, c2_1)
        colors.add(2, c3_1)
        colors.add(3, c4_1)
        colors.add(4, c5_1)
        colors.add(5, c6_1)
        colors.add(6, c7_1)

        set.setColors(colors)
        set.setDrawValues(true)
        set.setValueTextSize(16F)
        set.setValueTextColors(colors)
        // Bar labels are truncated to whole numbers, so a bar of 0.01 reads 0.
        set.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return value.toInt().toString()
            }
        })

        // The bars cannot be highlighted.
        set.setHighlightEnabled(false)

        return BarData(set)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment RecordFragment.
         */
        @JvmStatic
        fun newInstance(param1: String?, param2: String?) =
            RecordFragment().apply {
                // Set before the fragment is attached, so onCreate can read both values back from
                // arguments.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
