// Stand-in for the video player SDK's play listener (com.tencent.rtmp1.ITXLivePlayListener).
package com.tencent.rtmp1;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
