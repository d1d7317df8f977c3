/*
 * Looks up the running app's own package through the package manager, either to return its package
 * name or to hash its first signing certificate with SHA-256 into a hex string. Any lookup failure
 * is logged and yields an empty string for the name or null for the hash.
 */
package com.hihonor.mcs.fitness.wear.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

/**
 * APK utils
 *
 */
public class ApkUtil {
    private static final String TAG = ApkUtil.class.getName();

    /**
     * get packageName
     *
     * @param context context
     * @return packageName
     */
    public static String getPackageName(Context context) {
        // A null context gives an empty string here, whereas getSignatureSha256 returns null.
        if (context == null) {
            return "";
        }
        try {
            // Flags of 0 request no extra package data; only the name is read back.
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error(TAG, "getPackageName packageName not found");
            return "";
        }
    }

    /**
     * get signature sha256
     *
     * @param context context
     * @return sha256
     */
    public static String getSignatureSha256(Context context) {
        String signatureSha256 = null;
        if (context == null) {
            LogUtil.warn(TAG, "null context");
            return signatureSha256;
        }
        String packageName = context.getPackageName();
        if (packageName == null) {
            LogUtil.warn(TAG, "null packageName info");
            return signatureSha256;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            LogUtil.warn(TAG, "null PackageManager.");
            return signatureSha256;
        }
        Signature[] signatures = null;
        // From Android R onward signers come from SigningInfo; older releases use the signatures
        // field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                PackageInfo packageInfo = packageManager
                        .getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                if (packageInfo == null) {
                    LogUtil.warn(TAG, "null package info");
                    return signatureSha256;
                }
                SigningInfo signingInfo = packageInfo.signingInfo;
                if (signingInfo != null) {
                    // getApkContentsSigners gives the certificates the APK is currently signed
                    // with.
                    signatures = signingInfo.getApkContentsSigners();
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.warn(TAG, "getPackageSignature NameNotFoundException.");
                signatures = null;
            }
        } else {
            try {
                PackageInfo packageInfo = packageManager
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                if (packageInfo != null) {
                    signatures = packageInfo.signatures;
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.warn(TAG, "getPackageSignature NameNotFoundException.");
                signatures = null;
            }
        }
        // A missing or empty signer list ends with null rather than a hash.
        if (signatures == null || signatures.length == 0) {
            LogUtil.warn(TAG, "null sign info");
            return signatureSha256;
        }
        // Only the first signer is hashed, even when several are present.
        byte[] digest = SecurityUtil.digest(signatures[0].toByteArray(), "SHA-256");
        // Each digest byte becomes two hex characters, so a 32-byte SHA-256 digest gives 64
        // characters.
        StringBuilder builder = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // The byte is widened to int, so masking keeps negative values in range: for -89
            // (0xA7) the high nibble is 160 >> 4 = 10 and the low nibble is 7, giving two indexes
            // into HEX_DIGITS.
            builder.append(SecurityUtil.HEX_DIGITS[(b & 0xf0) >> 4]);
            builder.append(SecurityUtil.HEX_DIGITS[b & 0xf]);
        }
        signatureSha256 = builder.toString();
        LogUtil.debug(TAG, "sha256:" + signatureSha256);
        return signatureSha256;
    }
}
