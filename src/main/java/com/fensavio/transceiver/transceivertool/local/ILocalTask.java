/*
 * Local tasks implement this: checkParam validates a parameter map, and executeLocalTask runs one
 * task; both return an int code.
 */
package com.fensavio.transceiver.transceivertool.local;

import com.fensavio.transceiver.VmpCallback;
import com.fensavio.transceiver.transceivertool.json.LocalTaskParam;

import java.util.HashMap;

public interface ILocalTask {
    int executeLocalTask(LocalTaskParam rawData, String taskUuid, VmpCallback callback);

    int checkParam(HashMap<String, String> param);
}
