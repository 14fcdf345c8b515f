/*
 * Checks NotificationRestartTask's delegate mode under Robolectric: the resulting notification
 * delegate, the stored initialized flag, and that the completion task has finished. Each test
 * calls configure with a fresh TaskCompletionSource and then reads the manager and preferences
 * directly.
 */
package app.restart

import android.app.NotificationManager
import android.content.Context
import com.google.android.gms.tasks.TaskCompletionSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBinder
import storage.PreferenceStore

@RunWith(RobolectricTestRunner::class)
class DelegateJobTest {

    private val ctx: Context = RuntimeEnvironment.getApplication()
    private val mgr = ctx.getSystemService(NotificationManager::class.java)

    /**
     * Runs the task on the test thread and returns the source's task, so isComplete can be
     * asserted right away.
     */
    private fun configure(enable: Boolean) =
        TaskCompletionSource<Void>().also { NotificationRestartTask(ctx, enable, it).run() }.task

    private fun initialized() = PreferenceStore.getPreferences(ctx).getBoolean("proxy_notification_initialized", false)

    @Test
    fun enableSetsProxyDelegateAndDisableClearsIt() {
        assertTrue(configure(true).isComplete)
        assertEquals("com.google.android.gms", mgr.notificationDelegate)
        assertTrue(initialized())
        configure(false)
        assertNull(mgr.notificationDelegate)
    }

    @Test
    fun disableLeavesAnotherPackagesDelegate() {
        // Disabling must not remove a delegate that belongs to another package.
        mgr.notificationDelegate = "com.other.app"
        configure(false)
        assertEquals("com.other.app", mgr.notificationDelegate)
    }

    @Test
    fun otherCallerIsRefusedButTaskCompletes() {
        // Makes the binder caller look like a different uid than the app's own.
        ShadowBinder.setCallingUid(ctx.applicationInfo.uid + 1)
        assertTrue(configure(true).isComplete)
        assertNull(mgr.notificationDelegate)
        // A refused caller leaves the initialized flag unset, even though the task completed.
        assertFalse(initialized())
    }
}
