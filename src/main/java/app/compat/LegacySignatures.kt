package app.compat

import android.content.pm.PackageManager
import android.content.pm.Signature

/** Reads a package's signatures the pre-API 28 way, through GET_SIGNATURES. */
open class LegacySignatures(kind: Int) {
    @Suppress("DEPRECATION")
    @Throws(PackageManager.NameNotFoundException::class)
    open fun getSigningSignatures(packageManager: PackageManager, packageName: String): Array<Signature> {
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures!!
    }
}
