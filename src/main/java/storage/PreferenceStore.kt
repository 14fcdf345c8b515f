/*
 * Opens the app's private preferences file, named from its package name plus a suffix.
 */
package storage

import android.content.Context
import android.content.SharedPreferences

object PreferenceStore {

    fun getPreferences(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences(ctx.packageName + "_preferences", Context.MODE_PRIVATE)
}
