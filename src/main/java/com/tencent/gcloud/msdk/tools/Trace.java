package com.tencent.gcloud.msdk.tools;

/**
 * 描述：记录调用位置（调用IT上报接口的类、方法、行号）
 */
public class Trace {

    public String clazzName = "";
    public String methodName = "";
    public int lineNum = -1;

    /**
     * Frame 0 is getStackTrace, 1 this constructor, 2 the IT report method, 3 its caller.
     */
    public Trace() {
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        if (stacks != null && stacks.length > 3) {
            clazzName = stacks[3].getClassName();
            methodName = stacks[3].getMethodName();
            lineNum = stacks[3].getLineNumber();
        }
    }
}
