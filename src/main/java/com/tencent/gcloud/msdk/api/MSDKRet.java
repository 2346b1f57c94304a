/*
 * Base result carried by the SDK's callbacks: a method id, a return code and message, a
 * third-party code and message, and extra JSON. It is built either from positional values or from
 * a JSON object. The JSON constructor also fills a subclass's annotated fields by reflection, so a
 * subclass only declares annotated fields and calls super(jsonObj).
 */
package com.tencent.gcloud.msdk.api;

import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.json.JsonProp;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：MSDK各接口的回调结果基类
 */
public class MSDKRet {

    @JsonProp("methodNameID")
    public int methodNameID;

    @JsonProp("retCode")
    public int retCode;

    @JsonProp("retMsg")
    public String retMsg;

    @JsonProp("thirdCode")
    public int thirdCode;

    @JsonProp("thirdMsg")
    public String thirdMsg;

    @JsonProp("extraJson")
    public String extraJson;

    public MSDKRet() {
    }

    /**
     * Fills every field of this class and its subclasses that carries a JsonProp from the key it
     * names; absent keys keep the field's default.
     */
    public MSDKRet(JSONObject jsonObj) throws JSONException {
        // Starts at the runtime class, so for MSDKAccountRet it fills isReceiveEmail as well as
        // the base fields, and it stops before Object. A subclass field with its own initializer
        // would be reset after this constructor returns, because subclass initializers run later.
        for (Class<?> clazz = getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                JsonProp prop = field.getAnnotation(JsonProp.class);
                // Absent keys and JSON nulls are both skipped. For example,
                // {"retCode":-1,"retMsg":null} gives retCode -1 and leaves retMsg null.
                if (prop == null || !jsonObj.has(prop.value()) || jsonObj.isNull(prop.value())) {
                    continue;
                }
                String key = prop.value();
                Class<?> type = field.getType();
                // Fields of any other type are skipped without notice. A value that cannot be
                // coerced, such as "abc" for an int field, makes the getter throw JSONException.
                try {
                    field.setAccessible(true);
                    if (type == int.class) {
                        field.setInt(this, jsonObj.getInt(key));
                    } else if (type == long.class) {
                        field.setLong(this, jsonObj.getLong(key));
                    } else if (type == boolean.class) {
                        field.setBoolean(this, jsonObj.getBoolean(key));
                    } else if (type == double.class) {
                        field.setDouble(this, jsonObj.getDouble(key));
                    } else if (type == String.class) {
                        field.set(this, jsonObj.getString(key));
                    }
                } catch (IllegalAccessException e) {
                    // Wrapped so that callers handle a single exception type, with the failing key
                    // named in the message.
                    throw new JSONException(key + " : " + e.getMessage());
                }
            }
        }
    }

    public MSDKRet(String jsonStr) throws JSONException {
        this(new JSONObject(jsonStr));
    }

    public MSDKRet(int methodNameID, int retCode) {
        // The positional constructors never set extraJson, so it stays null and toString prints it
        // as null.
        this(methodNameID, retCode, IT.getRetMsg(retCode), 0, "");
    }

    public MSDKRet(int methodNameID, int retCode, int thirdCode) {
        this(methodNameID, retCode, IT.getRetMsg(retCode), thirdCode, "");
    }

    public MSDKRet(int retCode, int thirdCode, String thirdMsg) {
        // methodNameID is 0 here, because no method id is given.
        this(0, retCode, IT.getRetMsg(retCode), thirdCode, thirdMsg);
    }

    public MSDKRet(int methodNameID, int retCode, int thirdCode, String thirdMsg) {
        this(methodNameID, retCode, IT.getRetMsg(retCode), thirdCode, thirdMsg);
    }

    public MSDKRet(int methodNameID, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        this.methodNameID = methodNameID;
        this.retCode = retCode;
        this.retMsg = retMsg;
        this.thirdCode = thirdCode;
        this.thirdMsg = thirdMsg;
    }

    @Override
    public String toString() {
        return "MSDKRet{" +
                "methodNameID=" + methodNameID +
                ", retCode=" + retCode +
                ", retMsg='" + retMsg + '\'' +
                ", thirdCode=" + thirdCode +
                ", thirdMsg='" + thirdMsg + '\'' +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }
}
