/*
 * Encrypts host names and decrypts answers when idChanged is true, and passes text through
 * unchanged otherwise. Both directions build a fresh DES cipher from ConfigHolder's encrypt key,
 * and the encrypted form travels as lowercase hex.
 */
package com.tencent.msdk.dns.core.config;

import com.tencent.msdk.dns.base.log.DnsLog;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * With an HTTPDNS id of its own (idChanged), the domain and the answer are DES/ECB/PKCS5 encrypted
 * with the encrypt key and hex-encoded. With the default id they travel as plain text (the free
 * service). A key or text that does not work gives "".
 */
final class DnsCipher {

    static String encrypt(boolean idChanged, String plaintext, String deviceId) {
        if (!idChanged) {
            return plaintext;
        }
        try {
            byte[] out = des(Cipher.ENCRYPT_MODE).doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(out.length * 2);
            for (byte b : out) {
                // The masks undo sign extension: the byte -93 gives hi 10 and lo 3, written "a3".
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            DnsLog.w(e, "Encrypt failed for id %s", deviceId);
            return "";
        }
    }

    static String decrypt(boolean idChanged, String ciphertext, String deviceId) {
        if (!idChanged) {
            return ciphertext;
        }
        try {
            // Each byte needs two hex digits, so an odd length cannot be decoded and yields "".
            if (ciphertext.length() % 2 != 0) {
                return "";
            }
            byte[] in = new byte[ciphertext.length() / 2];
            for (int i = 0; i < in.length; i++) {
                // Character.digit accepts upper- and lowercase hex and returns -1 for any other
                // character, which yields "".
                int hi = Character.digit(ciphertext.charAt(2 * i), 16);
                int lo = Character.digit(ciphertext.charAt(2 * i + 1), 16);
                if (hi < 0 || lo < 0) {
                    return "";
                }
                in[i] = (byte) ((hi << 4) | lo);
            }
            return new String(des(Cipher.DECRYPT_MODE).doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            DnsLog.w(e, "Decrypt failed for id %s", deviceId);
            return "";
        }
    }

    private static Cipher des(int mode) throws Exception {
        String key = ConfigHolder.getEncryptKey();
        if (key == null) {
            throw new IllegalStateException("no encrypt key");
        }
        // A new Cipher per call, since a Cipher instance holds state and is not thread-safe.
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return cipher;
    }
}
