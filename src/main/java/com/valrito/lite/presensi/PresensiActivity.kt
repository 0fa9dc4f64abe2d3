/*
 * Runs the attendance screen, from which the user starts a check-in or check-out. onCreate starts
 * the location setup, sends the home and prepare-presence requests, and fetches the remote-config
 * flag checkMock. The presenters answer through the HomeView, PreparePresenceView and
 * UpdateTokenView callbacks. onSuccessHome chooses which button is visible, and
 * onSuccessGetPreparePresence fills the screen, builds msg, sets isPresenceIn and starts a ticking
 * server clock. Pressing a button either opens PresensiMapActivity with the current state or shows
 * msg. The lifecycle methods connect and disconnect mGoogleApiClient and pause and resume location
 * updates.
 */
package com.valrito.lite.presensi

import android.app.Dialog
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Html
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import com.valrito.lite.MainActivity
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.home.model.ResponHome
import com.valrito.lite.home.model.ResponseBirthday
import com.valrito.lite.home.model.ResponseMenu
import com.valrito.lite.home.presenter.HomePresenter
import com.valrito.lite.home.view.HomeView
import com.valrito.lite.presensi.model.DataPreparePresence
import com.valrito.lite.presensi.model.ResponPreparePresence
import com.valrito.lite.presensi.presenter.PreparePresencePresenter
import com.valrito.lite.presensi.view.PreparePresenceView
import com.valrito.lite.utils.DateFormatUtil
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings

/**
 * The screen implements all three view interfaces, so each presenter attached in onCreate reports
 * its loading state, results and errors back to this one instance.
 */
class PresensiActivity : BaseActivity(), HomeView, PreparePresenceView, UpdateTokenView {

    private lateinit var homePresenter: HomePresenter
    private lateinit var preparePresencePresenter: PreparePresencePresenter
    private lateinit var updateTokenPresenter: UpdateTokenPresenter
    private lateinit var loading: Dialog

    /**
     * Holds the server time of day parsed from serverTime and advanced 1000 ms per tick, and is
     * sent as the "time" extra. It stays 0 until prepare-presence succeeds.
     */
    private var milliseconds : Long = 0L
    /**
     * Set in onDestroy, and the ticker thread's loop checks it before each one-second sleep.
     */
    private var stop = false
    /**
     * Comes from the server, and decides which button opens the map and which one shows msg.
     */
    private var isPresenceIn = false
    /**
     * Stays null until prepare-presence succeeds, and is passed to PresensiMapActivity as
     * "dataPresence".
     */
    private var dataPreparePresence: DataPreparePresence? = null
    /**
     * Starts true and becomes false only in onErrorGetPreparePresence, after which both buttons
     * ignore taps until a later success sets it back.
     */
    private var canEnterPresence = true
    /**
     * Text shown by showInfo when the pressed button doesn't match isPresenceIn. It may contain
     * HTML bullets built from the server messages.
     */
    private var msg = ""
    /**
     * Records whether updates were running when onPause stopped them, so onResume restarts them
     * only in that case.
     */
    private var isLocUpdatePaused = false

