package app.emoji

import android.content.pm.PackageManager
import android.content.pm.Signature
import app.compat.LegacySignatures

/** Reads a package's signatures from its signing info, through GET_SIGNING_CERTIFICATES (API 28+). */
class ApiP28Signatures(kind: Int) : LegacySignatures(kind) {
    @Throws(PackageManager.NameNotFoundException::class)
    override fun getSigningSignatures(packageManager: PackageManager, packageName: String): Array<Signature> {
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            .signingInfo!!.apkContentsSigners
    }
}
