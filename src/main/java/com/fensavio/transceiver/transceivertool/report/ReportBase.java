/*
 * Provides the single reporter that sends task results and uploads files through whichever
 * reporting library is present at runtime. init must run first: it copies identity fields from
 * TransceiverManager and device details into this object, then looks up the TDM reporter and, only
 * if that is unusable, the Beacon UserAction class, keeping the found methods in static fields.
 * report2Tdm merges those common fields with the caller's map and sends one event through TDM,
 * else Beacon, else only logs. upload2Tdm sends a file either as a TDM binary report or by HTTP
 * PUT to a checked host, deleting the local file only after success.
 */
package com.fensavio.transceiver.transceivertool.report;

import android.os.Build;

import com.fensavio.transceiver.TransceiverManager;
import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.util.DeviceInfoUtil;
import com.fensavio.transceiver.transceivertool.util.FileUtil;
import com.fensavio.transceiver.transceivertool.util.HttpUtil;
import com.fensavio.transceiver.transceivertool.util.LogUtil;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ReportBase {
    private static final String TAG = "ENQSDK";
    /**
     * Set only by init; a usable TDM makes init return before Beacon is checked, so Beacon is used
     * only when TDM is not.
     */
    private static boolean mIsBeaconAvailable = false;
    private static boolean mIsTdmAvailable = false;

    /**
     * Reflection handles, so neither library is needed at compile time; the TDM handles may be
     * filled even when mIsTdmAvailable stays false because the UID check failed.
     */
    private static Object sTDMInstance;
    private static Method sMethodReportDataToTDMMap;
    private static Method sMethodReportDataToTDMBin;
    private static Method sMethodReportDataToBeacon;

    /**
     * Created eagerly; its instance fields stay null until init runs, and report2Tdm would send
     * those nulls.
     */
    private static final ReportBase ourInstance = new ReportBase();

    public static ReportBase getInstance() {
        return ourInstance;
    }

    private ReportBase() {

    }

    private String appid;
    private String openId;
    private String xid;
    private String executeScene;

    private String mobileType;
    private String osType;
    private String model;
    private String osVersion;
    private String manufacturer;
    private String isRoot;
    private String sdkVersion;

    /**
     * Identity values are read once here, so changes to TransceiverManager's appid, openid, xid or
     * scene reach reports only after init runs again; netprottype and netaccesstype are instead
     * read on every report.
     */
    public void init() {
        appid = TransceiverManager.getInstance().appid;
        openId = TransceiverManager.getInstance().openid;
        xid = TransceiverManager.getInstance().xid;
        executeScene = TransceiverManager.getInstance().scene;

        mobileType = String.valueOf(DeviceInfoUtil.isRunningOnEmulator());
        osType = "android";
        model = android.os.Build.MODEL;
        osVersion = android.os.Build.VERSION.RELEASE;
        manufacturer = Build.MANUFACTURER;

        sdkVersion = "1.1.0.1";
        isRoot = String.valueOf(DeviceInfoUtil.isRooted());

        LogUtil.i("ENQSDK", "ENQ transceivertool version is " + sdkVersion);

        // Two class names are tried in turn; a missing class only prints a stack trace and leaves
        // tdmReport null.
        Class tdmReport = null;
        try {
            tdmReport = Class.forName("com.minomex.tdm.MinoMex");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //check TDM
        if (null == tdmReport) {
            try {
                tdmReport = Class.forName("com.tencent.tdm.MinoMex");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null != tdmReport) {
            try {
                // getInstance is static, hence the null receiver; getTDMUID is then called on the
                // returned instance.
                sTDMInstance = tdmReport.getMethod("getInstance").invoke(null);
                sMethodReportDataToTDMMap = tdmReport.getMethod("reportEvent", int.class, String.class, Map.class);
                sMethodReportDataToTDMBin = tdmReport.getMethod("reportBinary", int.class, String.class, byte[].class, int.class);

                String tdmUid = (String)tdmReport.getMethod("getTDMUID").invoke(sTDMInstance);
                LogUtil.d(TAG,"tdmUid is "+tdmUid);
                // A UID longer than 3 characters is taken as proof that TDM is set up; a null or
                // shorter one leaves TDM off and falls through to the Beacon check.
                if (null != tdmUid && tdmUid.length() > 3) {
                    LogUtil.d(TAG,"tdm is avaiable.");
                    mIsTdmAvailable = true;
                    return ;
                } else {
                    LogUtil.d(TAG,"tdm is not available.");
                }
            } catch (Throwable throwable) {
                // Throwable is caught so a missing method or a linkage error inside the library
                // also just leaves TDM off instead of failing init.
                throwable.printStackTrace();
                LogUtil.e(TAG, "check tdm exception. ");
            }
        }

        //check Beacon
        try {
            Class userAction= Class.forName("com.tencent.beacon.event.UserAction");
            // getQIMEI is static; its value decides availability the same way as the TDM UID, by
            // being longer than 3 characters.
            String beaconUid = (String)userAction.getMethod("getQIMEI").invoke(null);
            LogUtil.d(TAG,"beaconUid is " + beaconUid);
            // The looked-up signature must match onUserAction exactly, or getMethod throws and
            // Beacon stays unavailable.
            sMethodReportDataToBeacon = userAction.getMethod("onUserAction",
                            String.class,
                            boolean.class,
                            long.class,
                            long.class,
                            Map.class,
                            boolean.class,
                            boolean.class);
            if (null != beaconUid && beaconUid.length() > 3) {
                LogUtil.d(TAG,"beacon is avaiable.");
                mIsBeaconAvailable = true;
            } else {
                LogUtil.d(TAG,"beacon is not available.");
            }
        } catch (Throwable e) {
            LogUtil.d(TAG, "check beacon exception. " + e.toString());
        }

    }

    /**
     * Builds the event map from the fields set by init plus the live network fields, then overlays
     * extraInfo, so a caller key such as "appid" replaces the common value.
     */
    public void report2Tdm(String eventName, HashMap<String, String> extraInfo) {
        Map<String, String> eventInfo = new HashMap<String, String>();

        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        eventInfo.put("report_time", df.format(new Date()));
        eventInfo.put("sdk_version", sdkVersion);
        eventInfo.put("appid", appid);
        eventInfo.put("manufacturer", manufacturer);
        eventInfo.put("model", model);
        eventInfo.put("mobile_type", mobileType);
        eventInfo.put("open_id", openId);
        eventInfo.put("xid", xid);
        eventInfo.put("executeScene", executeScene);
        eventInfo.put("os_type", osType);
        eventInfo.put("os_version", osVersion);
        eventInfo.put("is_root", isRoot);
        eventInfo.put("netprottype", TransceiverManager.getInstance().netprottype);
        eventInfo.put("netaccesstype", TransceiverManager.getInstance().netaccesstype);

        eventInfo.putAll(extraInfo);
        boolean result = false;
        if(mIsTdmAvailable && sTDMInstance!=null && sMethodReportDataToTDMMap!=null){
            try {
                // The event name gets the "ENQ_" prefix, e.g. "localTaskApi" becomes
                // "ENQ_localTaskApi"; the same constant 20014 is passed here and in the binary
                // upload.
                sMethodReportDataToTDMMap.invoke(sTDMInstance,20014, "ENQ_" + eventName, eventInfo);
                LogUtil.i("ENQSDK", String.format("[tdm]%s", eventInfo.toString()));
            } catch (Exception e) {
                // Send failures are only logged; the method returns nothing, so callers cannot
                // tell whether the event went out.
                LogUtil.d(TAG,"ReportBase:report2Tdm: exception.");
            }
        } else if(mIsBeaconAvailable && null != sMethodReportDataToBeacon){
            try {
                // The boolean that onUserAction returns is only logged.
                result = (Boolean) sMethodReportDataToBeacon.invoke(null,
                        "ENQ_" + eventName,
                        true,
                        -1,
                        -1,
                        eventInfo,
                        true,
                        true);
                LogUtil.i("ENQSDK", String.format("[beacon]%s %s", result,eventInfo.toString()));
            } catch (Exception e) {
                LogUtil.i("ENQSDK", String.format("[beacon]%s %s", result,e.toString()));
            }
                
        } else{
            LogUtil.d(TAG,"tdm reportEvent is not Available");
        }
    }

    // 用统一的方式来上传文件到cos或者tdm
    public int upload2Tdm(String filePath, String dstName, String host, String sig, String uploadMethod){
        // Returns SUCCESS or an ErrorCode key; uploadMethod is matched ignoring case against
        // "tdm-binary" and "cos-put", and only those two do anything.
        int code = ErrorCode.SUCCESS.getKey();
        if (0 == uploadMethod.compareToIgnoreCase("tdm-binary")) {
            // Needs the TDM check in init to have succeeded; otherwise the file is not read and
            // REPORTER_UNAVAIL is returned.
            if(mIsTdmAvailable && sTDMInstance!=null && sMethodReportDataToTDMBin!=null){
                try {
                    // The whole file is read into memory and sent as one binary report named
                    // dstName; the local file is deleted only after invoke returns without an
                    // exception.
                    byte [] data = FileUtil.file2ByteArray(filePath);
                    sMethodReportDataToTDMBin.invoke(sTDMInstance, 20014, dstName, data, data.length);
                    LogUtil.d(TAG, "upload file by tdm, ok ");
                    FileUtil.deleteFile(filePath);
                    code = ErrorCode.SUCCESS.getKey();
                } catch (Exception e) {
                    LogUtil.e(TAG, String.format("upload file by tdm, exception:%s", e.toString()));
                    code = ErrorCode.ERROR_REPORTER_EXE_FAIL.getKey();
                }
            } else {
                LogUtil.d(TAG, "upload file by tdm, reporter unAvail ");
                code = ErrorCode.ERROR_REPORTER_UNAVAIL.getKey();
            }
        } else if (0 == uploadMethod.compareToIgnoreCase("cos-put")) {
            // Host checks go from cheap to strict: length of at least 10, then the fixed prefix
            // and suffix, then the label structure.
            if (host == null || host.length() < 10) {
                LogUtil.e(TAG, "uplod file by cos-put, host==null||host.length()<10");
                code = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            } else if (!(host.startsWith("transceivertool") && host.endsWith(".myqcloud.com"))) {
                LogUtil.e(TAG, "uplod file by cos-put, parse COS_DEFAULT_BUCKET or COS_DEFAULT_DOMAIN failed");
                code = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }else {
                // Splitting on dots must give exactly five labels; the fixed suffix supplies the
                // last two, so the host is one first label, "cos", one middle label and the
                // suffix, and any extra subdomain makes six and is rejected.
                String []hostArray = host.split("\\.");
                if(hostArray.length != 5){
                    LogUtil.e(TAG, "uplod file by cos-put, parse hostArray length failed:"+ hostArray.length);
                    code = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                } else if (!(hostArray[0].endsWith("YOUR_COS_APPID") && hostArray[1].compareToIgnoreCase("cos") == 0)) {
                    LogUtil.e(TAG, "uplod file by cos-put, parse COS_DEFAULT_APPID or cos failed");
                    code = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                } else {
                    String url = String.format("https://%s/%s", host, dstName);
                    HttpUtil uploadClient = new HttpUtil();
                    // Both timeouts are 3000 ms and apply to this client only.
                    uploadClient.setmReadTimeout(3000);
                    uploadClient.setmConnectTimeout(3000);
                    int cosCode = uploadClient.putFile(url, sig, filePath);
                    // As in the tdm-binary branch, the file is deleted only after a successful
                    // PUT, so a failed upload keeps it.
                    // 0 from putFile means there was no response. Only 200 counts as success, and
                    // every other status is reported as an auth failure.
                    if(0 == cosCode){
                        LogUtil.d(TAG, "upload file by cos-put, http resp is null ");
                        code = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                    }else if(200 == cosCode){
                        LogUtil.d(TAG, "upload file by cos-put, ok ");
                        FileUtil.deleteFile(filePath);
                        code = ErrorCode.SUCCESS.getKey();
                    }else{
                        LogUtil.e(TAG, "upload file by cos-put, Remote cosServer response:cos auth fail");
                        code = ErrorCode.ERROR_AUTH_COS.getKey();
                    }
                }
            }
        } else {
            // Any other method, for example "ftp", returns METHOD_UNSUPPORT without touching the
            // file.
            LogUtil.e(TAG, String.format("unSupport uploadMethod:%s", uploadMethod));
            code = ErrorCode.ERROR_REPORTER_METHOD_UNSUPPORT.getKey();
        }
        return code;
    }
}
