/*
 * Delivers Message objects from Java to the game engine, choosing a delivery route once when the
 * class loads. findPlatform probes for Cocos, Unity and Unreal classes in that order and keeps the
 * first found, otherwise it uses a plain Platform. get hands out that one instance, but only after
 * install has stored an IMessageChannelConfig. Every route except Unity invokes a public static
 * method named by Message.methodName on the config's JNI class with the content, while Unity calls
 * UnitySendMessage on the configured game object. Delivery failures are logged and swallowed; only
 * a null message throws.
 */
package com.tencent.gcloud.httpdns.platform;

import android.app.Activity;
import android.content.Context;

import com.tencent.msdk.dns.base.log.DnsLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Platform 用于 Java 发送消息给引擎层（Cocos、Unity、Unreal，否则直接通过 jni 类回调）
 */
@SuppressWarnings({"unused"})
public class Platform {

    // Null until install; every sendMessage reads it, so messages sent on the instance from get
    // find a config.
    private static IMessageChannelConfig sMessageChannelConfig;
    // Built during class loading, before install can run, so engine probing does not depend on the
    // config.
    private static Platform sPlatform = findPlatform();

    private Platform() {
    }

    @SuppressWarnings("WeakerAccess")
    public static void install(IMessageChannelConfig messageChannelConfig) {
        // Later calls replace the stored config; nothing checks for an earlier install.
        if (null == messageChannelConfig) {
            throw new IllegalArgumentException("messageChannelConfig can not be null");
        }
        sMessageChannelConfig = messageChannelConfig;
    }

    public static Platform get() {
        // Guards on the config, not on sPlatform, which class loading has already set.
        if (sMessageChannelConfig == null) {
            throw new IllegalStateException("MessageChannelConfig has not installed yet");
        }
        return sPlatform;
    }

    public Activity getActivity() {
        return null;
    }

    @SuppressWarnings("WeakerAccess")
    public void sendMessage(Message msg) {
        if (null == msg) {
            throw new IllegalArgumentException("msg can not be null");
        }
        try {
            // getMethod finds only public methods, and invoking with a null receiver needs a
            // static one taking a single String; e.g. methodName "onResult" needs public static
            // onResult(String). A missing or failing method is logged, not thrown.
            final Method method = sMessageChannelConfig.getJniClass().getMethod(msg.methodName, String.class);
            method.invoke(null, msg.content);
        } catch (Exception e) {
            DnsLog.w(e, "Send message failed");
        }
    }

    private static Platform findPlatform() {
        // Order decides ties: when classes of several engines are present, Cocos wins over Unity
        // and Unity over Unreal.
        Platform platform = CocosPlatform.buildIfSupported();
        if (platform != null) {
            return platform;
        }

        platform = UnityPlatform.buildIfSupported();
        if (platform != null) {
            return platform;
        }

        platform = UnrealPlatform.buildIfSupported();
        if (platform != null) {
            return platform;
        }

        return new Platform();
    }

    // Route used when the Cocos activity class can be loaded; it fetches the Activity through that
    // class's static getContext and can move delivery to the GL thread.
    private static class CocosPlatform extends Platform {
        private static Class<?> sActivityClass = null;
        private static Method sRunOnGLThreadMethod = null;

        static {
            try {
                sActivityClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            } catch (ClassNotFoundException e) {
                sActivityClass = null;
            }
        }

        static Platform buildIfSupported() {
            if (sActivityClass != null) {
                return new CocosPlatform();
            }
            return null;
        }

        private Activity mActivity = null;

        private CocosPlatform() {
        }

        @Override
        public Activity getActivity() {
            // The first Activity found is cached for later calls; when getContext fails or returns
            // a non-Activity, null comes back and the lookup is retried next time.
            if (mActivity != null) {
                return mActivity;
            }

            try {
                final Method getContextMethod = sActivityClass.getMethod("getContext");

                Context context = (Context) getContextMethod.invoke(null);
                if (context instanceof Activity) {
                    mActivity = (Activity) context;
                }
            } catch (Exception e) {
                DnsLog.w(e, "Get Activity failed");
            }

            return mActivity;
        }

