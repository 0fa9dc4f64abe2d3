/*
 * Base activity for the app's screens. It lazily builds one ApiService and one SessionManager per
 * activity, and shows full-screen modal dialogs and snackbars. It also checks and requests runtime
 * permissions, schedules a background job, and drives fused location updates whose coordinates go
 * into SessionManager and are announced by an "INTENT_LOCATION" broadcast. For location,
 * createLocationRequest must run before getLastLocation, because the settings check dereferences
 * locationRequest with !!. Permission and settings results come back through
 * onRequestPermissionsResult and onActivityResult, which resume phone-info lookup or location
 * updates.
 */
package com.valrito.lite.base

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.Html
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valrito.lite.R
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NetworkConfig
import com.valrito.lite.service.BackgroundService
import com.valrito.lite.utils.SafeClickListener
import com.valrito.lite.utils.SessionManager
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.material.snackbar.Snackbar
import com.otaliastudios.zoom.ZoomImageView

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale

/**
 * Subclasses get shared helpers and lifecycle handling from here; onCreate, onActivityResult and
 * onRequestPermissionsResult all call super first, so subclasses overriding them should also call
 * super to keep this behaviour.
 */
abstract class BaseActivity: AppCompatActivity() {

    /**
     * Cache for the apiService getter; stays null until the first read, then holds the instance
     * for this activity's lifetime.
     */
    private var apiServiceInstance: ApiService? = null
    private var sessionManagerInstance: SessionManager? = null

    private var jobScheduler: JobScheduler? = null
    private var jobInfo: JobInfo? = null

    /**
     * The first read asks NetworkConfig for a service bound to this activity; every later read
     * returns that same cached object.
     */
    val apiService: ApiService?
        get() {
            if (apiServiceInstance == null) {
                apiServiceInstance = NetworkConfig.getAPIService(this)
            }
            return apiServiceInstance
        }

    /**
     * Work subscribed on this scheduler runs on RxJava's shared I/O pool; pair it with observeOn
     * so results reach the main thread for UI updates.
     */
    val subscribeOn: Scheduler
        get() = Schedulers.io()

    val observeOn: Scheduler
        get() = AndroidSchedulers.mainThread()

    /**
     * Built with this activity as its Context on the first read and then reused; the !! uses
     * elsewhere in this class rely on this getter never returning null.
     */
    val sessionManager: SessionManager?
        get() {
            if (sessionManagerInstance == null) {
                sessionManagerInstance = SessionManager(this)
            }
            return sessionManagerInstance
        }

    /**
     * Only builds the dialog, it does not show it; the caller must call show() and later
     * dismiss(), since back and outside taps are disabled. The Dialog uses ctx, but the colour
     * comes from this activity's resources.
     */
    fun getProgLoading(msg: String, ctx: Context): Dialog {
        val dialog = Dialog(ctx)
        dialog.setContentView(R.layout.dialog_loading)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.findViewById<TextView>(R.id.loadMessage).setText(msg)
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog
    }

