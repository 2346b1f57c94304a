/*
 * Picks out log lines of the form "[Rsp]a_b_c" and forwards them as GSDKLogCallback messages.
 * onLog needs the whole line to match the three-group pattern. On a match it logs, then sends,
 * everything after the "[Rsp]" prefix.
 */
package com.tencent.gcloud.gem.rsp;

import com.tencent.gcloud.gem.platform.Message;
import com.tencent.gcloud.gem.platform.Platform;
import com.tencent.gsdk.utils.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings({"WeakerAccess", "FieldCanBeLocal"})
public final class RspInfoPublisher implements Logger.ILogObserver {
    private static final int RSP_INFO_GROUP_COUNT = 3;
    private static final String RSP_INFO_REGEX = "\\[Rsp\\](.*)_(.*)_(.*)";

    private static final Pattern RSP_INFO_PATTERN = Pattern.compile(RSP_INFO_REGEX);
    private static final int RSP_INFO_PREFIX_LENGTH = "[Rsp]".length();

    @Override
    public void onLog(String msg) {
        if (null == msg) {
            return;
        }

        final Matcher rspInfoMatcher = RSP_INFO_PATTERN.matcher(msg);
        if (!rspInfoMatcher.matches() || RSP_INFO_GROUP_COUNT != rspInfoMatcher.groupCount()) {
            return;
        }

        // matches() anchors the pattern at the start, so the prefix always sits at index 0 and can
        // be cut off by its length; e.g. "[Rsp]10_20_ok" sends "10_20_ok".
        final String rspInfo = msg.substring(RSP_INFO_PREFIX_LENGTH);
        Logger.d("rspInfo: " + rspInfo);
        Platform.get().sendMessage(new Message("GSDKLogCallback", rspInfo, false));
    }
}
