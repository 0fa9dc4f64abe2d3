package com.valrito.lite.utils

import android.content.Context
import android.content.pm.PackageManager

/**
 * Finds the installed apps that can feed the device mock locations (those asking for
 * ACCESS_MOCK_LOCATION), leaving out this app and the packages in the server's whitelist.
 */
object LocationCheckUtil {

    class MockLocationApps(val isMock: Boolean, val appName: List<String>, val packageName: List<String>)

    fun checkForAllowMockLocationsApps(context: Context, whitelist: MutableList<String>): MockLocationApps {
        val pm = context.packageManager
        val appName = ArrayList<String>()
        val packageName = ArrayList<String>()
        for (app in pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (app.packageName == context.packageName || whitelist.contains(app.packageName)) continue
            val permissions = try {
                pm.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
            if (permissions != null && permissions.contains("android.permission.ACCESS_MOCK_LOCATION")) {
                appName.add(pm.getApplicationLabel(app).toString())
                packageName.add(app.packageName)
            }
        }
        return MockLocationApps(packageName.isNotEmpty(), appName, packageName)
    }
}
