/*
 * Shows a map of presence zones and lets the user submit an in or out presence once their reported
 * position falls inside a zone's radius. onCreate reads the zone data, starting clock value and
 * type from the launching intent, wires four presenters and registers two receivers, and
 * onMapReady draws one circle per zone. Each INTENT_LOCATION broadcast reloads the coordinates
 * from sessionManager, can check for mock-location apps against a whitelist fetched from the
 * server, and then runs processUserLocation, which recolors the circles, sets pointid and enables
 * the button. The button posts the coordinates with pointid, and presenter callbacks show result
 * dialogs or refresh or clear the session token.
 */
package com.valrito.lite.presensi

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Html
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.presensi.model.DataPreparePresence
import com.valrito.lite.presensi.model.ResponseMockApp
import com.valrito.lite.presensi.presenter.GetMockAppPresenter
import com.valrito.lite.presensi.presenter.PostMockAppPresenter
import com.valrito.lite.presensi.presenter.PostPresencePresenter
import com.valrito.lite.presensi.view.GetMockAppView
import com.valrito.lite.presensi.view.PostMockAppView
import com.valrito.lite.presensi.view.PostPresenceView
import com.valrito.lite.utils.DateFormatUtil
import com.valrito.lite.utils.FileUtil
import com.valrito.lite.utils.Haversine
import com.valrito.lite.utils.LocationCheckUtil
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import kotlinx.android.synthetic.main.activity_presensi_map.*

import okhttp3.RequestBody

