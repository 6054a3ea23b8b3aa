/*
 * Turns a Bitmap into PNG bytes and a byte array into its SHA-1 digest as lowercase hex;
 * getSha1(Bitmap) chains the two.
 */
package com.meltavex.utilities;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtils {
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public static String getString(byte[] data) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // Appends each byte's signed decimal value with no separator, so {1, -2} yields "1-2".
            buffer.append(data[i]);
        }
        return buffer.toString();
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        int sz = bytes.length;
        for (int i = 0; i < sz; i++) {
            // %02x formats a negative byte as its unsigned value, so -1 becomes "ff"; a 20-byte
            // SHA-1 digest gives 40 characters.
            hex.append(String.format("%02x", bytes[i]));
        }
        return hex.toString();
    }

    public static String getSha1(Bitmap bmp) {
        return getSha1(Bitmap2Bytes(bmp));
    }

    public static String getSha1(byte[] array) {
        // Stays empty if SHA-1 is unavailable, so callers get "" rather than an exception.
        String retSha1 = "";
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(array);
            byte[] output = sha1.digest();
            retSha1 = bytesToHex(output);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return retSha1;
    }
}
