/*
 * Checks NotificationRestartTask's restart mode under Robolectric on a FragmentActivity: the
 * started intent, its task flags and whether the activity finishes. The intent is handed over in a
 * Kotlin Ref box, and an empty box leaves nothing to start.
 */
package app.restart

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RestartJobTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @Test
    fun startsIntentAsNewClearedTaskAndFinishesAffinity() {
        val ref = Ref.ObjectRef<Intent>()
        ref.element = Intent("app.restart.MAIN")
        NotificationRestartTask(ref, activity, false).run()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("app.restart.MAIN", started.action)
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Masks to just the two flags, so any extra flags on the intent don't fail the check.
        assertEquals(flags, started.flags and flags)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun failedStartKeepsEverythingAlive() {
        // Leaving the element null means there is no intent, so nothing launches and the activity
        // stays alive.
        NotificationRestartTask(Ref.ObjectRef<Intent>(), activity, true).run()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }
}
