/*
 * Parses the task-list response shown below into code, message, ip and a list of TaskConfigSub
 * items, one per element of the task array and in array order.
 */
package com.fensavio.transceiver.transceivertool.json;

import com.fensavio.transceiver.transceivertool.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 云Controller下发的任务配置表，包含一组task
 * 返回格式
 * {"code":0,
   "message":"SUCCESS",
   "ip":"...",
   "task":
        [
            {"taskID":1,
            "name":"testTask",
            "msg":{"psize":"64","dstport":"0","tid":"1","logpipe":"...","taskType":"0","interval":"1","dst":"..."}
            }
        ]
    }
 */
public class TaskConfig {
    /**
     * Stays -1 if the JSON has no readable code.
     */
    public int code = -1;
    public String message = "";
    public String ip = "";
    public List<TaskConfigSub> task = new ArrayList<TaskConfigSub>();

    public TaskConfig() {
    }

    /*
     * 解析任务配置表
     */
    public void parseJson(JSONObject jsonObj) {
        // Any JSONException is logged and swallowed, so the method returns normally with whatever
        // was filled before the failure, for example code and message without ip or tasks.
        try {
            code = jsonObj.getInt("code");
            message = jsonObj.getString("message");
            ip = jsonObj.getString("ip");

            JSONArray taskList = jsonObj.getJSONArray("task");

            //task中任务列表
            for (int i = 0; i < taskList.length(); i++) {
                TaskConfigSub taskSub = new TaskConfigSub();
                // The item's parse result is not checked, so an item whose parse failed is still
                // added with the fields it managed to fill.
                taskSub.parseJson((JSONObject) taskList.get(i));
                task.add(taskSub);
            }
        } catch (JSONException e) {
            LogUtil.e("ENQSDK", e.toString());
        }
    }

}