class PresensiMapActivity : BaseActivity(), OnMapReadyCallback,
    PostPresenceView, UpdateTokenView, GetMockAppView, PostMockAppView {
    private var postPresencePresenter: PostPresencePresenter? = null
    private var updateTokenPresenter: UpdateTokenPresenter? = null
    private var dataPreparePresence: DataPreparePresence? = null
    /**
     * Current user position; only its latitude and longitude are used, and myLocReceiver
     * overwrites them from sessionManager on every broadcast.
     */
    private var myLocation = Location("")
    private var mMap: GoogleMap? = null
    private var userMarker: Marker? = null
    private lateinit var loading: Dialog
    /**
     * Id of the zone the user was last found inside; set only by processUserLocation and read with
     * !! by the presence button.
     */
    private var pointid: Int? = null
    /**
     * Circles in the same order as presenceZone, so index i of both refers to one zone; stays null
     * until onMapReady runs with zone data.
     */
    private var mapCircle: Array<Circle?>? = null
    /**
     * Set in onDestroy to end the clock loop started by loadData.
     */
    private var stop = false
    /**
     * Clock value shown on screen, seeded from the "time" extra and advanced by 1000 each second.
     */
    private var milliseconds: Long = 0
    /**
     * Remembers across onPause and onResume whether location updates were running, so onResume
     * restarts them only in that case.
     */
    private var isLocUpdatePaused = false
    private lateinit var customDialog: Dialog

    private var getMockAppPresenter: GetMockAppPresenter? = null
    private var postMockAppPresenter: PostMockAppPresenter? = null

    /**
     * When true, every location broadcast is checked for mock-location apps before any zone check.
     */
    var checkMock = false
    /**
     * Package names the server marks as allowed; passed to the mock check so those apps are not
     * reported.
     */
    var whitelist: MutableList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_presensi_map)
        createLocationRequest()
        // Registered before the permission check, and unregistered in onDestroy.
        registerReceiver(myReceiverLocation, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))

        if (!localClassName.contains("SplashActivity")) {
            // With permissions granted the inherited location work starts right away; otherwise a
            // permission request is made and none of the three calls run here.
            if (isGrandPermission(permissionList))
            {
                getPhoneInformation()
                getLastLocation()
                startBackgroundTask()
            }
            else
                ActivityCompat.requestPermissions(this, permissionList, permCodeList)
        }


        loading = getProgLoading(resources.getString(R.string.process), this)
        customDialog = Dialog(this)

        val window = window
        // Keeps the screen on while this activity is shown, so the clock and location stay
        // visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setBackgroundColor(resources.getColor(R.color.transparant))
        val upArrow = toolbar.navigationIcon
        upArrow!!.setColorFilter(resources.getColor(R.color.colorMonocrome100), PorterDuff.Mode.SRC_ATOP)
        tvToolbarTitle.text = getString(R.string.presence)
        tvToolbarTitle.setTextColor(resources.getColor(R.color.colorMonocrome100))
        toolbar.setBackgroundColor(Color.TRANSPARENT)

        val intentType = intent.getStringExtra("type")
        // Only "in" and "out" change the button label; any other value or a missing extra leaves
        // the layout's text.
        when (intentType) {
            "in" -> {
                btPresence.text = resources.getString(R.string.presence_in)
            }
            "out" -> {
                btPresence.text = resources.getString(R.string.presence_out)
            }
        }

        // Defaults to true, so mock checking is on unless the caller passes false.
        checkMock = intent.getBooleanExtra("checkMock", true)

        // All four presenters use the same inherited apiService and schedulers, which must already
        // be non-null here.
        postPresencePresenter = PostPresencePresenter(apiService!!, subscribeOn!!, observeOn!!)
        postPresencePresenter!!.attachView(this)

        updateTokenPresenter = UpdateTokenPresenter(apiService!!, subscribeOn!!, observeOn!!)
        updateTokenPresenter!!.attachView(this)

        getMockAppPresenter = GetMockAppPresenter(apiService!!, subscribeOn!!, observeOn!!)
        getMockAppPresenter!!.attachView(this)

        postMockAppPresenter = PostMockAppPresenter(apiService!!, subscribeOn!!, observeOn!!)
        postMockAppPresenter!!.attachView(this)

        // Without this extra the clock, circles and zone checks are all skipped, since loadData,
        // onMapReady and myLocReceiver each test it.
        dataPreparePresence = intent.getSerializableExtra("dataPresence") as DataPreparePresence?
        dataPreparePresence?.let { loadData() }

        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        // The button is enabled only after processUserLocation finds a zone, which is also where
        // pointid gets its value.
        btPresence.setSafeOnClickListener {
            val params = HashMap<String, Any>()
            params["latitude"] = myLocation.latitude
            params["longitude"] = myLocation.longitude
            params["preszone_id"] = pointid!!
            params["presence_type"] = intent.getStringExtra("type")!!

            postPresencePresenter!!.postPresence(sessionManager?.token!!, params)
        }

        // Registered after the presenters and the map request so a broadcast finds them set up;
        // mMap may still be null, and processUserLocation then returns early.
        registerReceiver(myLocReceiver, IntentFilter("INTENT_LOCATION"))

        // The whitelist starts empty and is filled only when this request succeeds.
        if (checkMock) {
            getMockAppPresenter!!.getMockApp(sessionManager?.token!!)
        }
    }

    /**
     * Reuses the single customDialog field; the only button closes both the dialog and the
     * activity, and back or outside taps cannot dismiss it.
     */
    private fun showDialogInfo(msg: String) {
        customDialog.setContentView(R.layout.dialog_info)
        customDialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        customDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        customDialog.setCancelable(false)
        customDialog.setCanceledOnTouchOutside(false)
        val btInfo = customDialog.findViewById<Button>(R.id.btInfo)
        val ivInfo = customDialog.findViewById<ImageView>(R.id.ivInfo)
        val tvInfo = customDialog.findViewById<TextView>(R.id.tvInfo)

        ivInfo.setImageResource(R.drawable.ic_alert_error)
        // Html.fromHtml with a mode flag needs API 24, so older devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvInfo.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvInfo.text = Html.fromHtml(msg)
        }
        btInfo.setSafeOnClickListener {
            customDialog.dismiss()
            finish()
        }
        customDialog.show()
    }

    private fun loadData() {
        tvShiftName.text = dataPreparePresence!!.shiftName
        tvTimeIn.text = dataPreparePresence!!.presenceShiftStart
        tvTimeOut.text = dataPreparePresence!!.presenceShiftEnd
        val serverTime = dataPreparePresence!!.serverTime!!
        val timeZone = dataPreparePresence!!.timezoneCode.toString()
        milliseconds = intent.getLongExtra("time", 0)

        // Background ticker: it sleeps one second, then updates the text on the UI thread. For
        // example, a start value of 3600000 shows its hour, minute and second fields, and after
        // one tick the value is 3601000.
        val thread: Thread = object : Thread() {
            override fun run() {
                try {
                    // The loop ends after its next sleep once onDestroy sets stop to true.
                    while (!stop) {
                        sleep(1000)
                        runOnUiThread {
                            milliseconds += 1000
                            val hour = DateFormatUtil.longToString(milliseconds, "HH")
                            val minute = DateFormatUtil.longToString(milliseconds, "mm")
                            val detik = DateFormatUtil.longToString(milliseconds, "ss")
                            tvTime.text = hour
                            tvMinute.text = minute
                            tvDetik.text = detik
                        }
                    }
                } catch (e: InterruptedException) {
                }
            }
        }
        thread.start()
    }

    /**
     * The loading dialog opened here is closed by the next location broadcast in myLocReceiver or
     * by a presenter's dismissLoading.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        loading.show()
        mMap = googleMap
        if (dataPreparePresence != null) {
            // One slot per zone, filled in order so mapCircle[i] matches presenceZone[i] as
            // processUserLocation requires.
            mapCircle = arrayOfNulls<Circle>(dataPreparePresence!!.presenceZone!!.size)
            for (i in dataPreparePresence!!.presenceZone!!.indices) {
                mapCircle!![i] = mMap!!.addCircle(CircleOptions().center(LatLng(dataPreparePresence!!.presenceZone!![i].preszoneLatitude!!.toDouble(), dataPreparePresence!!.presenceZone!![i].preszoneLongitude!!.toDouble()))
                        .radius(dataPreparePresence!!.presenceZone!![i].preszoneRadius!!.toDouble())
                        .strokeWidth(0f)
                        .fillColor(Color.parseColor("#4DB11309")))
            }
        }
    }

    /**
     * Only the first zone that contains the user counts: the loop stops there, sets pointid and
     * enables the button. When no zone matches, the last iteration decides, leaving the button
     * disabled. Nothing is done until onMapReady has set mMap and mapCircle, and mapCircle[i] must
     * belong to presenceZone[i].
     */
    private fun processUserLocation() {
        Log.d("KENALOG", "go here?")
        if (mMap == null || mapCircle == null) return
            // Zone values arrive as strings or numbers and are converted to Double on each pass,
            // so a missing value throws.
            for (i in dataPreparePresence!!.presenceZone!!.indices) {
                val radius = dataPreparePresence!!.presenceZone!![i].preszoneRadius!!.toDouble()
                val latitude = dataPreparePresence!!.presenceZone!![i].preszoneLatitude!!.toDouble()
                val longitude = dataPreparePresence!!.presenceZone!![i].preszoneLongitude!!.toDouble()
                // The Haversine result is multiplied by 1000 before comparing with preszoneRadius.
                // For example, a result of 0.05 becomes 50, inside a zone with radius 100 but
                // outside one with radius 40.
                val distance = Haversine.distance(
                        myLocation.latitude,
                        myLocation.longitude,
                        latitude,
                        longitude
                    ) * 1000

                if (distance < radius) {
                    mapCircle!![i]!!.fillColor = Color.parseColor("#4D005DA0")
                    pointid = dataPreparePresence!!.presenceZone!![i].preszoneId
                    btPresence.isEnabled = true
                    statusPos.visibility =  View.VISIBLE
                    statusPos.text = resources.getString(R.string.you_re_in_the_zone)
                    statusPos.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    break
                } else {
                    mapCircle!![i]!!.fillColor = Color.parseColor("#4DB11309")
                    btPresence.isEnabled = false
                    statusPos.visibility =  View.VISIBLE
                    statusPos.text = resources.getString(R.string.hurry_up_you_are_out_of_the_presence_area)
                    statusPos.setTextColor(ContextCompat.getColor(this, R.color.red))
                }
            }

        // A new marker is added on every call; myLocReceiver removes the previous one first, so
        // only one is on the map.
        userMarker = mMap!!.addMarker(MarkerOptions()
                .position(LatLng(myLocation.latitude, myLocation.longitude))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker))
                .title(getString(R.string.your_position)))

        //move camera
        mMap!!.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(
                    myLocation.latitude,
                    myLocation.longitude
                ), dataPreparePresence!!.zoomMap!!.toFloat()
            )
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Debounce: a tap within defaultInterval of the previous one is ignored and returns false,
        // so finish cannot run twice.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Stops the clock thread, detaches every presenter so late callbacks do not reach this
     * activity, and unregisters the two receivers registered in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        stop = true
        postPresencePresenter!!.detachView()
        updateTokenPresenter!!.detachView()
        getMockAppPresenter!!.detachView()
        postMockAppPresenter!!.detachView()
        unregisterReceiver(myReceiverLocation)
        unregisterReceiver(myLocReceiver)
    }

    /**
     * Handles each INTENT_LOCATION broadcast. The coordinates come from sessionManager, not from
     * the intent's extras.
     */
    private val myLocReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            loading.dismiss()
            if (sessionManager?.latitude == "") sessionManager?.latitude = "0.0"
            if (sessionManager?.longitude == "") sessionManager?.longitude = "0.0"
            myLocation.latitude = sessionManager?.latitude?.toDouble()!!
            myLocation.longitude = sessionManager?.longitude?.toDouble()!!
            // The screen is reset to the out-of-zone state first; only processUserLocation can
            // enable the button again.
            btPresence.isEnabled = false
            statusPos.visibility =  View.GONE

            if (userMarker != null) {
                userMarker!!.remove()
            }

            // All circles get one shared fill before they are checked again.
            if (mapCircle != null) {
                for (i in mapCircle!!.indices) {
                    mapCircle!![i]!!.fillColor = 0x55BA000D
                }
            }

            if (checkMock) {
                val checkMockLocation = LocationCheckUtil.checkForAllowMockLocationsApps(
                    context, whitelist
                )

                Log.d("KENALOG", "status mock nya " + checkMockLocation.isMock)
                Log.d("KENALOG", "appName mock nya " + checkMockLocation.appName)
                Log.d("KENALOG", "packageName mock nya " + checkMockLocation.packageName)

                // A detected mock app is reported to the server as multipart lists of app names
                // and package names plus a platform field. The dialog then ends the activity, and
                // the zone check is skipped so the button stays disabled.
                if (checkMockLocation.isMock) {
                    val maps = HashMap<String, RequestBody>()
                    val listAppName: MutableList<RequestBody> = ArrayList()
                    val listPackageName: MutableList<RequestBody> = ArrayList()
                    for (i in checkMockLocation.appName.indices) {
                        val appName = checkMockLocation.appName[i]
                        listAppName.add(FileUtil.createPartString(appName))
                    }
                    for (i in checkMockLocation.packageName.indices) {
                        val packageName = checkMockLocation.packageName[i]
                        listPackageName.add(FileUtil.createPartString(packageName))
                    }

                    maps["platform"] = FileUtil.createPartString("android")

                    postMockAppPresenter!!.postMock(sessionManager?.token!!, maps, listAppName, listPackageName)

                    val infoMsg = resources.getString(R.string.info_fake_gps)
                    showDialogInfo(infoMsg)
                } else {
                    if (dataPreparePresence != null) {
                        processUserLocation()
                    }
                }
            } else {
                if (dataPreparePresence != null) {
                    processUserLocation()
                }
            }
        }
    }

    override fun onSuccessPostPresence(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass) {
        Log.d("KENALOG", "success post presence " + responWithoutSpecificDataClass)
        val msgList = responWithoutSpecificDataClass.messages
        var msgJoin = ""
        // One message is used as is; more are joined as HTML bullet lines.
        if (msgList!!.size == 1) {
            msgJoin = msgList[0]!!
        } else {
            for (msg: Any? in msgList) {
                msgJoin += "&#8226; " + msg.toString() + "<br/>"
            }
        }
        val intent = Intent(this, RiwayatPresensiActivity::class.java)
        // CLEAR_TOP with NEW_TASK opens the history screen and clears the activities above it when
        // it is already in the stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        // Any type other than "in", including a missing extra, gets the out messages.
        val message = if (getIntent().getStringExtra("type") == "in") {
            getString(R.string.success_presensi)
        } else {
            getString(R.string.success_pulang)
        }

        val messageDesc = if (getIntent().getStringExtra("type") == "in") {
            getString(R.string.msg_absen_in)
        } else {
            getString(R.string.msg_out_absen)
        }

        showInfoNew(message, messageDesc, true, false, true, intent)
    }

    override fun onErrorPostPresence(msg: String) {
        Log.d("KENALOG", "error post presence " + msg)
        var msgNew = msg
        // This server message is recognized in either language, ignoring case, and replaced by a
        // localized string; any other message is shown as received.
        if (msg.equals("Bukan waktunya untuk presensi", ignoreCase = true)
            || msg.equals("Not the time to be presence", ignoreCase = true)) {
            msgNew = getString(R.string.msg_not_time)
        }

        val message = getString(R.string.gagal_presensi)
        showInfoNew(message, msgNew, true, false, true, null)
    }

    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true,null)
        val dataUpdateToken = responseUpdateToken.dataUpdateToken
        // The new token is stored with the "Bearer " prefix, the same form the presenters receive
        // from sessionManager.
        val token = dataUpdateToken!!.token!!
        sessionManager?.token = "Bearer $token"
    }

    override fun onErrorUpdate(msg: String) {
        // A failed token refresh clears the session rather than retrying.
        sessionManager?.clearSession(this)
    }

    override fun onSuccessGetMock(responseMockApp: ResponseMockApp) {
        Log.d("KENALOG", "data mock " + responseMockApp.dataMockApp!!.appList)
        // Entries only accumulate. A package listed twice is added twice, and a mock check run
        // before this callback sees the whitelist as it was then.
        for (i in responseMockApp.dataMockApp!!.appList!!.indices) {
            if (responseMockApp.dataMockApp!!.appList!![i].isWhiteList!!) {
                whitelist.add(responseMockApp.dataMockApp!!.appList!![i].packageName!!)
            }
        }
    }

    override fun onErrorGetMock(msg: String) {
        showInfo(msg, false, null)
    }

    override fun onSuccessPostMock(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass) {
        Log.d("KENALOG", "success post mock " + responWithoutSpecificDataClass)
    }

    override fun onErrorPostMock(msg: String) {
        showInfo(msg, false, null)
    }

    override fun dismissLoading() {
        loading.dismiss()
    }

    override fun showLoading() {
        loading.show()
    }

    override fun onUnAuthorize() {
        val msg = getString(R.string.update_sesi)
        showUpdateToken(msg)
    }

    fun showUpdateToken(msg: String) {
        // A local dialog, separate from the customDialog field, so it does not replace an info
        // dialog already built there.
        val customDialog = Dialog(this)
        customDialog.setContentView(R.layout.dialog_update_token)
        customDialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        customDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        customDialog.setCancelable(false)
        customDialog.setCanceledOnTouchOutside(false)

        val ivKonfirmasi = customDialog.findViewById<ImageView>(R.id.ivKonfirmasi)
        val tvKonfirmasi = customDialog.findViewById<TextView>(R.id.tvKonfirmasi)
        val btKembali = customDialog.findViewById<Button>(R.id.btKembali)

        ivKonfirmasi.setImageResource(R.drawable.ic_alert_error)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvKonfirmasi.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvKonfirmasi.text = Html.fromHtml(msg)
        }
        // The dialog cannot be cancelled, so this button, which clears the session, is its only
        // exit.
        btKembali.setSafeOnClickListener {
            sessionManager?.clearSession(this)
        }
        customDialog.show()
    }

    override fun onStart() {
        super.onStart()
        // Connects the inherited client on each start; onStop disconnects it again, but only if it
        // is connected.
        mGoogleApiClient!!.connect()
    }

    override fun onResume() {
        super.onResume()
        // Restarts the updates that onPause stopped.
        if (isLocUpdatePaused) {
            startLocationUpdate()
        }
        isLocUpdatePaused = false
    }

    override fun onPause() {
        super.onPause()
        if (mGoogleApiClient!!.isConnected) {
            // stopLocationUpdate clears isRequestLocUpdate, so keep whether updates were running.
            isLocUpdatePaused = isRequestLocUpdate
            stopLocationUpdate()
        }
    }

    override fun onStop() {
        super.onStop()
        if (mGoogleApiClient!!.isConnected) {
            mGoogleApiClient!!.disconnect()
        }
    }
}
