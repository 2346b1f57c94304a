/*
 * Holds the on/off switches for the service and its modules, filled from a configuration JSON by
 * parseJson. The JSON can arrive wrapped as ret/data/{switch,config} or as a bare object with
 * switch and config. Both forms end in the same pair of objects. Each Available getter is true
 * only when both the master switch and that module's switch are true. All fields start false, so
 * nothing is enabled until a parse sets them.
 */
package com.fensavio.transceiver.transceivertool.json;

import com.fensavio.transceiver.transceivertool.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 控制开关
 */
public class ControlConfig {

    //服务总开关
    private boolean transceiver = false;

    //各模块单独开关
    private boolean transceiverTask = false;

    private boolean transceiverSignalpipe = false;

    private boolean transceiverLocalTask = false;

    private boolean transceiverLocalMonitor = false;

    private boolean transceiverNetChange = false;

    private boolean transceiverLocation = false;

    private boolean transceiverStation = false;

    private boolean transceiverDbm = false;

    private boolean transceiverWifi = false;

    private boolean transceiverTaskCache = false;

    /**
     * Read from config.taskCacheConfig.taskStorageTime and stored as sent, with no unit
     * conversion. It stays 0 until a parse finds both the transceiverTaskCache switch and
     * taskCacheConfig.
     */
    private long taskStorageTime = 0;

    public ControlConfig() {
    }

    /**
     * Returns false on a nonzero ret, on a shape matching neither form, or on any JSONException.
     * Fields are assigned one at a time as the switches are read. An exception partway therefore
     * leaves the earlier switches updated, even though the method returns false. A missing switch
     * key keeps its previous value, so repeated parses merge.
     */
    public boolean parseJson(JSONObject jsonObj) {
        try {
            JSONObject switchJsonObj, configJsonObj;
            //兼容不同的资源返回模式
            if (jsonObj.has("ret")) {
                int ret = jsonObj.getInt("ret");
                if (ret != 0) {
                    return false;
                }
                JSONObject dataJsonObj = jsonObj.getJSONObject("data");
                switchJsonObj = dataJsonObj.getJSONObject("switch");
                configJsonObj = dataJsonObj.getJSONObject("config");
            } else if (jsonObj.has("switch") && jsonObj.has("config")) {
                switchJsonObj = jsonObj.getJSONObject("switch");
                configJsonObj = jsonObj.getJSONObject("config");
            } else {
                LogUtil.e("ENQSDK", "tgpacloud has no ret or switch,parse error");
                return false;
            }

            //把服务下发的模块开关配置参数赋给各模块enable变量
            if (switchJsonObj.has("transceiver")) {
                transceiver = switchJsonObj.getBoolean("transceiver");
            }

            if (switchJsonObj.has("transceiverTask")) {
                transceiverTask = switchJsonObj.getBoolean("transceiverTask");
            }

            if (switchJsonObj.has("transceiverSignalpipe")) {
                transceiverSignalpipe = switchJsonObj.getBoolean("transceiverSignalpipe");
            }

            if (switchJsonObj.has("transceiverLocalTask")) {
                transceiverLocalTask = switchJsonObj.getBoolean("transceiverLocalTask");
            }

            if (switchJsonObj.has("transceiverLocalMonitor")) {
                transceiverLocalMonitor = switchJsonObj.getBoolean("transceiverLocalMonitor");
            }

            if (switchJsonObj.has("transceiverNetChange")) {
                transceiverNetChange = switchJsonObj.getBoolean("transceiverNetChange");
            }

            if (switchJsonObj.has("transceiverLocation")) {
                transceiverLocation = switchJsonObj.getBoolean("transceiverLocation");
            }

            if (switchJsonObj.has("transceiverStation")) {
                transceiverStation = switchJsonObj.getBoolean("transceiverStation");
            }

            if (switchJsonObj.has("transceiverDbm")) {
                transceiverDbm = switchJsonObj.getBoolean("transceiverDbm");
            }

            if (switchJsonObj.has("transceiverWifi")) {
                transceiverWifi = switchJsonObj.getBoolean("transceiverWifi");
            }

            // The cache switch is applied only together with its storage time. If config lacks
            // taskCacheConfig, the switch is ignored and both fields keep their old values.
            // taskStorageTime is read first, so a missing or non-numeric value throws before the
            // switch changes.
            if (switchJsonObj.has("transceiverTaskCache")) {
                if (configJsonObj.has("taskCacheConfig")) {
                    // 任务缓存存储时长，取云服务下发的taskStorageTime
                    taskStorageTime = configJsonObj.getJSONObject("taskCacheConfig").getLong("taskStorageTime");

                    // 任务缓存开关
                    transceiverTaskCache = switchJsonObj.getBoolean("transceiverTaskCache");
                }
            }
        } catch (JSONException e) {
            LogUtil.e("ENQSDK", e.toString());
            return false;
        }

        return true;
    }

    /**
     * For example, transceiver true with transceiverTask false gives false, and both true gives
     * true.
     */
    public boolean getTaskAvailable() {
        return transceiver && transceiverTask;
    }

    public boolean getSignalpipeAvailable() {
        return transceiver && transceiverSignalpipe;
    }

    public boolean getLocalTaskAvailable() {
        return transceiver && transceiverLocalTask;
    }

    public boolean getLocalMonitorAvailable() {
        return transceiver && transceiverLocalMonitor;
    }

    public boolean getNetChangeAvailable() {
        return transceiver && transceiverNetChange;
    }

    public boolean getLocationAvailable() {
        return transceiver && transceiverLocation;
    }

    public boolean getStationAvailable() {
        return transceiver && transceiverStation;
    }

    public boolean getDbmAvailable() {
        return transceiver && transceiverDbm;
    }

    public boolean getWifiAvailable() {
        return transceiver && transceiverWifi;
    }

    public boolean getTaskCacheAvailable() {
        return transceiver && transceiverTaskCache;
    }

    /**
     * Unlike the Available getters, this is not gated by the master switch.
     */
    public long getTaskStorageTime() {
        return taskStorageTime;
    }

}
