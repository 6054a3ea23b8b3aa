/*
 * Hashes the first signature the package manager reports for this app's own package and formats
 * the digest as hex. The Context is kept only to reach the package manager and the package name.
 */
package com.meltavex.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * Reads the SHA-1 fingerprint of the certificate that signed this app, as colon-separated hex
 * pairs, e.g. "3a:0f:...". An unsigned package or a failed lookup gives "".
 */
public class SignCheck {
    private final Context context;

    public SignCheck(Context context) {
        this.context = context;
    }

    public String GetCertificateSHA1Fingerprint() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // %02x on a signed byte gives two lowercase digits, e.g. -1 gives "ff"; with the
                // colons, the 20 SHA-1 bytes make 59 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, such as the package not being found, is logged and gives the same "" as
            // a missing signature.
            LogUtil.printStackTrace(e);
            return "";
        }
    }
}
