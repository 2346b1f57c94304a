package com.tencent.gcloud.httpdns.platform;

/**
 * Where Platform sends messages: the class whose static methods take them on the Jni paths, and the
 * game object that takes them in Unity.
 */
public interface IMessageChannelConfig {
    Class<?> getJniClass();

    String getUnityGameObjectName();
}
