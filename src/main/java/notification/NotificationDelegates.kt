/*
 * Sets or clears the package NotificationManager lets post notifications on this app's behalf.
 */
package notification

import android.app.NotificationManager

object NotificationDelegates {

    fun setProxyDelegate(mgr: NotificationManager) {
        mgr.setNotificationDelegate("com.google.android.gms")
    }

    fun clearProxyDelegate(mgr: NotificationManager) {
        mgr.setNotificationDelegate(null)
    }
}
