package com.fensavio.transceiver.transceivertool.util;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

public class CosSigUtil {
    /**
     * A random id of letters, digits and '-', usable as a DNS label.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Lower-case hex MD5 digest, or "" when data is null.
     */
    public static String md5(byte[] data) {
        if (data == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtil.e("ENQSDK", e.toString());
            return "";
        }
    }
}
