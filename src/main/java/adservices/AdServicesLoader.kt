/*
 * Runs a context-taking call and turns a missing-class error from absent adservices code into a
 * debug log and a null result.
 */
package adservices

import android.content.Context
import android.util.Log
import functions.ContextFunction

object AdServicesLoader {

    fun <T> invokeSafely(
        context: Context,
        tag: String,
        manager: ContextFunction<in Context, out T>,
    ): T? {
        return try {
            manager.invoke(context)
        } catch (ex: NoClassDefFoundError) {
            Log.d(
                tag,
                "Unable to find adservices code, check manifest for uses-library tag, versionS=" + AdServicesVersion.getVersion()
            )
            null
        }
    }
}
