/*
 * Runs one of two jobs, chosen by which constructor built the object, keeping each job's inputs in
 * shared untyped fields that run() casts back by mode. Mode 0 checks the calling uid, marks proxy
 * notification setup in preferences, sets or clears the notification delegate and completes the
 * task source. Mode 1 launches an intent in a fresh task, then exits the process or finishes the
 * activity's affinity.
 */
package app.restart

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.tasks.TaskCompletionSource
import kotlin.jvm.internal.Ref
import notification.NotificationDelegates
import storage.PreferenceStore

/**
 * Runs one of two jobs: configuring the notification delegate (mode 0)
 * or restarting the app from an activity (mode 1).
 */
class NotificationRestartTask : Runnable {

    /**
     * Holds a Context in mode 0 and an Intent reference in mode 1, so the casts in run() hold only
     * while mode matches the constructor used.
     */
    val target: Any
    /**
     * Means "set the delegate" in mode 0 and "exit the process" in mode 1.
     */
    val killProcess: Boolean
    val mode: Int
    val holder: Any?

    constructor(target: Context, enable: Boolean, holder: TaskCompletionSource<*>) {
        this.mode = 0
        this.target = target
        this.killProcess = enable
        this.holder = holder
    }

    constructor(target: Ref.ObjectRef<Intent>, holder: FragmentActivity, killProcess: Boolean) {
        this.mode = 1
        this.target = target
        this.killProcess = killProcess
        this.holder = holder
    }

    override fun run() {
        when (this.mode) {
            0 -> {
                val ctx = this.target as Context
                val completion = this.holder as TaskCompletionSource<*>
                try {
                    val uid = Binder.getCallingUid()
                    // A mismatched uid returns inside the try, so no preference is written but the
                    // finally block still completes the task.
                    if (uid != ctx.applicationInfo.uid) {
                        Log.e("FirebaseMessaging", "error configuring notification delegate for package " + ctx.packageName)
                        return
                    }
                    
                    val prefs = PreferenceStore.getPreferences(ctx)
                    val editor = prefs.edit()
                    editor.putBoolean("proxy_notification_initialized", true)
                    editor.apply()
                    
                    val mgr = ctx.getSystemService(NotificationManager::class.java)
                    if (this.killProcess) {
                        NotificationDelegates.setProxyDelegate(mgr)
                    } else {
                        // The delegate is cleared only if it is currently com.google.android.gms, so a
                        // delegate set by anyone else is left alone.
                        if ("com.google.android.gms" == mgr.notificationDelegate) {
                            NotificationDelegates.clearProxyDelegate(mgr)
                        }
                    }
                } finally {
                    // Runs on every exit path; trySetResult does not throw if the source was
                    // already completed.
                    completion.trySetResult(null)
                }
            }
            1 -> {
                val intentRef = this.target as Ref.ObjectRef<Intent>
                val activity = this.holder as FragmentActivity
                
                try {
                    // NEW_TASK with CLEAR_TASK drops the existing task so the started activity
                    // becomes its root.
                    intentRef.element.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    activity.startActivity(intentRef.element)
                } catch (e: Exception) {
                    Log.e("RestartPlugin", "Restart failed: " + e.message, e)
                    // Returning here skips the exit or finish step, leaving the current process
                    // and activity running after a failed launch.
                    return
                }
                
                try {
                    if (this.killProcess) {
                        Runtime.getRuntime().exit(0)
                    } else {
                        activity.finishAffinity()
                    }
                } catch (e: Exception) {
                    Log.e("RestartPlugin", "Restart failed: " + e.message, e)
                }
            }
        }
    }
}