    /**
     * The message is parsed as HTML, so tags in msg are rendered rather than shown literally. The
     * dialog cannot be cancelled, so the button is the only way to close it.
     */
    fun showInfo(msg: String, isSuccess: Boolean, intent: Intent?) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_info)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val button: Button = dialog.findViewById(R.id.btInfo)
        val ivInfo: ImageView = dialog.findViewById(R.id.ivInfo)
        val tvInfo: TextView = dialog.findViewById(R.id.tvInfo)

        // A success flag shows ic_approved; otherwise the error icon is shown.
        if(isSuccess) ivInfo.setImageResource(R.drawable.ic_approved)
        else ivInfo.setImageResource(R.drawable.ic_alert_error)
        // API 24 and above use the flags overload; older versions fall back to the single-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvInfo.setText(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvInfo.setText(Html.fromHtml(msg));
        }

        // Dismissal happens before navigation, so the dialog is gone when the next activity
        // starts; a null intent just closes the dialog.
        button.setSafeOnClickListener {
            dialog.dismiss()
            if(intent != null){
                startActivity(intent)
            }
        }
        dialog.show()
    }

    /**
     * Like showInfo, but with an HTML title and icon_success as the success icon instead of
     * ic_approved.
     */
    fun showInfo2(title: String, msg: String, isSuccess: Boolean, intent: Intent?) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_info)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val button: Button = dialog.findViewById(R.id.btInfo)
        val ivInfo: ImageView = dialog.findViewById(R.id.ivInfo)
        val tvTitle: TextView = dialog.findViewById(R.id.tvTitle)
        val tvInfo: TextView = dialog.findViewById(R.id.tvInfo)

        if (isSuccess) {
            ivInfo.setImageResource(R.drawable.icon_success)
        }else{
            ivInfo.setImageResource(R.drawable.ic_alert_error)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvTitle.text = Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY)
            tvInfo.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY);
        } else {
            tvTitle.text = Html.fromHtml(title)
            tvInfo.text = Html.fromHtml(msg);
        }

        button.setSafeOnClickListener {
            dialog.dismiss()
            if (intent != null) {
                startActivity(intent)
            }
        }
        dialog.show()
    }

    fun showSnackBarNormal(view: View, msg: String){
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show()
    }

    fun showSnackBarError(view: View, msg: String){
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG)
            .setBackgroundTint(resources.getColor(R.color.red))
            .show()
    }

    fun showSnackBarSuccess(view: View, msg: String){
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG)
            .setBackgroundTint(resources.getColor(R.color.green))
            .show()
    }

    /**
     * Every argument is optional. A null image keeps the layout's image, an empty title keeps the
     * layout's title, empty button labels keep the layout's labels, and only an empty info hides
     * its view. Unlike showInfo, this dialog closes on back or an outside tap.
     */
    fun showYesNo(img: Int?, title: String?, info: String?, cancel: String?, ok: String?, intent: Intent?) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_yes_no)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        val ivInfo_: ImageView = dialog.findViewById(R.id.ivInfo)
        val tvTitle_: TextView = dialog.findViewById(R.id.tvTitle)
        val tvInfo_: TextView = dialog.findViewById(R.id.tvInfo)
        val btCancel_: Button = dialog.findViewById(R.id.btCancel)
        val btOk_: Button = dialog.findViewById(R.id.btOk)

        // The value is used as a drawable resource id.
        img?.let { ivInfo_.setImageResource(it) }

        // If the title is null or empty, the title view keeps whatever text the layout gives it
        // rather than being hidden.
        if(!title.isNullOrEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvTitle_.text = Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY)
            } else {
                tvTitle_.text = Html.fromHtml(title)
            }
        }
        if(!info.isNullOrEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvInfo_.text = Html.fromHtml(info, Html.FROM_HTML_MODE_LEGACY);
            } else {
                tvInfo_.text = Html.fromHtml(info);
            }
        }else{
            tvInfo_.visibility = View.GONE
        }
        if(!cancel.isNullOrEmpty()) btCancel_.text = cancel
        if(!ok.isNullOrEmpty()) btOk_.text = ok

        // Cancel only dismisses; it never starts the intent.
        btCancel_.setSafeOnClickListener {
            dialog.dismiss()
        }

        // OK is the only path that navigates, and only when an intent was passed.
        btOk_.setSafeOnClickListener {
            dialog.dismiss()
            if (intent != null) startActivity(intent)
        }
        dialog.show()
    }

    /**
     * Both visibilities are set on every call, whether true or false, so the result does not
     * depend on the layout's defaults. The title text is set even when the header is hidden.
     */
    fun showInfoNew(title: String, msg: String, isSuccess: Boolean, hideHeader: Boolean, hideImage: Boolean, intent: Intent?) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_info_new)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        val button: Button = dialog.findViewById(R.id.btInfo)
        val tvHeader: TextView = dialog.findViewById(R.id.tvHeader)
        val tvMsg: TextView = dialog.findViewById(R.id.tvMsg)
        val ivInfo: ImageView = dialog.findViewById(R.id.ivInfo)

        if(isSuccess) ivInfo.setImageResource(R.drawable.ic_approved)
        else ivInfo.setImageResource(R.drawable.ic_alert_error)

        // hideImage wins over isSuccess: the icon is chosen either way but is not shown when
        // hidden.
        if(hideImage) ivInfo.visibility = View.GONE
        else ivInfo.visibility = View.VISIBLE

        if(hideHeader) tvHeader.visibility = View.GONE
        else tvHeader.visibility = View.VISIBLE

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvHeader.text = Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY)
            tvMsg.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvHeader.text = Html.fromHtml(title)
            tvMsg.text = Html.fromHtml(msg)
        }
        button.setSafeOnClickListener {
            dialog.dismiss()
            if(intent != null){
                startActivity(intent)
            }
        }
        dialog.show()
    }

    /**
     * Loads the URL with Glide into a zoomable view in a closable full-screen dialog; the dialog
     * is shown right away, before the load finishes.
     */
    fun fullImageDialog(url: String){
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_image_zoom)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        val ivFile = dialog.findViewById<ZoomImageView>(R.id.ivFile)

        // The grey colour is both placeholder and error image, so a failed load leaves a grey
        // area. It is an image: ZoomImageView throws on a drawable without a size (a ColorDrawable).
        Glide.with(this)
            .load(url)
            .apply(RequestOptions().placeholder(R.drawable.grey_placeholder).error(R.drawable.grey_placeholder))
            .into(ivFile)
        dialog.show()
    }

    /**
     * Wraps the lambda in a SafeClickListener and installs it as the plain click listener, so any
     * filtering of repeated taps comes from SafeClickListener; the lambda gets the clicked view.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
        val safeClickListener = SafeClickListener {
            onSafeClick(it)
        }
        setOnClickListener(safeClickListener)
    }

    // The function form setSafeOnClickListener(view) { } that subclasses also use.
    @JvmName("setSafeOnClickListenerOf") fun setSafeOnClickListener(view: View, onSafeClick: (View) -> Unit) = view.setSafeOnClickListener(onSafeClick)


    /** Permission Section */
    val permissionList = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Request code matched in onRequestPermissionsResult; when every permission in that request is
     * granted, phone info and location are both fetched.
     */
    val permCodeList = 1111

    private val permissionPhone = arrayOf(
        Manifest.permission.READ_PHONE_STATE
    )
    /**
     * Request code for the phone-state request, used by onCreate, requestPerPhone and
     * getPhoneInformation and matched in onRequestPermissionsResult.
     */
    private val permCodePhone = 1112

    val permissionStorage = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Storage and camera request code, exposed for subclasses; the onRequestPermissionsResult here
     * has no branch for it, so handling its result is up to the caller.
     */
    val permCodeStorage = 1113

    /**
     * Returns true only when every listed permission is already granted, and stops checking at the
     * first denial. An empty array returns true. For example, if fine location is granted and
     * coarse is not, the result is false.
     */
    fun isGrandPermission(permList: Array<String>): Boolean{
        var result = true
        for (perm in permList) {
            if (result) {
                if (ActivityCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                    result = false
                }
            } else break
        }
        return result
    }


    /**
     * Each activity applies the stored language after super.onCreate. Only activities whose name
     * contains LoginActivity also start the device-id lookup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // localClassName is the class name relative to the package, so a substring match covers
        // any class with LoginActivity in its name, including a subpackage prefix.
        val string = localClassName
        if (string.contains("LoginActivity")) {
            // With the phone permission already granted, the id is read now; otherwise the
            // request's result reaches onRequestPermissionsResult under permCodePhone, which then
            // reads it.
            if (isGrandPermission(permissionPhone)) {
                getPhoneInformation()
            } else {
                ActivityCompat.requestPermissions(this, permissionPhone, permCodePhone)
            }
        }

        //app change language
        var language = sessionManager!!.getLanguage()
        // getLanguage must return non-null here, or the !! throws during creation. setLocale
        // changes this activity's Resources, so strings loaded afterwards use that language.
        setLocale(this, language!!)
    }

    /**
     * Schedules job id 1 for BackgroundService to run no sooner than 10000 ms from now, on any
     * network, charging or not. Scheduling again with the same id replaces the pending job instead
     * of adding a second one.
     */
    open fun startBackgroundTask() {
        jobScheduler = applicationContext.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        val componentName = ComponentName(applicationContext, BackgroundService::class.java)
        jobInfo = JobInfo.Builder(1, componentName)
            .setMinimumLatency(10000L)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setRequiresCharging(false)
            .build()

        jobScheduler!!.schedule(jobInfo!!)
    }

    /**
     * Request code for the location-settings resolution, checked in onActivityResult.
     */
    private val reqCodeGps = 1115
    var mGoogleApiClient: GoogleApiClient? = null
    var locationRequest: LocationRequest? = null
    /**
     * Set true when a location result arrives and false by stopLocationUpdate.
     */
    var isRequestLocUpdate = false

    /**
     * Must run before getLastLocation or gpsRequestDialog, which use mGoogleApiClient and
     * locationRequest. The request asks for high accuracy with a 3000 ms update interval.
     */
    fun createLocationRequest() {
        mGoogleApiClient = GoogleApiClient.Builder(this).addApi(LocationServices.API).build()
        locationRequest = LocationRequest.create().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            interval = 3000
        }
    }

    /**
     * If the GPS or network provider is on, updates start at once; otherwise the Play services
     * settings check runs and may show the enable-location dialog.
     */
    fun getLastLocation() {
        if (checkLocation()) {
            startLocationUpdate()
        } else {
            gpsRequestDialog()
        }
    }

    /**
     * Passing Looper.myLooper() delivers callbacks on the calling thread's looper, which is the
     * main thread when called from activity code. The same locationCallback object is what
     * stopLocationUpdate removes.
     */
    fun startLocationUpdate() {
        LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(
            locationRequest, locationCallback, Looper.myLooper()
        )
    }

    /**
     * Removal uses the same callback instance registered in startLocationUpdate, so only this
     * activity's updates stop.
     */
    fun stopLocationUpdate(){
        LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback)
        isRequestLocUpdate = false
    }

    /**
     * setAlwaysShow(true) asks Play services to show the enable dialog rather than fail silently.
     * SUCCESS starts updates; RESOLUTION_REQUIRED opens the system dialog, whose answer comes back
     * to onActivityResult under reqCodeGps. Any other status code does nothing.
     */
    private fun gpsRequestDialog() {
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest!!)
        builder.setAlwaysShow(true)
        val result: PendingResult<LocationSettingsResult> = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build())
        result.setResultCallback { result: LocationSettingsResult ->
            val status = result.status
            when (status.statusCode) {
                LocationSettingsStatusCodes.SUCCESS -> startLocationUpdate()
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                    // A SendIntentException here is caught and ignored, so the flow simply stops
                    // without updates.
                    status.startResolutionForResult(this, reqCodeGps)
                } catch (e: IntentSender.SendIntentException) {
                }
            }
        }
    }

    /**
     * Returns true if either the GPS or the network provider is enabled; it checks only the device
     * setting, not whether location permission is granted.
     */
    private fun checkLocation(): Boolean {
        val lm: LocationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps_enabled: Boolean = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network_enabled: Boolean = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return gps_enabled || network_enabled
    }

    /**
     * On each update, stores the latest coordinates as strings in SessionManager, then sends the
     * "INTENT_LOCATION" broadcast so listeners can read them from the session.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            isRequestLocUpdate = true
            sessionManager!!.setLatitude(locationResult.lastLocation.latitude.toString())
            sessionManager!!.setLongitude(locationResult.lastLocation.longitude.toString())
            Log.e("LOC", locationResult.lastLocation.toString())
            sendBroadcast(Intent("INTENT_LOCATION"))
        }
    }

    /**
     * On any broadcast it receives, restarts the location flow only when both providers are off,
     * which leads through getLastLocation to the settings dialog.
     */
    val myReceiverLocation: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (!checkLocation()) {
                getLastLocation()
            }
        }
    }

    /**
     * Only reqCodeGps is handled here. Accepting the location dialog starts updates; declining it
     * finishes this activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == reqCodeGps) {
            if (resultCode == RESULT_OK) startLocationUpdate()
            else this.finish()
        }
    }

    /**
     * All results in a request must be granted for the success path. grantResults can be empty,
     * for example when the request is interrupted; the loop then never runs and isGranted stays
     * true.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Success for the full list fetches phone info first, then location; any denial only shows
        // the permission_required toast.
        if(requestCode == permCodeList){
            var isGranted = true
            for (res in grantResults) {
                if (isGranted) {
                    if (res != PackageManager.PERMISSION_GRANTED) {
                        isGranted = false
                    }
                } else break
            }
            if(!isGranted){
                Toast.makeText(this, getString(R.string.permission_required), Toast.LENGTH_SHORT).show()
            }else{
                getPhoneInformation()
                getLastLocation()
            }

        }else if(requestCode == permCodePhone){
            var isGranted = true
            for (res in grantResults) {
                if (isGranted) {
                    if (res != PackageManager.PERMISSION_GRANTED) {
                        isGranted = false
                    }
                } else break
            }
            if(!isGranted){
                Toast.makeText(this, getString(R.string.permission_required), Toast.LENGTH_SHORT).show()
            }else{
                getPhoneInformation()
            }
        }
    }

    /**
     * The result is handled in onRequestPermissionsResult under permCodePhone.
     */
    fun requestPerPhone(){
        ActivityCompat.requestPermissions(this, permissionPhone, permCodePhone)
    }

    /**
     * Works only while no device id is stored yet (getDeviceId returns ""), so after one
     * successful read later calls do nothing. Without READ_PHONE_STATE it requests the permission
     * instead, and the granted result calls this method again.
     */
    fun getPhoneInformation() {
        if(sessionManager!!.getDeviceId() == ""){
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // The id source depends on the API level: ANDROID_ID from Settings.Secure on API
                // 29 and above, TelephonyManager.imei on API 26 to 28, and deviceId below that.
                val IMEINumber: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    telephonyManager.imei
                else
                    telephonyManager.deviceId

                Log.d("KENALOG", "hasilnya1: ${IMEINumber}")
                Log.d("KENALOG", "hasilnya Android ID: ${Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)}")
                // Storing the id makes the "" check above fail next time, which stops repeat
                // reads.
                sessionManager!!.setDeviceId(IMEINumber)
            } else {
                ActivityCompat.requestPermissions(this, permissionPhone, permCodePhone)
            }
        }
    }

    /**
     * Sets the JVM-wide default locale and updates the given activity's resource configuration in
     * place. For example, a code of "en" makes later getString calls on that activity resolve
     * English resources.
     */
    open fun setLocale(activity: Activity, languageCode: String) {
        val locale = Locale(languageCode)
        Locale.setDefault(locale)
        val resources: Resources = activity.getResources()
        val config: Configuration = resources.configuration
        config.setLocale(locale)
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    /**
     * Click-timing state, exposed to subclasses through the protected accessors below.
     */
    protected var lastTimeClicked: Long = 0
    protected var defaultInterval = 1000

    // The accessor forms (getApiService() ...) that subclasses call beside the properties.
    @JvmName("apiServiceOf") fun getApiService() = apiService
    @JvmName("subscribeOnOf") fun getSubscribeOn() = subscribeOn
    @JvmName("observeOnOf") fun getObserveOn() = observeOn
    @JvmName("sessionManagerOf") fun getSessionManager() = sessionManager
    @JvmName("permissionStorageOf") fun getPermissionStorage() = permissionStorage
    @JvmName("permCodeStorageOf") fun getPermCodeStorage() = permCodeStorage
    @JvmName("lastTimeClickedOf") protected fun getLastTimeClicked() = lastTimeClicked
    @JvmName("lastTimeClickedTo") protected fun setLastTimeClicked(time: Long) { lastTimeClicked = time }
    @JvmName("defaultIntervalOf") protected fun getDefaultInterval() = defaultInterval

    /**
     * Hides the soft keyboard using the focused view's window token; it does nothing when no view
     * has focus.
     */
    open fun dismissKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        if (null != activity.currentFocus) {
            imm.hideSoftInputFromWindow(activity.currentFocus!!.applicationWindowToken, 0)
        }
    }

    /**
     * Opens the system app-details screen for this app; the URI is built from this package's name
     * with the "package" scheme.
     */
    fun openAppInfo() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }
}
