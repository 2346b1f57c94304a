/*
 * Reads channel settings from one ID-value pair in the APK Signing Block of V2/V3-signed packages.
 * readBlockValue gets the central directory offset from the end-of-central-directory record,
 * checks the block footer just before it, then walks the pairs until the wanted id; readValues
 * parses that value as Properties lines. A missing or malformed block gives null and so empty
 * Properties, while a bad pair length throws IOException.
 */
package com.tencent.gcloud.msdk.tools.apkchannel.v2;

import com.tencent.gcloud.msdk.tools.apkchannel.v1.ApkExternalInfoTool;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 描述：V2/V3签名包的渠道信息，写在APK Signing Block的一个ID-value对中（key=value，每行一项）
 */
public class ApkChannelTool {

    /** ID of the pair that holds the channel text. */
    public static final int CHANNEL_BLOCK_ID = 0x4d53444b;
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_ADJUST_TRACKER_TOKEN = "adjustTrackerToken";
    private static final long MAGIC_LO = 0x20676953204b5041L;   // "APK Sig "
    private static final long MAGIC_HI = 0x3234206b636f6c42L;   // "Block 42"

    public static String readChannel(String apkPath) throws IOException {
        return readValues(apkPath).getProperty(KEY_CHANNEL);
    }

    public static String readAdjustTrackerToken(String apkPath) throws IOException {
        return readValues(apkPath).getProperty(KEY_ADJUST_TRACKER_TOKEN);
    }

    private static Properties readValues(String apkPath) throws IOException {
        Properties properties = new Properties();
        byte[] value = readBlockValue(apkPath, CHANNEL_BLOCK_ID);
        if (value != null) {
            properties.load(new StringReader(new String(value, StandardCharsets.UTF_8)));
        }
        return properties;
    }

    /**
     * The signing block sits right before the central directory: size (8), pairs of
     * length (8) + id (4) + value, size again (8) and the 16-byte magic.
     */
    static byte[] readBlockValue(String apkPath, int id) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(apkPath, "r")) {
            long cdOffset = centralDirectoryOffset(raf);
            // The smallest block needs 32 bytes before the central directory: the leading 8-byte
            // size plus the 24-byte footer.
            if (cdOffset < 32) {
                return null;
            }
            ByteBuffer footer = read(raf, cdOffset - 24, 24);
            long blockSize = footer.getLong();
            if (footer.getLong() != MAGIC_LO || footer.getLong() != MAGIC_HI
                    || blockSize < 24 || blockSize > cdOffset - 8) {
                return null;
            }
            // Pairs begin right after the leading size field and stop before the 24-byte footer;
            // e.g. a blockSize of 4096 gives 4072 pair bytes.
            ByteBuffer pairs = read(raf, cdOffset - blockSize, (int) (blockSize - 24));
            while (pairs.remaining() >= 12) {
                long pairLength = pairs.getLong();
                // A length under 4 cannot hold the id, and one longer than what is left would run
                // past the pair area.
                if (pairLength < 4 || pairLength > pairs.remaining()) {
                    throw new IOException("bad signing block pair length " + pairLength);
                }
                int pairId = pairs.getInt();
                // The pair length includes the 4-byte id, so the value is the remainder.
                int valueLength = (int) (pairLength - 4);
                if (pairId == id) {
                    byte[] value = new byte[valueLength];
                    pairs.get(value);
                    return value;
                }
                pairs.position(pairs.position() + valueLength);
            }
        }
        return null;
    }

    private static long centralDirectoryOffset(RandomAccessFile raf) throws IOException {
        long eocd = ApkExternalInfoTool.findEndOfCentralDirectory(raf);
        // Offset 16 of the end record holds the unsigned 32-bit central directory offset; the mask
        // keeps values above 2 GB positive.
        return eocd < 0 ? -1 : read(raf, eocd + 16, 4).getInt() & 0xFFFFFFFFL;
    }

    private static ByteBuffer read(RandomAccessFile raf, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        raf.seek(offset);
        raf.readFully(bytes);
        // Zip and APK signing structures are little-endian.
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
