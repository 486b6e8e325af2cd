/*
 * Checks at run time that a fragment of the app's signing signature matches an embedded string and
 * ends the process when it does not. verify gets the signature through getSafeSignature, which
 * returns an empty string if the package manager's inner object is a proxy, the application class
 * looks replaced, or any lookup throws. An empty or short signature makes substring throw, and
 * that, like any mismatch, ends in killProcess.
 */
package integrity

import android.content.Context
import android.content.pm.PackageManager
import kotlin.random.Random
import java.lang.reflect.Proxy
import kotlin.system.exitProcess

object IntegrityChecker {

    /**
     * Seeded from the clock once, when the object is first used; it only picks the prefix length
     * in the partial comparison.
     */
    private val startTimeValue: Random = Random(System.currentTimeMillis())

    private fun killProcess(): Nothing {
        android.os.Process.killProcess(android.os.Process.myPid())
        exitProcess(0)
    }

    private fun getSafeSignature(context: Context): String {
        return try {
            when {
                isPackageManagerProxied(context) -> ""
                hasKillerHook(context) -> ""
                else -> getSignatureChars(context)
            }
        } catch (e: Exception) {
            ""
        }
    }

    private fun isPackageManagerProxied(context: Context): Boolean {
        return try {
            // Reads the private mPM field by reflection; any failure there counts as not proxied.
            val field = context.packageManager.javaClass.getDeclaredField("mPM")
            field.isAccessible = true
            val pm = field.get(context.packageManager)
            Proxy.isProxyClass(pm.javaClass)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    // Detects a replaced application class or one derived from a "Killer" class
    private fun hasKillerHook(context: Context): Boolean {
        val app = context.applicationContext
        // Any application class whose simple name differs from BrowserApp counts as hooked.
        if (app.javaClass.simpleName != "BrowserApp") return true

        var currentClass: Class<*>? = app.javaClass.superclass
        while (currentClass != null && currentClass.name != "android.app.Application") {
            if (currentClass.name.contains("Killer")) return true
            currentClass = currentClass.superclass
        }
        return false
    }

    private fun getSignatureChars(context: Context): String {
        return try {
            val pkgInfo = context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_SIGNATURES
            )
            pkgInfo.signatures!![0].toCharsString()
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    @JvmStatic
    fun verify(context: Context) {
        try {
            // Takes characters 1121 up to 1152, 31 in all, the same length as the embedded string.
            val sig = getSafeSignature(context).substring(1121, 1152)
            val sigBytes = sig.toByteArray()
            val secretBytes = "ccfd0118537a0c3c018583070a3d28c".toByteArray()

            if (System.currentTimeMillis() % 2 == 0L) {
                // Compares only a randomly sized prefix of the signature fragment
                var result = 0
                // end ranges from 0 to size/2 minus one, so with 31 bytes it is 0 to 14 and the
                // loop checks 1 to 15 bytes.
                val end = startTimeValue.nextInt(0, sigBytes.size / 2)
                for (i in 0..end) {
                    if (sigBytes[i] != secretBytes[i]) {
                        result = 0x00000010
                        break
                    }
                    result = 0x08000000
                }
                // result stays 0x08000000 only when every checked byte matched; 0x10 after a
                // mismatch makes the xor nonzero.
                if (result xor 0x08000000 != 0) killProcess()
            } else {
                if (!secretBytes.contentEquals(sigBytes)) killProcess()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            killProcess()
        }
    }
}
