// Stand-in for GSDK's log sink interface (com.tencent.gsdk.utils.log.ILogNode).
package com.tencent.gsdk.utils.log;

public interface ILogNode {
    void println(int priority, String tag, String msg, Throwable tr);
}
