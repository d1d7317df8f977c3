package com.hihonor.mcs.fitness.wear.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stands in for Honor Wear Kit's SecurityUtil: message digests and the hex digits ApkUtil prints
 * a signature hash with.
 */
public final class SecurityUtil {
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private SecurityUtil() {
    }

    /** An unknown algorithm gives an empty digest. */
    public static byte[] digest(byte[] data, String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error("SecurityUtil", "no digest " + algorithm);
            return new byte[0];
        }
    }
}
