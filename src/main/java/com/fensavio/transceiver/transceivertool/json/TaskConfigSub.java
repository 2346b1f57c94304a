/*
 * Parses one task entry: its id, name, release time and a msg map of string settings, with
 * taskType lifted out of msg. The parsed JSONObject is kept as rawObj so that generateJsonString
 * can write the entry back out.
 */
package com.fensavio.transceiver.transceivertool.json;

import com.fensavio.transceiver.transceivertool.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 云Controller下发的任务配置项
 */
public class TaskConfigSub {
    public long taskID;
    public String name;
    public String taskType = "";
    public long releaseTime;
    public HashMap<String, String> msg = new HashMap<String, String>();
    public JSONObject rawObj;

    public TaskConfigSub() {
    }

    public boolean parseJson(JSONObject jsonObj) {
        try {
            taskID = jsonObj.getLong("taskID");
            name = jsonObj.getString("name");

            // When releaseTime is absent, the current time in milliseconds is written into the
            // input object itself. rawObj and any later generateJsonString output therefore carry
            // that time, and reparsing the output keeps the same time.
            if(!jsonObj.has("releaseTime")){
                releaseTime = System.currentTimeMillis();
                jsonObj.put("releaseTime",releaseTime);
            }else{
                releaseTime = jsonObj.getLong("releaseTime");
            }

            JSONObject msgJsonObj = jsonObj.getJSONObject("msg");

            Iterator<String> it = msgJsonObj.keys();
            while (it.hasNext()) {
                String key = it.next();
                if (!msgJsonObj.isNull(key)) {
                    msg.put(key, msgJsonObj.getString(key));
                    // The key match ignores case, so TaskType or TASKTYPE also sets taskType.
                    if (0 == key.compareToIgnoreCase("taskType")) {
                        taskType = msgJsonObj.getString(key);
                    }
                }
            }

            // rawObj is set only after every field parsed. On failure it keeps its prior value, so
            // generateJsonString can still return null.
            rawObj = jsonObj;
        } catch (JSONException e) {
            LogUtil.e("ENQSDK", e.toString());
            return false;
        }

        return true;
    }

    public String generateJsonString() {
        return rawObj != null ? rawObj.toString() : null;
    }
}
