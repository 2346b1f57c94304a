/*
 * Log node that forwards only test logs. A message starting with "[Test]" has the prefix stripped,
 * and the rest is sent to the platform as an "OnTestLog" message; every other message is ignored.
 */
package com.tencent.gcloud.httpdns.test;

import com.tencent.gcloud.httpdns.platform.Message;
import com.tencent.gcloud.httpdns.platform.Platform;
import com.tencent.msdk.dns.base.log.DnsLog;
import com.tencent.msdk.dns.base.log.ILogNode;

public final class TestLogPublisher implements ILogNode {

    private static final int TEST_LOG_PREFIX_LENGTH = "[Test]".length();

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        if (null != msg && msg.startsWith("[Test]")) {
            String testLog = msg.substring(TEST_LOG_PREFIX_LENGTH);
            DnsLog.d("testLog: %s", testLog);
            Platform.get().sendMessage(new Message("OnTestLog", testLog, false));
        }
    }
}