        @Override
        public void sendMessage(final Message msg) {
            if (null == msg) {
                throw new IllegalArgumentException("msg can not be null");
            }

            try {
                // A missing Activity aborts delivery even for messages that would be invoked
                // directly.
                final Activity activity = getActivity();
                if (activity == null) {
                    DnsLog.w("Send message to Cocos failed, since get Activity failed");
                    return;
                }

                final Method method = sMessageChannelConfig.getJniClass().getMethod(msg.methodName, String.class);
                if (!msg.runOnPlatformSpecificThread) {
                    method.invoke(null, msg.content);
                } else {
                    // Threaded delivery wraps the call in a Runnable passed to the activity's
                    // runOnGLThread; the Runnable catches its own failures because it may run
                    // outside this try block.
                    final Method runOnGLThreadMethod = getRunOnGLThreadMethod();
                    if (runOnGLThreadMethod == null) {
                        DnsLog.w("Send message to Cocos failed, since get runOnGLThread Method failed");
                        return;
                    }

                    runOnGLThreadMethod.invoke(activity, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                method.invoke(null, msg.content);
                            } catch (Exception e) {
                                DnsLog.w(e, "Send message to Cocos failed");
                            }
                        }
                    });
                }
            } catch (Exception e) {
                DnsLog.w(e, "Send message to Cocos failed");
            }
        }

        private static Method getRunOnGLThreadMethod() {
            // Cached lookup: a failed lookup leaves the field null, so it is retried on the next
            // threaded message.
            if (sRunOnGLThreadMethod != null) {
                return sRunOnGLThreadMethod;
            }

            try {
                sRunOnGLThreadMethod = sActivityClass.getMethod("runOnGLThread", Runnable.class);
            } catch (Exception e) {
                DnsLog.w(e, "Get runOnGLThread Method failed");
            }

            return sRunOnGLThreadMethod;
        }
    }

    // Route used when UnityPlayer can be loaded; it ignores the JNI class and
    // runOnPlatformSpecificThread and sends through UnitySendMessage.
    private static class UnityPlatform extends Platform {
        private static Class<?> sUnityPlayerClass = null;
        private static Method sUnitySendMessageMethod = null;

        static {
            try {
                sUnityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            } catch (ClassNotFoundException e) {
                sUnityPlayerClass = null;
            }
        }

        static Platform buildIfSupported() {
            if (sUnityPlayerClass != null) {
                return new UnityPlatform();
            }
            return null;
        }

        private UnityPlatform() {
        }

        @Override
        public Activity getActivity() {
            try {
                // Reads the public static currentActivity field on every call, with no caching.
                Field field = sUnityPlayerClass.getField("currentActivity");

                return (Activity) field.get(null);
            } catch (Exception e) {
                DnsLog.w(e, "Get Activity failed");
            }

            return null;
        }

        @Override
        public void sendMessage(Message msg) {
            if (null == msg) {
                throw new IllegalArgumentException("msg can not be null");
            }

            try {
                final Method unitySendMessageMethod = getUnitySendMessageMethod();
                if (unitySendMessageMethod == null) {
                    DnsLog.w("Send message to Unity failed, since get UnitySendMessage Method failed");
                    return;
                }

                // Arguments are game object name, method name and content; with the config from
                // HttpDnsService the object is "HTTPDNSCallbackGameObj".
                unitySendMessageMethod.invoke(null, sMessageChannelConfig.getUnityGameObjectName(), msg.methodName, msg.content);
            } catch (Exception e) {
                DnsLog.w(e, "Send message to Unity failed");
            }
        }

        private static Method getUnitySendMessageMethod() {
            // Looked up once and cached; while the lookup keeps failing, every send logs a warning
            // and returns.
            if (sUnitySendMessageMethod != null) {
                return sUnitySendMessageMethod;
            }

            try {
                sUnitySendMessageMethod = sUnityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
            } catch (Exception e) {
                DnsLog.w(e, "Get UnitySendMessage Method failed");
            }

            return sUnitySendMessageMethod;
        }
    }

    // Route used when the Unreal GameActivity class can be loaded; delivery matches the base route
    // and does not need the Activity.
    private static class UnrealPlatform extends Platform {
        private static Class<?> sActivityClass = null;

        static {
            try {
                sActivityClass = Class.forName("com.epicgames.ue4.GameActivity");
            } catch (ClassNotFoundException e) {
                sActivityClass = null;
            }
        }

        static Platform buildIfSupported() {
            if (sActivityClass != null) {
                return new UnrealPlatform();
            }
            return null;
        }

        private UnrealPlatform() {
        }

        @Override
        public Activity getActivity() {
            Activity activity = null;
            try {
                // Calls the static Get method on each request, with no caching; any failure yields
                // null.
                final Method getMethod = sActivityClass.getMethod("Get");
                activity = (Activity) getMethod.invoke(null);
            } catch (Exception e) {
                DnsLog.w(e, "Get Activity failed");
            }

            return activity;
        }

        @Override
        public void sendMessage(final Message msg) {
            if (null == msg) {
                throw new IllegalArgumentException("msg can not be null");
            }

            try {
                final Method method = sMessageChannelConfig.getJniClass().getMethod(msg.methodName, String.class);
                method.invoke(null, msg.content);
            } catch (Exception e) {
                DnsLog.w(e, "Send message to Unreal failed");
            }
        }
    }

}
