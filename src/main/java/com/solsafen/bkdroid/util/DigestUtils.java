package com.solsafen.bkdroid.util;

import android.util.Log;

import net.iharder.Base64;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utility class for Digest processing.<br />
 * This class do base64 and md5 processing.
 */
public class DigestUtils {

    /**
     * Used for logging purpose
     */
    private static final String TAG = "DigestUtils";

    private DigestUtils() {
        throw new UnsupportedOperationException("This is an utility class that should not be instantiated.");
    }

    /**
     * Encode the given string.<br />
     * The encoding is done in base 64 and url safe".
     *
     * @param source the source to encode.
     * @return the encoded source in base 64 and url safe, or null on error.<br />
     * Don't send null pointer.
     */
    public static String getBase64URLSafeString(String source) {
        // source must not be null. Returns null if encoding fails. The bytes come from the
        // platform default charset.
        String hash = null;
        try {
            hash = Base64.encodeBytes(source.getBytes(), Base64.URL_SAFE);
        } catch (IOException e) {
            Log.w(TAG, e);
        }

        return hash;
    }

    /**
     * Digest the given string using the MD5 algorithm.<br />
     *
     * @param source the source to encode.
     * @return the MD5 digest as a lowercase hexadecimal string.<br />
     * Don't send null pointer.
     */
    public static String getMd5Hash(String source) {
        return getMd5Hash(source, false);
    }

    /**
     * Digest the given string using the MD5 algorithm.<br />
     *
     * @param source        the source to encode.
     * @param isUppercase bool to indicate if the Md5 should be in uppercase
     * @return the MD5 digest as a hexadecimal string, or an empty string on error.<br />
     * Don't send null pointer.
     */
    public static String getMd5Hash(String source, boolean isUppercase) {
        String md5;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(source.getBytes());
            // A signum of 1 reads the digest as positive. toString drops leading zeros, so the
            // loop pads back to 32 hex digits (16 bytes): a digest starting with byte 0x0a yields
            // "a…", which is padded to "0a…".
            md5 = new BigInteger(1, hash).toString(16);

            // Replace the "0" missing at the start
            // if needed.
            while (md5.length() < 32) {
                md5 = "0" + md5;
            }

            if (isUppercase) {
                md5 = md5.toUpperCase();
            }
        } catch (NoSuchAlgorithmException e) {
            Log.w(TAG, e);
            // An empty string, not null, signals that MD5 is unavailable.
            md5 = "";
        }

        return md5;
    }
}