    /**
     * Stays false until the remote-config fetch succeeds, and a failed fetch leaves it false.
     */
    var checkMock = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_presensi)
        createLocationRequest()
        registerReceiver(myReceiverLocation, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))

        // When the permissions are missing, they are only requested here, and phone info, last
        // location and the background task are not started from onCreate.
        if (!localClassName.contains("SplashActivity")){
            if (isGrandPermission(permissionList)) {
                getPhoneInformation()
                getLastLocation()
                startBackgroundTask()
            } else {
                ActivityCompat.requestPermissions(this, permissionList, permCodeList)
            }
        }

        // Kept hidden until onSuccessGetPreparePresence makes it visible, so a failed prepare
        // request leaves only the error dialog.
        findViewById<LinearLayout>(R.id.mainLay).visibility = View.GONE

        val msg = resources.getString(R.string.process)
        loading = getProgLoading(msg, this)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(resources.getColor(R.color.transparant))
        findViewById<Toolbar>(R.id.toolbar).navigationIcon!!.setColorFilter(resources.getColor(R.color.colorMonocrome100), PorterDuff.Mode.SRC_ATOP)
        findViewById<TextView>(R.id.tvToolbarTitle).text = getString(R.string.presence)
        findViewById<TextView>(R.id.tvToolbarTitle).setTextColor(resources.getColor(R.color.colorMonocrome100))

        // All three presenters share apiService and the two schedulers. Each one is attached
        // before its request so that the callbacks reach this activity, and the !! on token throws
        // if the session holds none.
        homePresenter = HomePresenter(apiService!!, subscribeOn!!, observeOn!!)
        homePresenter.attachView(this)
        val token = sessionManager!!.token
        homePresenter.getHome(token!!)

        preparePresencePresenter = PreparePresencePresenter(apiService!!, subscribeOn!!, observeOn!!)
        preparePresencePresenter.attachView(this)
        val token2 = sessionManager!!.token
        preparePresencePresenter.getPreparePresence(token2!!)

        updateTokenPresenter = UpdateTokenPresenter(apiService!!, subscribeOn!!, observeOn!!)
        updateTokenPresenter.attachView(this)

        // CEK MOCK LOCATION
        val remoteConfig = Firebase.remoteConfig

        val configSettings = remoteConfigSettings {
            // With an interval of 0, fetchAndActivate asks the server for values on every launch
            // instead of using cached ones.
            minimumFetchIntervalInSeconds = 0
        }

        remoteConfig.setConfigSettingsAsync(configSettings)
        // The fetch is asynchronous, so a button tapped before it completes sends checkMock as
        // false.
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val updated = task.result
                    Log.d("KENALOG", "Config params updated: $updated")
                    checkMock = remoteConfig.getBoolean("checkMock")
                    Log.d("KENALOG", "mock nya $checkMock")
                }else{
                    Log.d("KENALOG", "Fetch failed")
                }
            }


        // Check-in button: it does nothing while canEnterPresence is false, shows msg when the
        // user is already checked in, and otherwise opens the map with type "in".
        setSafeOnClickListener(  findViewById<Button>(R.id.btPresensiIn) ){
            if (canEnterPresence){
                if (isPresenceIn){
                    showInfo(this@PresensiActivity.msg, false, null)
                }else{
                    val intent = Intent(this@PresensiActivity, PresensiMapActivity::class.java)
                    intent.putExtra("type", "in")
                    intent.putExtra("dataPresence", dataPreparePresence)
                    intent.putExtra("time", milliseconds)
                    intent.putExtra("checkMock", checkMock)
                    startActivity(intent)
                }
            }
        }

        // Check-out button, the mirror of check-in: it opens the map with type "out" only when
        // isPresenceIn is true, and otherwise shows msg.
        setSafeOnClickListener(  findViewById<Button>(R.id.btPresensiOut) ){
            if (canEnterPresence){
                if (isPresenceIn){
                    val intent = Intent(this@PresensiActivity, PresensiMapActivity::class.java)
                    intent.putExtra("type", "out")
                    intent.putExtra("dataPresence", dataPreparePresence)
                    intent.putExtra("time", milliseconds)
                    intent.putExtra("checkMock", checkMock)
                    startActivity(intent)
                }else{
                    showInfo(this@PresensiActivity.msg, false, null)
                }
            }
        }
    }

    /**
     * Shows a full-screen dialog that can't be dismissed by back or by an outside touch, so the
     * user can leave it only through its two buttons.
     */
    private fun showInfoDialog(msg: String){
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_info_presensi)
        val window: Window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val btInfo = dialog.findViewById<Button>(R.id.btInfo)
        val btDaftarPresensi = dialog.findViewById<Button>(R.id.btDaftarPresensi)
        val tvInfo = dialog.findViewById<TextView>(R.id.tvInfo)

        // Html.fromHtml renders markup in the error text, and the two-argument form exists only
        // from API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvInfo.text =  Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            tvInfo.text = Html.fromHtml(msg)
        }

        setSafeOnClickListener( btInfo ){
            dialog.dismiss()
            val intent = Intent(this@PresensiActivity, MainActivity::class.java)
            // CLEAR_TOP removes activities above an existing MainActivity, and finish then closes
            // this screen too.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()

        }

        // Opens the history screen on top without finishing this activity, so going back returns
        // here with entry still disabled.
        setSafeOnClickListener( btDaftarPresensi ){
            dialog.dismiss()
            val intent = Intent(this@PresensiActivity, RiwayatPresensiActivity::class.java)
            startActivity(intent)
        }

        dialog.show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_history, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Debounce: a tap within defaultInterval of the last accepted one returns false, and only
        // accepted taps update lastTimeClicked.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime();
        when (item.itemId){
            android.R.id.home ->{
                finish()
            }
            R.id.mHistory -> {
                val intent = Intent(this, RiwayatPresensiActivity::class.java)
                startActivity(intent)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Makes the screen visible and re-enables entry, then copies the server state into fields and
     * views. Each !! throws if the response lacks that part.
     */
    override fun onSuccessGetPreparePresence(responPreparePresence: ResponPreparePresence) {
        findViewById<LinearLayout>(R.id.mainLay).visibility = View.VISIBLE
        canEnterPresence = true

        isPresenceIn = responPreparePresence.dataPreparePresence!!.isPresenceIn!!
        dataPreparePresence = responPreparePresence.dataPreparePresence!!
        findViewById<TextView>(R.id.tvDate).text = responPreparePresence.dataPreparePresence!!.date
        findViewById<TextView>(R.id.tvShiftName).text = responPreparePresence.dataPreparePresence!!.shiftName

        val timezone = responPreparePresence.dataPreparePresence!!.serverTime!!
        val timezonecode = responPreparePresence.dataPreparePresence!!.timezoneCode.toString()

        val messages = responPreparePresence.messages
        // A single message is shown as sent. Several are joined as HTML bullets, e.g. ["a","b"]
        // gives "&#8226; a<br/>&#8226; b<br/>". An empty list leaves msg unchanged, and a null
        // list throws.
        if (messages!!.size == 1){
            msg = messages[0]!!
        }else{
            for (s in messages){
                msg += "&#8226; $s<br/>"
            }
        }

        val serverTime = responPreparePresence.dataPreparePresence!!.serverTime
        // The server time string in HH:mm:ss form is turned into the starting value for the clock,
        // and the !! throws if stringToLong returns null.
        milliseconds = DateFormatUtil.stringToLong(serverTime!!, "HH:mm:ss")!!
        // ticks the server clock forward once per second until the activity is destroyed
        object : Thread(){
            override fun run() {
                try {
                    while (!stop){
                        sleep(1000)
                        // The increment and the view updates both run on the main thread, which is
                        // also where the click listeners read milliseconds for the intent.
                        runOnUiThread {
                            milliseconds += 1000
                            val hours = DateFormatUtil.longToString(milliseconds, "HH")
                            val minute = DateFormatUtil.longToString(milliseconds, "mm")
                            val second = DateFormatUtil.longToString(milliseconds, "ss")
                            findViewById<TextView>(R.id.tvTime).text = hours
                            findViewById<TextView>(R.id.tvMinute).text = minute
                            findViewById<TextView>(R.id.tvDetik).text = second
                        }
                    }
                } catch (e: InterruptedException) {
                }
            }
        }.start()
    }

    /**
     * Blocks both buttons and shows the message in the blocking info dialog.
     */
    override fun onErrorGetPreparePresence(msg: String) {
        canEnterPresence = false
        showInfoDialog(msg)
    }

    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true, null)
        // The token is stored with a "Bearer " prefix, and the !! throws if the response has no
        // token.
        val token = responseUpdateToken.dataUpdateToken!!.token!!
        sessionManager!!.token = "Bearer $token"
    }

    override fun onErrorUpdate(msg: String) {
        // A failed token update only clears the session.
        sessionManager!!.clearSession(this)
    }

    override fun onSuccessHome(responHome: ResponHome) {
        val shift = responHome.data!!.shift
        findViewById<TextView>(R.id.tvTimeIn).text = shift!!.presence_in
        findViewById<TextView>(R.id.tvTimeOut).text = shift.presence_out

        // A presence_in of "-" means no check-in today, so only the in button is shown. Any other
        // value shows only the out button.
        if (shift.presence_in == "-"){
            findViewById<Button>(R.id.btPresensiIn).visibility = View.VISIBLE
            findViewById<Button>(R.id.btPresensiOut).visibility = View.GONE
        }else{
            findViewById<Button>(R.id.btPresensiOut).visibility = View.VISIBLE
            findViewById<Button>(R.id.btPresensiIn).visibility = View.GONE
        }
    }

    /**
     * This is left empty, as are the menu and error callbacks below, so those results have no
     * effect on this screen.
     */
    override fun onSuccessBirthday(responseBirthday: ResponseBirthday) {
    }

    override fun onErrorMenu(msg: String) {

    }

    override fun onSuccessMenu(responseMenu: ResponseMenu) {
    }

    override fun onErrorHome(msg: String) {}

    override fun onErrorBirthday(msg: String) {

    }


    /**
     * The same loading dialog is shown and dismissed by every attached presenter.
     */
    override fun dismissLoading() {
        loading.dismiss()
    }

    override fun showLoading() {
        loading.show()
    }

    /**
     * An unauthorized response opens the update-token dialog instead of refreshing the token.
     */
    override fun onUnAuthorize() {
        val msg = getString(R.string.update_sesi)
        showUpdateToken(msg)
    }

    /**
     * Only preparePresencePresenter is detached here. Setting stop ends the ticker after its
     * current sleep, or right away if that sleep is interrupted.
     */
    override fun onDestroy() {
        super.onDestroy()
        preparePresencePresenter.detachView()
        unregisterReceiver(myReceiverLocation)
        stop = true
    }

    /**
     * Shows a full-screen dialog that can't be cancelled, and its only button clears the session.
     */
    fun showUpdateToken(msg: String){
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_update_token)
        val window: Window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val ivKonfirmasi = dialog.findViewById<ImageView>(R.id.ivKonfirmasi)
        val tvKonfirmasi = dialog.findViewById<TextView>(R.id.tvKonfirmasi)
        val btKembali = dialog.findViewById<Button>(R.id.btKembali)

        ivKonfirmasi.setImageResource(R.drawable.ic_alert_error)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvKonfirmasi.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            tvKonfirmasi.text = Html.fromHtml(msg)
        }

        setSafeOnClickListener( btKembali ){
            sessionManager!!.clearSession(this)
        }

        dialog.show()
    }

    //google api
    override fun onStart() {
        super.onStart()
        // Connected here and disconnected in onStop, so the client is connected only while the
        // screen is visible.
        mGoogleApiClient!!.connect()
    }

    override fun onResume() {
        super.onResume()
        // Restarts the updates that onPause stopped.
        if (isLocUpdatePaused) startLocationUpdate()
        isLocUpdatePaused = false
    }

    override fun onPause() {
        super.onPause()
        // Location updates are paused only while the client is connected. Otherwise
        // isLocUpdatePaused keeps its earlier value.
        if (mGoogleApiClient!!.isConnected) {
            // stopLocationUpdate clears isRequestLocUpdate, so keep whether updates were running.
            isLocUpdatePaused = isRequestLocUpdate
            stopLocationUpdate()
        }
    }

    override fun onStop() {
        super.onStop()
        // This pairs with the connect call in onStart.
        if (mGoogleApiClient!!.isConnected) mGoogleApiClient!!.disconnect()
    }
}
