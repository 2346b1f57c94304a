/*
 * Reports events to TDataMaster behind the SDK's ReportInterface. init sets up TDataMaster with
 * the activity and a log level taken from debug config. reportEvent takes a source id from
 * configuration and sends either raw bytes, a file's contents or a parameter map. The file path
 * reads the whole file into memory and sends it as binary. setPushToken only logs.
 */
package com.tencent.gcloud.msdk.report;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.Report.ReportInterface;
import com.tencent.gcloud.msdk.tools.FileUtils;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.tdm.TDataMaster;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public class TDMReport implements ReportInterface {

    /**
     * Configuration key for the source id that goes with every event; getSrcId falls back to 0
     * when it is not set.
     */
    private final String REPORT_TDM_SRC_ID = "TDM_SRC_ID";
    /**
     * The debug-config key and the channel name reported in init share the value TDM.
     */
    private final String MSDK_TDM_DEBUG = "TDM";
    private final String MSDK_TDM_CHANNEL = "TDM";

    @Override
    public void init() {
        MSDKLog.d("TDM init start");
        TDataMaster.getInstance().initialize(MSDKPlatform.getActivity());

        boolean _isDebug =
                IT.getDebugConfig(MSDK_TDM_DEBUG, false);
        // Debug config TDM set to true selects log level 1; otherwise level 3 is used.
        TDataMaster.getInstance().setLogLevel(_isDebug ? 1 : 3);
        // Reports the plugin together with the SDK version string that TDataMaster returns.
        IT.reportPlugin("5.16.000.4093", MSDK_TDM_CHANNEL,
                TDataMaster.getInstance().getTDMSDKVersion(), null, null);
    }

    @Override
    public void reportEvent(String flowID, String eventName,
                            HashMap<String, String> params,
                            boolean isRealTime, String extraJson) {

        MSDKLog.d("[" + flowID + "] reportEvent eventName : " + eventName
                + ", isRealTime : " + isRealTime
                + ", params : " + (params != null ? params.toString() : "NULL")
                + " extraJson : " + extraJson);

        // Only the event name is required; a missing source id is logged in getSrcId, but the
        // event is still sent with 0.
        if (IT.isEmpty(eventName)) {
            MSDKLog.e("eventName is empty, return");
            return;
        }

        int srcID = getSrcId();

        // Payload choice has a fixed order: MSDKReportBinary first, then MSDKReportFile, then the
        // plain parameter map. If both keys are present the file is ignored. The binary and file
        // paths send no other parameters. A null map is passed on as it is.
        if (params != null && params.containsKey("MSDKReportBinary")) {

            String dataInfo = params.get("MSDKReportBinary");
            // The string is turned into bytes with the platform default charset, then sent through
            // the same binary path as file contents.
            byte[] dataBinary = dataInfo.getBytes();
            reportBinary(eventName, srcID, dataBinary);

        } else if (params != null && params.containsKey("MSDKReportFile")) {

            String unityFileName = params.get("MSDKReportFile");
            reportFile(eventName, srcID, unityFileName);
        } else {
            TDataMaster.getInstance().reportEvent(srcID, eventName, params);
        }
    }

    private void reportFile(String eventName, int srcID, String fileName) {

        // A missing file drops the event with an error log; it does not fall back to the parameter
        // map.
        if (!FileUtils.isFileExist(fileName)) {
            MSDKLog.e("file is not exists, return");
            return;
        }

        byte[] dataBuffer = readFile(fileName);
        // A file that cannot be opened or read drops the event too.
        if (dataBuffer == null) {
            MSDKLog.e("file can not be read, return");
            return;
        }
        reportBinary(eventName, srcID, dataBuffer);
    }

    private void reportBinary(String eventName, int srcID, byte[] dataInfo) {
        // The length passed is the full array length, so for files the whole buffer from readFile
        // is sent.
        TDataMaster.getInstance().reportBinary(srcID, eventName, dataInfo, dataInfo.length);
    }

    private int getSrcId() {
        int srcID = IT.getConfig(REPORT_TDM_SRC_ID, 0);
        if (srcID == 0) {
            MSDKLog.e("TDM SRC_ID is null");
        }
        return srcID;
    }

    /**
     * Sizes the buffer from available() and fills it with a single read call; it returns null only
     * when opening the file or sizing the buffer throws, and once the array is allocated that
     * array is returned.
     */
    private byte[] readFile(String unityFileName) {

        File file = new File(unityFileName);

        byte[] buffer = null;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            buffer = new byte[fis.available()];
            int bytesRead = fis.read(buffer);
            if (bytesRead == -1) {
                MSDKLog.e("read from file error");
            }
        } catch (FileNotFoundException e) {
            MSDKLog.e(e.getMessage());
        } catch (IOException e) {
            MSDKLog.e("error occur while file read, message : " + e.getMessage());
        } finally {
            // The stream is closed whenever it was opened; a failure to close is only logged.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    MSDKLog.e("error occur while close file, message : " + e.getMessage());
                }
            }
        }
        return buffer;
    }

    @Override
    public void setPushToken(String flowID, String token) {
        MSDKLog.d("[ " + flowID + " ] TDMReport push token, not need");
    }
}
