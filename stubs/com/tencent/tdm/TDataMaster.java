// Stand-in for the TDM analytics SDK (com.tencent.tdm.TDataMaster), also reached by reflection as
// com.tencent.tdm.MinoMex and com.minomex.tdm.MinoMex: it keeps each event and binary report it gets
// and prints it.
package com.tencent.tdm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TDataMaster {
    /** One reported event or binary report. */
    public static class Record {
        public final int srcId;
        public final String name;
        public final Map<String, String> fields;
        public final byte[] data;

        Record(int srcId, String name, Map<String, String> fields, byte[] data) {
            this.srcId = srcId;
            this.name = name;
            this.fields = fields;
            this.data = data;
        }
    }

    private static final TDataMaster sInstance = new TDataMaster();

    public final List<Record> records = new ArrayList<Record>();
    private final String uid = UUID.randomUUID().toString();
    private Context context;
    private boolean reportEnabled = true;
    private boolean deviceInfoEnabled = true;
    private int logLevel = 3;

    public static TDataMaster getInstance() {
        return sInstance;
    }

    public void initialize(Context context) {
        this.context = context;
    }

    public boolean isInitialized() {
        return context != null;
    }

    public void enableReport(boolean enable) {
        reportEnabled = enable;
    }

    public void enableDeviceInfo(boolean enable) {
        deviceInfoEnabled = enable;
    }

    public boolean isDeviceInfoEnabled() {
        return deviceInfoEnabled;
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public String getTDMSDKVersion() {
        // This stub gives a fixed version string, while the SDK reports the version of its own
        // build.
        return "1.0.0";
    }

    public String getTDMUID() {
        return uid;
    }

    /**
     * In this stub, events, and binary reports below, are kept in records and printed rather than
     * sent to the analytics service as the SDK does.
     */
    public void reportEvent(int srcId, String eventName, Map<String, String> eventInfo) {
        if (!reportEnabled) {
            return;
        }
        Map<String, String> fields = eventInfo == null ? new HashMap<String, String>() : new HashMap<String, String>(eventInfo);
        synchronized (records) {
            records.add(new Record(srcId, eventName, fields, null));
        }
        System.out.println("TDM event " + srcId + " " + eventName + " " + fields);
    }

    public void reportBinary(int srcId, String eventName, byte[] data, int length) {
        if (!reportEnabled) {
            return;
        }
        byte[] copy = new byte[Math.min(length, data.length)];
        System.arraycopy(data, 0, copy, 0, copy.length);
        synchronized (records) {
            records.add(new Record(srcId, eventName, null, copy));
        }
        System.out.println("TDM binary " + srcId + " " + eventName + " " + copy.length + " bytes");
    }

    /** The records named eventName, oldest first. */
    public List<Record> recordsNamed(String eventName) {
        List<Record> named = new ArrayList<Record>();
        synchronized (records) {
            for (Record record : records) {
                if (record.name.equals(eventName)) {
                    named.add(record);
                }
            }
        }
        return named;
    }
}
