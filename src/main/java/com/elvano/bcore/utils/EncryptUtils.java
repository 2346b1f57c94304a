package com.elvano.bcore.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class EncryptUtils {

    /** Base64 text decoded to a UTF-8 string. */
    public static String deBase64fromString(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
