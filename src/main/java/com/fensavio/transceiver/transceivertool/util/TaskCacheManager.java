/*
 * Persists type "1" task configurations as JSON strings in a private SharedPreferences file keyed
 * by task id, so they survive restarts until they expire. init must run first: it reads the
 * control config to decide whether caching is on and how long entries live, and opens the
 * preferences only when caching is on and an application context exists. addTaskCache and delTask
 * write through immediately with commit. getAllTask parses every stored entry, returns the live
 * ones, and deletes empty, unparseable or expired entries as it goes.
 */
package com.fensavio.transceiver.transceivertool.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fensavio.transceiver.TransceiverManager;
import com.fensavio.transceiver.transceivertool.json.TaskConfigSub;

import java.util.ArrayList;

import org.json.JSONObject;

public class TaskCacheManager {
    private static final String TAG = "ENQSDK";
    private boolean cacheAvailable = false;
    /**
     * Lifetime in seconds, since getAllTask multiplies it by 1000 to compare with milliseconds.
     * The default is 72 hours, or 259200 s, and it is replaced by the configured value only when
     * caching is enabled.
     */
    private long expiredTime = 72 * 60 * 60;

    private SharedPreferences mContextSp;
    private SharedPreferences.Editor mSpEditor;

    /**
     * 单例实现
     */
    private TaskCacheManager() {

    }
    private static class TaskCacheManagerInstance {
        private static final TaskCacheManager INSTANCE = new TaskCacheManager();
    }
    public static TaskCacheManager getInstance() {
        return TaskCacheManagerInstance.INSTANCE;
    }

    public void init() {
        if (TransceiverManager.getInstance().getControlConfig().getTaskCacheAvailable()) {
            cacheAvailable = true;
            expiredTime = TransceiverManager.getInstance().getControlConfig().getTaskStorageTime();
        }

        if (TransceiverManager.getInstance().getAppContext() != null) {
            if (cacheAvailable) {
                // Without a context, or with caching off, both fields stay null, and every other
                // method then returns early.
                mContextSp = TransceiverManager.getInstance().getAppContext().getSharedPreferences("enqTaskList", Context.MODE_PRIVATE);
                mSpEditor = mContextSp.edit();
            }
        }
    }

    public void addTaskCache(String taskid, TaskConfigSub taskDetail) {
        if (!cacheAvailable) {
            return;
        }
        if (mSpEditor == null) {
            return;
        }
        // Adding is refused once more than 9 keys exist: at 9 keys one more is added, so the cache
        // holds at most 10 tasks.
        if (mContextSp.getAll().size() > 9) {
            return;
        }
        if (taskDetail == null) {
            return;
        }
        // 只缓存类型为"1"的任务
        if (taskDetail.taskType.compareToIgnoreCase("1") != 0) {
            return;
        }
        // taskid已存在
        if (mContextSp.contains(taskid)) {
            return;
        }
        mSpEditor.putString(taskid, taskDetail.generateJsonString());
        mSpEditor.commit();
    }

    public void delTask(String taskid) {
        if (!cacheAvailable) {
            return;
        }
        if ((mSpEditor == null) || (mContextSp == null)) {
            return;
        }
        if (mContextSp.contains(taskid)) {
            mSpEditor.remove(taskid);
            mSpEditor.commit();
        }
    }

    public ArrayList<TaskConfigSub> getAllTask() {
        if (!cacheAvailable || mContextSp == null || mSpEditor == null) {
            // null means caching is unavailable, while an empty list means caching is on but no
            // live task is stored.
            return  null;
        }
        long now = System.currentTimeMillis();
        ArrayList<TaskConfigSub> res = new ArrayList<>();

        for (String taskId : mContextSp.getAll().keySet()) {
            String taskValue = mContextSp.getString(taskId, "");
            if (taskValue.length() < 1) {
                delTask(taskId);
                continue;
            }
            try {
                TaskConfigSub taskObj = new TaskConfigSub();
                JSONObject jsonObj = new JSONObject(taskValue);
                if (!taskObj.parseJson(jsonObj)) {
                    delTask(taskId);
                    continue;
                }
                // releaseTime is treated as milliseconds. With the default 259200 s, a task
                // released at R is returned while now < R + 259200000, and is deleted after that.
                if (taskObj.releaseTime + expiredTime * 1000 > now) {
                    res.add(taskObj);
                } else {
                    delTask(taskId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return res;
    }
}
