/*
 * Picks a game engine once, at class load: the first one whose runtime class is present, trying
 * Cocos, then Unity, then Unreal. If none is found it falls back to a base instance whose
 * getActivity returns null. Callers take the shared instance from get() and call sendMessage,
 * which drops invalid messages and otherwise invokes a method by reflection. The base and Cocos
 * paths call a one-String method named by the message on JniWrapper, Unity calls UnitySendMessage
 * with a fixed game object name, and Unreal inherits the base path. Failures are logged, not
 * thrown.
 */
package com.tencent.gcloud.gem.platform;

import android.app.Activity;
import android.content.Context;

import com.tencent.gsdk.utils.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Platform {
    /**
     * Initialised during class loading, so the engine probe runs once and get() only returns the
     * stored result.
     */
    private static Platform sPlatform = findPlatform();

    private Platform() {
    }

    public static Platform get() {
        return sPlatform;
    }

    public Activity getActivity() {
        return null;
    }

    public void sendMessage(final Message message) {
        if (!Message.isValid(message)) {
            return;
        }

        try {
            // The method must be static and take one String, since it is invoked with no receiver;
            // a missing method or an exception it throws is caught and logged.
            final Method sendMsgMethod = Message.JNI_CLASS.getMethod(message.methodName, String.class);
            sendMsgMethod.invoke(null, message.content);
        } catch (Exception exception){
            Logger.d("Send message failed", exception);
        }
    }

    private static Platform findPlatform() {
        Platform platform;
        // Order decides which engine wins when more than one runtime class is on the class path.
        if ((platform = CocosPlatform.buildIfSupported()) != null) {
            return platform;
        }
        if ((platform = UnityPlatform.buildIfSupported()) != null) {
            return platform;
        }
        if ((platform = UnrealPlatform.buildIfSupported()) != null) {
            return platform;
        }
        return new Platform();
    }

    private static class CocosPlatform extends Platform {
        private static Class sActivityClass;
        static {
            try {
                sActivityClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            } catch (ClassNotFoundException exception) {
                sActivityClass = null;
            }
        }

        /**
         * Caches the first Activity found, so later calls skip reflection; it stays null until
         * getContext yields an Activity.
         */
        private Activity mActivity = null;

        private CocosPlatform() {}

        static Platform buildIfSupported() {
            return sActivityClass == null ? null : new CocosPlatform();
        }

        @Override
        public Activity getActivity() {
            if (mActivity != null) {
                return mActivity;
            }
            try {
                // Calls the static getContext; a Context that is not an Activity leaves the cache
                // null, so the next call tries again.
                final Method getContextMethod = sActivityClass.getMethod("getContext");
                final Context context = (Context) getContextMethod.invoke(null);
                if (context instanceof Activity) {
                    mActivity = (Activity)context;
                }
            } catch (Exception exception) {
                Logger.d("Get Activity failed", exception);
            }
            return mActivity;
        }

        @Override
        public void sendMessage(final Message message) {
            if (!Message.isValid(message)) {
                return;
            }
            try {
                // The method is resolved before the task is built, so an unknown name fails at
                // once in the outer catch rather than inside the task.
                final Method sendMsgMethod = Message.JNI_CLASS.getMethod(message.methodName, String.class);
                final Runnable sendMsgTask = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            sendMsgMethod.invoke(null, message.content);
                        } catch (Exception exception){
                            Logger.d("Send message to cocos failed", exception);
                        }
                    }
                };
                if (message.needRunOnPlatformUiThread) {
                    // runOnGLThread is an instance method, so it needs the Activity as its
                    // receiver; the cached one is used when already set.
                    Activity activity = mActivity;
                    if (activity == null) {
                        activity = getActivity();
                    }
                    final Method runOnGLThread = sActivityClass.getMethod("runOnGLThread", Runnable.class);
                    runOnGLThread.invoke(activity, sendMsgTask);
                } else {
                    // Without the flag the message is delivered synchronously on the calling
                    // thread.
                    sendMsgTask.run();
                }
            } catch (Exception exception) {
                Logger.d("Send message to cocos failed", exception);
            }
        }
    }


    private static class UnityPlatform extends Platform {
        private static Class sUnityPlayerClass;
        static {
            try {
                sUnityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            } catch (ClassNotFoundException exception) {
                sUnityPlayerClass = null;
            }
        }

        private UnityPlatform() {}

        static Platform buildIfSupported() {
            return sUnityPlayerClass == null ? null : new UnityPlatform();
        }

        @Override
        public Activity getActivity() {
            try {
                // Reads the static currentActivity field on every call with no caching, so it
                // returns whatever Activity the player holds at that moment.
                final Field activityField = sUnityPlayerClass.getField("currentActivity");
                return (Activity)activityField.get(null);
            } catch (Exception exception) {
                Logger.d("Get Activity failed", exception);
                return null;
            }
        }

        @Override
        public void sendMessage(final Message message) {
            if (!Message.isValid(message)) {
                return;
            }
            try {
                final Method unitySendMessageMethod = sUnityPlayerClass.getMethod(
                        "UnitySendMessage", String.class, String.class, String.class);
                // Unity routes methodName to the game object named GAME_OBJ_NAME and passes
                // content as its single argument.
                unitySendMessageMethod.invoke(null, Message.GAME_OBJ_NAME, message.methodName, message.content);
            } catch (Exception exception) {
                Logger.d("Send message to unity failed", exception);
            }
        }
    }

    private static class UnrealPlatform extends Platform {
        private static Class sActivityClass;
        static {
            try {
                sActivityClass = Class.forName("com.epicgames.ue4.GameActivity");
            } catch (ClassNotFoundException exception) {
                sActivityClass = null;
            }
        }

        private UnrealPlatform(){}

        static Platform buildIfSupported() {
            return sActivityClass == null ? null : new UnrealPlatform();
        }

        @Override
        public Activity getActivity() {
            try {
                // Calls the static Get method and casts its result; a failed lookup, call or cast
                // is logged and gives null.
                final Method getMethod = sActivityClass.getMethod("Get");
                return (Activity)getMethod.invoke(null);
            } catch (Exception exception) {
                Logger.d("Get Activity failed", exception);
                return null;
            }
        }
    }
}
