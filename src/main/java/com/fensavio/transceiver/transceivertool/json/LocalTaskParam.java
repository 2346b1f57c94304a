/*
 * Parses a local task request made of type, cmd, name, an optional action and a string param map,
 * and can turn one back into JSON. generateJsonStr writes type, cmd, name and param but leaves
 * action out.
 */
package com.fensavio.transceiver.transceivertool.json;

import com.fensavio.transceiver.transceivertool.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 本地任务请求解析类
 */
public class LocalTaskParam {
    public String type = "";
    public String cmd = "";
    public String name = "";
    /**
     * Stays "start" when the JSON has no action key.
     */
    public String action = "start";
    public HashMap<String, String> param = new HashMap<String, String>();

    public LocalTaskParam() {
    }

    /**
     * type, cmd, name and param are required. A missing one logs and returns false, leaving the
     * fields read before it already set. Param values that are JSON null are skipped, and the rest
     * are stored as strings. The map is not cleared first, so parsing twice merges the entries.
     */
    public boolean parseJson(JSONObject jsonObj) {
        try {
            type = jsonObj.getString("type");
            cmd = jsonObj.getString("cmd");
            name = jsonObj.getString("name");
            if (jsonObj.has("action")) {
                action = jsonObj.getString("action");
            }

            JSONObject dataJsonObj = jsonObj.getJSONObject("param");

            Iterator<String> it = dataJsonObj.keys();
            while (it.hasNext()) {
                String key = it.next();
                if (!dataJsonObj.isNull(key)) {
                    param.put(key, dataJsonObj.getString(key));
                }
            }
        } catch (JSONException e) {
            LogUtil.e("ENQSDK", e.toString());
            return false;
        }
        return true;
    }

    /**
     * 生成本地任务json
     *
     * @param src LocalTaskParam对象
     * @return json 字符串
     */
    public static String generateJsonStr(LocalTaskParam src) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("cmd", src.cmd);
            jsonData.put("type", src.type);
            jsonData.put("name", src.name);

            // The param map is nested as an object under the param key.
            JSONObject param = new JSONObject(src.param);
            jsonData.put("param", param);
        } catch (JSONException e) {
            LogUtil.e("ENQSDK", e.toString());
            return null;
        }
        return jsonData.toString();
    }
}
