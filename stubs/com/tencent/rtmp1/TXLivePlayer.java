// Stand-in for the video player SDK's live player (com.tencent.rtmp1.TXLivePlayer): plays an rtmp/flv URL
// through TXPlayback, which reports the player events to the listener.
package com.tencent.rtmp1;

import android.content.Context;
import android.view.Surface;

public class TXLivePlayer {
    private final TXPlayback mPlayback = new TXPlayback(true);

    public TXLivePlayer(Context context) {
    }

    public void setSurface(Surface surface) {
        mPlayback.surface = surface;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        mPlayback.listener = listener;
    }

    public void enableHardwareDecode(boolean enable) {
    }

    public void setConfig(TXLivePlayConfig config) {
    }

    /** type 0 = RTMP, 1 = FLV. */
    public int startPlay(String url, int type) {
        return mPlayback.start(url);
    }

    public void seek(int seconds) {
    }

    public void setVolume(int volume) {
        mPlayback.volume = volume;
    }

    public void pause() {
        mPlayback.pause();
    }

    public void resume() {
        mPlayback.resume();
    }

    public int stopPlay(boolean clearLastFrame) {
        mPlayback.stop();
        return 0;
    }
}
