/*
 * Records network connectivity changes in a process-wide singleton so they can be queried later by
 * time range. register installs a connectivity broadcast receiver on the application context held
 * by TransceiverManager. Each broadcast starts a thread that reads the access type, refreshes it,
 * and stores a timestamped before/after entry in a shared list. getNetworkChangeInfo reads that
 * list under the same lock, and unregister removes the receiver. Both register and unregister do
 * nothing while the config flag is off or no application context is set.
 */
package com.fensavio.transceiver.transceivertool.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Pair;

import com.fensavio.transceiver.TransceiverManager;

import java.util.ArrayList;
import java.util.Locale;

public class NetworkChangeMonitor {
    private static final String TAG = "ENQSDK";

    /**
     * 单例实现
     */
    private NetworkChangeMonitor() {

    }
    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily and the JVM's class initialization makes that creation thread-safe.
     */
    private static class NetworkChangeMonitorInstance {
        private static final NetworkChangeMonitor INSTANCE = new NetworkChangeMonitor();
    }
    public static NetworkChangeMonitor getInstance() {
        return NetworkChangeMonitorInstance.INSTANCE;
    }

    /**
     * netchange 监听回调
     */
    private BroadcastReceiver listener = null;
    /**
     * netchange 事件记录
     */
    private final ArrayList<Pair<Long, String >> eventList = new ArrayList<>();

    /**
     * 启动网络状态变化监听
     */
    public void register() {
        // The checks run in order: config switch, then application context, then duplicate
        // registration. Any failure logs and returns without touching eventList.
        if (!TransceiverManager.getInstance().getControlConfig().getNetChangeAvailable()) {
            LogUtil.e(TAG, "网络切换监听采集模块关闭");
            return;
        }
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(TAG, "还未进行有效初始化");
            return;
        }
        if (listener != null) {
            LogUtil.w(TAG, "已经注册了监听网络切换");
            return;
        }
        try {
            // Each new registration starts with an empty history, so events from an earlier
            // registration are never reported again.
            synchronized (eventList) {
                eventList.clear();
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // listener doubles as the "registered" flag that register and unregister both test.
            listener = getNetworkChangeReceiver();
            TransceiverManager.getInstance().getAppContext().registerReceiver(listener, intentFilter);
            LogUtil.i(TAG, "开始监听网络切换成功");
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        }
    }

    /**
     * 停止网络状态变化监听
     */
    public void unregister() {
        if (!TransceiverManager.getInstance().getControlConfig().getNetChangeAvailable()) {
            LogUtil.e(TAG, "网络切换监听采集模块关闭");
            return;
        }
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(TAG, "还未进行有效初始化");
            return;
        }
        if (listener == null) {
            LogUtil.w(TAG, "还未注册监听网络切换");
            return;
        }
        try {
            TransceiverManager.getInstance().getAppContext().unregisterReceiver(listener);
            LogUtil.w(TAG, "停止监听网络切换成功");
            // listener is cleared only after unregisterReceiver succeeds. If that call throws, the
            // field stays set and a later register call is refused as a duplicate.
            listener = null;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, String.format("停止监听网络切换发生异常:%s", e.toString()));
        }
    }

    /**
     * 网络状态监听回调
     *
     * @return 回调
     */
    private BroadcastReceiver getNetworkChangeReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String broadCastAction = intent.getAction();
                LogUtil.i(TAG, String.format("onReceive:%s", broadCastAction));
                // Only connectivity broadcasts are recorded; a null action or any other action is
                // ignored after being logged.
                if (broadCastAction == null || !broadCastAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    return;
                }

                LogUtil.i(TAG, "CONNECTIVITY_CHANGE");
                // Refreshing and recording run on a new thread for each broadcast, so onReceive
                // returns at once. Several such threads can run together, which is why eventList
                // access is synchronized.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long now = System.currentTimeMillis();
                        // The entry text is the timestamp, the access type before
                        // refreshNetworkInfo, then the type after it, ending with ';', i.e.
                        // "<millis> <old> <new>;".
                        String tmpEvent = String.format(Locale.getDefault(),"%d %s", now,
                                TransceiverManager.getInstance().netaccesstype);
                        TransceiverManager.getInstance().refreshNetworkInfo();
                        tmpEvent = String.format(Locale.getDefault(),"%s %s;", tmpEvent,
                                TransceiverManager.getInstance().netaccesstype);

                        synchronized (eventList) {
                            // The history is bounded by resetting rather than trimming: sizes up
                            // to 64 still accept an add, giving at most 65 entries, and the next
                            // event clears the list and leaves 1.
                            if (eventList.size() > 64) {
                                eventList.clear();
                            }
                            eventList.add(new Pair<Long, String>(now, tmpEvent));
                        }
                    }
                }).start();
            }
        };
    }

    /**
     * 获取给定时间之间网络切换事件
     *
     * @param start 开始时间
     * @param end   截止时间
     * @return 网络事件
     */
    public String getNetworkChangeInfo(long start, long end) {
        StringBuilder res = new StringBuilder();
        synchronized (eventList) {
            for (Pair<Long, String> item : eventList) {
                // The range is half-open, [start, end). Matching entries are concatenated in
                // insertion order, and each already ends with ';', so the result is a
                // ';'-terminated list, or an empty string when nothing matches.
                if ((item.first >= start) && (item.first < end)) {
                    res.append(item.second);
                }
            }
        }
        return res.toString();
    }
}
