// Stand-in for the video player SDK's live play config (com.tencent.rtmp1.TXLivePlayConfig); holds nothing.
package com.tencent.rtmp1;

public class TXLivePlayConfig {
}
