/*
 * Collects cellular network details for the SDK through a lazily created singleton. register posts
 * a task to the main executor that attaches a signal-strength listener to TelephonyManager, and
 * that listener keeps writing the latest in-range dBm into the shared globalDbm field.
 * getBaseStation reads the operator codes and the first registered cell's type, id and dBm into a
 * string map. On Android 10 and later it then replaces that dBm with globalDbm once the listener
 * has stored a value. unregister detaches the listener through the same executor, and every public
 * method first needs an app context and the station switch from TransceiverManager.
 */
package com.fensavio.transceiver.transceivertool.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.fensavio.transceiver.TransceiverManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * 基站管理
 */
public class BaseStationManager {

    private static final String TAG = "ENQSDK";

    /**
     * Holder class: the JVM initializes it, and so creates the instance, only on the first
     * getInstance call, and class initialization makes that creation thread-safe without locking.
     */
    private static class BaseStationManagerInstance {
        private static final BaseStationManager INSTANCE = new BaseStationManager();
    }

    private BaseStationManager() {
    }

    public static BaseStationManager getInstance() {
        return BaseStationManagerInstance.INSTANCE;
    }

    /**
     * Last signal level in dBm from the listener; -100 is both the start value and the no-reading
     * marker, so a real reading of exactly -100 is never used by getBaseStation.
     */
    private int globalDbm = -100;

    /**
     * Non-null only while a listener is attached; it is set and cleared inside tasks on the main
     * executor, and register and unregister read it to decide whether there is anything to do.
     */
    private PhoneStateListener listener = null;

