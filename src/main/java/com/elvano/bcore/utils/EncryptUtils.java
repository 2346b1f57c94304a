package com.elvano.bcore.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encoding helpers of the SDK.
 */
public class EncryptUtils {

    /**
     * Decodes Base64 text into a UTF-8 string; null or bad input gives "".
     */
    public static String deBase64fromString(String str) {
        if (str == null) {
            return "";
        }
        try {
            return new String(Base64.decode(str, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
