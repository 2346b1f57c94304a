// Stand-in for the video player SDK's VOD play config (com.tencent.rtmp1.TXVodPlayConfig); holds nothing.
package com.tencent.rtmp1;

public class TXVodPlayConfig {
}