    /**
     * 监听信号强度
     */
    public void register(){
        // Checks run in order: context, switch, then API level; devices below Android 10 (Q) never
        // get a listener, so globalDbm stays at -100 there.
        Context context = TransceiverManager.getInstance().getAppContext();
        if(context == null){
            LogUtil.e(TAG, "还未进行有效初始化");
            return;
        }

        if(!TransceiverManager.getInstance().getControlConfig().getStationAvailable()){
            LogUtil.e(TAG, "信号强度采集模块关闭");
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            LogUtil.e(TAG, "SDK版本过低");
            return;
        }
        // listener is set only when the posted task runs, so this guard sees only registrations
        // that have already completed; the posted task checks again.
        if(listener != null){
            LogUtil.w(TAG, "已经注册了监听信号强度");
            return;
        }
        try {
            // The task runs later on the main thread, so register returns before the listener is
            // attached.
            Executor executor = context.getMainExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {

                    final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                    if (telephonyManager == null) {
                        LogUtil.e(TAG, "获取telephonyManager为空");
                        return;
                    }

                    // Two register calls made before either task runs both pass the outer guard,
                    // and this check keeps the second task from attaching another listener.
                    if (listener != null) {
                        return;
                    }
                    listener = getPhoneStateListener();
                    if (listener != null) {
                        // LISTEN_SIGNAL_STRENGTHS makes the system call onSignalStrengthsChanged
                        // on each signal change.
                        telephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

                        LogUtil.i(TAG,"开始监听信号强度成功");
                    } else {
                        LogUtil.e(TAG, "开始监听信号强度出现listener为null");
                    }
                    
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Reached if getting the executor or posting the task throws.
            listener = null;
        }
    }

    public void unregister(){
        Context context = TransceiverManager.getInstance().getAppContext();
        if(context == null){
            LogUtil.e(TAG, "还未进行有效初始化");
            return;
        }

        if(!TransceiverManager.getInstance().getControlConfig().getStationAvailable()){
            LogUtil.e(TAG, "信号强度采集模块关闭");
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            LogUtil.e(TAG, "SDK版本过低");
            return;
        }
        // Only a completed registration is undone; an unregister made while register's task is
        // still pending returns here, and that listener is attached afterwards.
        if(listener == null){
            LogUtil.w(TAG, "还未注册监听信号强度");
            return;
        }
        try {
            Executor executor = context.getMainExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {

                    final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                    if (telephonyManager == null) {
                        LogUtil.e(TAG, "获取telephonyManager为空");
                        return;
                    }

                    if (listener != null) {
                        // LISTEN_NONE stops all callbacks for this listener; clearing the field
                        // afterwards lets a later register attach a new one.
                        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);

                        LogUtil.i(TAG,"停止监听信号强度成功");

                        listener = null;
                    } else {
                        LogUtil.e(TAG, "停止监听信号强度中出现listener为null");
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the callback that feeds globalDbm; it writes through getInstance, which is the same
     * singleton as this manager.
     */
    private PhoneStateListener getPhoneStateListener() {

        return new PhoneStateListener() {

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                try {
                    List<CellSignalStrength> list = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        list = signalStrength.getCellSignalStrengths();
                    }
                    if (list != null) {
                        // Each reported radio is checked in list order, and the last one with a
                        // dBm from -100 to 0 wins: an entry at -95 followed by one at -120 leaves
                        // -95, since -120 is out of range.
                        for (CellSignalStrength cellSignalStrength : list) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                int dbm = cellSignalStrength.getDbm();
                                if (dbm >= -100 && dbm <=0) {
                                    BaseStationManager.getInstance().globalDbm = dbm;
                                }
                            }
                        }
                    } else {
                        // Fallback when there is no per-radio list: GSM ASU is converted to dBm as
                        // -113 + 2 × ASU, so ASU 20 gives -73; a negative ASU is ignored.
                        int asu = signalStrength.getGsmSignalStrength();
                        if (asu >= 0) {
                            BaseStationManager.getInstance().globalDbm = -113 + asu * 2;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Always returns a non-null map, left empty when the switch is off, the context is missing or
     * TelephonyManager is unavailable.
     */
    public Map<String,String> getBaseStation() {
        Context context = TransceiverManager.getInstance().getAppContext();
        Map<String,String> stationMap = new HashMap<>();

        //开关控制
        if(!TransceiverManager.getInstance().getControlConfig().getStationAvailable()){
            LogUtil.e(TAG,"基站信息采集关闭");
            return stationMap;
        }

        if (context == null) {
            return stationMap;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return stationMap;
            }

            String simOperatorName = telephonyManager.getSimOperatorName();
            String simOperator = telephonyManager.getSimOperator();
            String networkOperatorName = telephonyManager.getNetworkOperatorName();
            String networkOperator = telephonyManager.getNetworkOperator();
            // networkOperator holds MCC followed by MNC: "12305" gives mcc 123 and mnc 5, because
            // parseInt drops the leading zero. A string shorter than three characters or not
            // numeric throws before any entry is added, and the catch below leaves the map empty
            // apart from a possible dbm from globalDbm.
            int mcc = Integer.parseInt(networkOperator.substring(0, 3));
            int mnc = Integer.parseInt(networkOperator.substring(3));

            stationMap.put("simOperator",simOperator); //sim卡运营商编号
            stationMap.put("simOperatorName",simOperatorName); //sim卡运营商名称
            stationMap.put("networkOperatorName",networkOperatorName);//当前网络运营商名称
            stationMap.put("mcc",String.valueOf(mcc));//移动国家码
            stationMap.put("mnc",String.valueOf(mnc));//移动网络码（用于区分不同运营商的mnc）
            // Placeholders so these keys exist even when the permission is missing or no
            // registered cell is found.
            stationMap.put("type","");
            stationMap.put("cid","");
            stationMap.put("dbm","");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Without fine location permission the method returns right here, so the
                    // globalDbm override at the end is skipped too.
                    if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return stationMap;
                    }
                }
                List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
                if (cellInfoList != null) {
                    //只取第一个已注册的小区
                    for (CellInfo cellInfo : cellInfoList) {
                        if (cellInfo.isRegistered()) {

                            // Defaults kept for a registered cell of any type not handled below:
                            // type "none", cid -1, dbm 0.
                            long cid = -1;
                            int dbm = 0;
                            String type = "none";

                            if (cellInfo instanceof CellInfoLte) {
                                //4G
                                CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                                CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
                                CellSignalStrengthLte cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();
                                // An LTE cell is reported as "nr" when NetUtil.is5GConnected() is
                                // true, still with the LTE cell id and dBm.
                                if(NetUtil.is5GConnected()){
                                    type="nr";
                                }else{
                                    type="lte";
                                }
                                cid = cellIdentityLte.getCi();
                                dbm = cellSignalStrengthLte.getDbm();

                            } else if (cellInfo instanceof CellInfoGsm) {
                                //2G
                                CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                                CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();
                                CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
                                type="gsm";
                                cid = cellIdentityGsm.getCid();
                                dbm = cellSignalStrengthGsm.getDbm();

                            } else if (cellInfo instanceof CellInfoCdma) {
                                //3G
                                CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
                                CellIdentityCdma cellIdentityCdma = cellInfoCdma.getCellIdentity();
                                CellSignalStrengthCdma cellSignalStrengthCdma = cellInfoCdma.getCellSignalStrength();
                                type="cdma";
                                cid = cellIdentityCdma.getBasestationId();
                                dbm = cellSignalStrengthCdma.getDbm();

                            } else if (cellInfo instanceof CellInfoWcdma) {
                                //3G
                                CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                                CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
                                CellSignalStrengthWcdma cellSignalStrengthWcdma = cellInfoWcdma.getCellSignalStrength();
                                type="wcdma";
                                cid = cellIdentityWcdma.getCid();
                                dbm = cellSignalStrengthWcdma.getDbm();

                            }
                            stationMap.put("type",type);
                            stationMap.put("cid",String.valueOf(cid));
                            stationMap.put("dbm",String.valueOf(dbm));
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // On Android 10 and later a stored listener reading overrides the cell-info dBm; this also
        // runs after a caught exception, so a failed lookup can still yield a map holding only
        // dbm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (globalDbm != -100) {
                stationMap.put("dbm",String.valueOf(globalDbm));
            }
        }
        return stationMap;
    }


}
