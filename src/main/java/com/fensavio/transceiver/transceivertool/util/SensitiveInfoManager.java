/*
 * Gathers one value for each requested data key from the part that holds it: signal strength and
 * cell id from BaseStationManager, position from LocationUtil and Wi-Fi strength from WifiUtil.
 */
package com.fensavio.transceiver.transceivertool.util;

import com.fensavio.transceiver.TransceiverManager;

import java.util.HashMap;

public class SensitiveInfoManager {
    // 获取GDPR控制信息
    public static HashMap<String, String> getGdprInfo(String[] sensitives) {
        HashMap<String, String> res = new HashMap<>();
        // Unknown keys are skipped and a repeated key overwrites its entry; a null array throws.
        for (String s : sensitives) {
            switch (s) {
            case "dbm":
                res.put("dbm", BaseStationManager.getInstance().getBaseStation().get("dbm"));
                break;
            case "location":
                res.put("location", LocationUtil.getLocation(
                        TransceiverManager.getInstance().getAppContext()));
                break;
            case "stationInfo":
                // stationInfo carries only the base station's "cid" value.
                res.put("stationInfo", BaseStationManager.getInstance().getBaseStation().get("cid"));
                break;
            case "wifi":
                res.put("wifi", WifiUtil.getWifiInfo(
                        TransceiverManager.getInstance().getAppContext()).get("strength"));
                break;
            default:
                break;
            }
        }
        return res;
    }
}
