package com.tencent.gcloud.msdk.tools;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * 描述：按类名加载插件，类名规则为 com.tencent.gcloud.msdk.[module].[Channel][Module]
 */
public class MSDKModules {

    private static final MSDKModules sInstance = new MSDKModules();

    private final HashMap<String, Object> mKeptInstances = new HashMap<>();

    public static MSDKModules getInstance() {
        return sInstance;
    }

    /**
     * Creates the plug-in with its (String seqID) constructor, or its no-arg one when it has none.
     * With keepInstance the first instance made is kept and answered again for that class name.
     * Null when the class is absent, is not a clazz, or its constructor fails.
     */
    public <T> T getChannelInstance(Class<T> clazz, String className, String seqID, boolean keepInstance) {
        synchronized (mKeptInstances) {
            Object kept = mKeptInstances.get(className);
            if (keepInstance && clazz.isInstance(kept)) {
                return clazz.cast(kept);
            }
        }
        Object instance;
        try {
            Class<?> pluginClass = Class.forName(className);
            if (!clazz.isAssignableFrom(pluginClass)) {
                MSDKLog.e("[ " + seqID + " ] " + className + " is not a " + clazz.getName());
                return null;
            }
            Constructor<?> constructor;
            try {
                constructor = pluginClass.getConstructor(String.class);
                instance = constructor.newInstance(seqID);
            } catch (NoSuchMethodException e) {
                constructor = pluginClass.getConstructor();
                instance = constructor.newInstance();
            }
        } catch (ClassNotFoundException e) {
            MSDKLog.d("[ " + seqID + " ] " + className + " not found");
            return null;
        } catch (InvocationTargetException e) {
            MSDKLog.e("[ " + seqID + " ] create " + className + " failed : " + e.getCause());
            return null;
        } catch (Exception e) {
            MSDKLog.e("[ " + seqID + " ] create " + className + " failed : " + e);
            return null;
        }
        if (keepInstance) {
            synchronized (mKeptInstances) {
                mKeptInstances.put(className, instance);
            }
        }
        MSDKLog.d("[ " + seqID + " ] " + className + " created");
        return clazz.cast(instance);
    }
}
