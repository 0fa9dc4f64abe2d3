/*
 * Gives fragments the same services as their host activity. An ApiService and a SessionManager are
 * built lazily from the fragment's context and then kept, and RxJava schedulers are supplied for
 * IO work and main-thread results. The dialog, snackbar, keyboard and permission helpers forward
 * to the host through requireActivity() cast to BaseActivity, so they work only while attached to
 * a BaseActivity host. The accessor functions carry @JvmName so that their JVM names do not clash
 * with the property getters.
 */
package com.valrito.lite.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import com.valrito.lite.network.ApiService
import com.valrito.lite.network.NetworkConfig
import com.valrito.lite.utils.SafeClickListener
import com.valrito.lite.utils.SessionManager
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The Fragment twin of BaseActivity: the same network and session access, and the host
 * BaseActivity's dialogs, snackbars and permission checks. The accessor forms (getApiService() ...)
 * stand beside the properties because the fragments call both.
 */
abstract class BaseFragment : Fragment() {

    private var apiServiceInstance: ApiService? = null
    private var sessionManagerInstance: SessionManager? = null

    /**
     * requireActivity() throws when the fragment is detached, and the cast throws for a host that
     * is not a BaseActivity.
     */
    private val base: BaseActivity
        get() = requireActivity() as BaseActivity

    val apiService: ApiService?
        get() {
            if (apiServiceInstance == null) {
                // requireContext() throws if this first access comes before attach; once built,
                // the instance is kept for the fragment's lifetime.
                apiServiceInstance = NetworkConfig.getAPIService(requireContext())
            }
            return apiServiceInstance
        }

    /**
     * Schedulers.io() returns RxJava's shared IO pool, so each read yields the same scheduler.
     */
    val subscribeOn: Scheduler
        get() = Schedulers.io()

    val observeOn: Scheduler
        get() = AndroidSchedulers.mainThread()

    val sessionManager: SessionManager?
        get() {
            if (sessionManagerInstance == null) {
                sessionManagerInstance = SessionManager(requireContext())
            }
            return sessionManagerInstance
        }

    /**
     * Java sees the property getter as getApiService(), so this function is exposed to Java as
     * apiServiceOf() instead.
     */
    @JvmName("apiServiceOf") fun getApiService() = apiService
    @JvmName("subscribeOnOf") fun getSubscribeOn() = subscribeOn
    @JvmName("observeOnOf") fun getObserveOn() = observeOn
    @JvmName("sessionManagerOf") fun getSessionManager() = sessionManager

    val permissionStorage: Array<String>
        get() = base.permissionStorage
    val permCodeStorage: Int
        get() = base.permCodeStorage

    protected var lastTimeClicked: Long = 0
    protected var defaultInterval = 1000

    fun getProgLoading(msg: String, ctx: Context): Dialog = base.getProgLoading(msg, ctx)

    fun showInfo(msg: String, isSuccess: Boolean) = base.showInfo(msg, isSuccess, null)

    fun showInfoNew(title: String, msg: String, isSuccess: Boolean, hideHeader: Boolean, hideImage: Boolean) =
        base.showInfoNew(title, msg, isSuccess, hideHeader, hideImage, null)

    fun showSnackBarNormal(view: View, msg: String) = base.showSnackBarNormal(view, msg)

    fun showSnackBarError(view: View, msg: String) = base.showSnackBarError(view, msg)

    fun showSnackBarSuccess(view: View, msg: String) = base.showSnackBarSuccess(view, msg)

    fun isGrandPermission(permList: Array<String>): Boolean = base.isGrandPermission(permList)

    open fun dismissKeyboard(activity: Activity) = base.dismissKeyboard(activity)

    fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
        setOnClickListener(SafeClickListener { onSafeClick(it) })
    }

    /**
     * A member extension compiles to setSafeOnClickListener(View, Function1), which is the same
     * JVM signature as this function, hence the rename; this form lets Java pass the view as an
     * argument.
     */
    @JvmName("setSafeOnClickListenerOf") fun setSafeOnClickListener(view: View, onSafeClick: (View) -> Unit) = view.setSafeOnClickListener(onSafeClick)
}
