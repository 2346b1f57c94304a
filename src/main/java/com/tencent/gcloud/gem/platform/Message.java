/*
 * Carries one call into the engine side: a method name, its string content and whether it must run
 * on the engine's thread. isValid rejects a null message, a null name or null content.
 */
package com.tencent.gcloud.gem.platform;

import com.tencent.gcloud.gem.jni.JniWrapper;

public final class Message {
    public static final Class JNI_CLASS = JniWrapper.class;
    public static final String GAME_OBJ_NAME = "GSDKCallBackGameObejct";

    public String methodName;
    public String content;
    public boolean needRunOnPlatformUiThread;


    public Message(String methodName, String content, boolean needRunOnPlatformUiThread) {
        this.methodName = methodName;
        this.content = content;
        this.needRunOnPlatformUiThread = needRunOnPlatformUiThread;
    }

    public static boolean isValid(Message message) {
        return message != null && message.methodName != null && message.content != null;
    }
}
