/*
 * Reads channel settings from the zip comment of a V1-signed APK. findEndOfCentralDirectory scans
 * backwards for the end record, readZipComment copies the bytes after it, and readComment parses
 * them as Properties lines. Each public reader opens and parses the file again. ApkChannelTool
 * reuses findEndOfCentralDirectory to locate the central directory.
 */
package com.tencent.gcloud.msdk.tools.apkchannel.v1;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 描述：V1签名包的渠道信息，写在zip文件注释中（key=value，每行一项）
 */
public class ApkExternalInfoTool {

    private static final String KEY_CHANNEL_ID = "channelId";
    private static final String KEY_ADJUST_TRACKER_TOKEN = "adjustTrackerToken";
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;

    public static String readChannelId(File apk) throws IOException {
        return readComment(apk).getProperty(KEY_CHANNEL_ID);
    }

    public static String readAdjustTrackerToken(File apk) throws IOException {
        return readComment(apk).getProperty(KEY_ADJUST_TRACKER_TOKEN);
    }

    private static Properties readComment(File apk) throws IOException {
        Properties properties = new Properties();
        byte[] comment = readZipComment(apk);
        if (comment != null) {
            // A missing comment leaves the Properties empty, so the readers return null.
            properties.load(new StringReader(new String(comment, StandardCharsets.UTF_8)));
        }
        return properties;
    }

    /**
     * The end-of-central-directory record is the last record of the zip; its comment length sits
     * 20 bytes in and the comment (at most 65535 bytes) ends the file. Answers its offset, or -1.
     */
    public static long findEndOfCentralDirectory(RandomAccessFile raf) throws IOException {
        long length = raf.length();
        // The comment is at most 0xFFFF bytes, so the record cannot start before length - 22 -
        // 65535. For a 100-byte file the scan runs from 78 down to 0.
        long minStart = Math.max(0, length - EOCD_MIN_SIZE - 0xFFFF);
        for (long pos = length - EOCD_MIN_SIZE; pos >= minStart; pos--) {
            raf.seek(pos);
            // Zip fields are little-endian while RandomAccessFile reads big-endian, hence
            // reverseBytes.
            if (Integer.reverseBytes(raf.readInt()) != EOCD_SIGNATURE) {
                continue;
            }
            raf.seek(pos + 20);
            int commentLength = Short.reverseBytes(raf.readShort()) & 0xFFFF;
            // A signature that happens to appear inside the comment bytes is rejected unless its
            // comment length reaches exactly to the end of the file.
            if (pos + EOCD_MIN_SIZE + commentLength == length) {
                return pos;
            }
        }
        return -1;
    }

    static byte[] readZipComment(File apk) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(apk, "r")) {
            long pos = findEndOfCentralDirectory(raf);
            if (pos < 0) {
                return null;
            }
            byte[] comment = new byte[(int) (raf.length() - pos - EOCD_MIN_SIZE)];
            raf.seek(pos + EOCD_MIN_SIZE);
            raf.readFully(comment);
            return comment;
        }
    }
}
