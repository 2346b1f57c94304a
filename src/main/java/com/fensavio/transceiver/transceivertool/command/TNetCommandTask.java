package com.fensavio.transceiver.transceivertool.command;

import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.constant.TaskStatus;
import com.fensavio.transceiver.transceivertool.report.ReportBase;
import com.fensavio.transceiver.transceivertool.util.LogUtil;

import java.util.HashMap;
import java.util.Locale;

/**
 * Class: TNetCommandTask
 * Description: Unified abstract superclass of all command tasks
 */
public abstract class TNetCommandTask {

    public final String tag = "ENQSDK";
    //is a status of the task
    public int status = TaskStatus.TODO.getKey();
    //is the ID of the task
    public long taskID = 0;
    // is the task name
    public String name = "";
    // is the task type
    public String type = "";
    // is the task parameters
    public HashMap<String, String> data = null;
    //the result map of the task
    public HashMap<String, String> result = null;
    // the number of task executions
    public int executeCount = 0;
    // the error code of Task execution
    public int errorCode = ErrorCode.SUCCESS.getKey();
    //the task scene
    public String taskScene = "";

    // verify task parameters, enforced by subclass
    public abstract boolean checkParamValid();

    // Method to execute task
    public abstract void executeTask();

    /**
     * Task parameter verification
     *
     * @return
     */
    public boolean checkParamResult() {
        boolean checkRet = true;
        // On failure the task ends as FAILED with ERROR_PARAM_TASK_INVALID; the return value
        // mirrors checkParamValid.
        if (!this.checkParamValid()) {
            //the Task  params check failed
            LogUtil.e(tag, String.format(Locale.getDefault(), "TaskId=%d Failed: checkParamValid false", this.taskID));
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            checkRet = false;
        }
        return checkRet;
    }


    /**
     * Report task processing results
     */
    public void reportResult() {
        LogUtil.i(tag, "report status=" + status);
        //Check the status and process it once the task has finished processing
        if (!(status == TaskStatus.UPLOAD.getKey() || status == TaskStatus.REDO.getKey()
                || status == TaskStatus.DOING.getKey() || status == TaskStatus.TODO.getKey())) {
            //reportType
            this.result.put("event_code", String.valueOf(this.errorCode));
            ReportBase.getInstance().report2Tdm(this.type, this.result);
            // Marking UPLOAD makes any later call skip the report, so one result is sent at most
            // once.
            this.status = TaskStatus.UPLOAD.getKey();
        }
    }

    /**
     * Check the status of the task
     *
     * @return
     */
    public boolean checkState() {
        boolean checkRet = false;
        if (status == TaskStatus.TODO.getKey()) {
            // if the task is todo then set it status doing
            status = TaskStatus.DOING.getKey();
            checkRet = true;
        } else if (status == TaskStatus.DOING.getKey() || status == TaskStatus.REDO.getKey()) {
            //if the task is doing or asks to be redone,set it redo
            status = TaskStatus.REDO.getKey();
            checkRet = true;
        } else {
            //If the task has been successfully executed or exceeded the number of executions
            //or failed then output an error message and reset the task status and error code.
            LogUtil.e(tag, String.format(Locale.getDefault(), "TaskId=%d current status %d can not execute here," +
                    "so this task is discarded!", this.taskID, status));

            // Any other status ends as FAILED.
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
        }
        return checkRet;
    }


    /**
     * Check the number of executions per task, up to a maximum of 3
     *
     * @return
     */
    public boolean checkExecuteNum() {
        boolean checkRet = true;//the task not exceed 3 times beyond
        // The count is raised before the test. Calls 1 to 3 pass; the 4th and every later call
        // return false and set DISCARD.
        executeCount++;
        if (executeCount > 3) {
            LogUtil.e(tag, String.format(Locale.getDefault(), "TaskId=%d Discard: it has run 3 times", this.taskID));
            this.status = TaskStatus.DISCARD.getKey();
            this.errorCode = ErrorCode.ERROR_TASK_OVER_MAXIMUM.getKey();
            checkRet = false;
        }
        return checkRet;
    }

}
