// Stand-in for the video player SDK's VOD player (com.tencent.rtmp1.TXVodPlayer): plays an mp4/m3u8 URL
// through TXPlayback, which reports the player events to the listener.
package com.tencent.rtmp1;

import android.content.Context;
import android.view.Surface;

public class TXVodPlayer {
    private final TXPlayback mPlayback = new TXPlayback(false);

    public TXVodPlayer(Context context) {
    }

    public void setSurface(Surface surface) {
        mPlayback.surface = surface;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        mPlayback.listener = listener;
    }

    public void enableHardwareDecode(boolean enable) {
    }

    /**
     * The config is ignored in this stub, while the SDK's player applies a config's settings to
     * the playback it starts.
     */
    public void setConfig(TXVodPlayConfig config) {
    }

    public void setLoop(boolean loop) {
        mPlayback.loop = loop;
    }

    public int startPlay(String url) {
        return mPlayback.start(url);
    }

    public void seek(int seconds) {
        mPlayback.seek(seconds);
    }

    public void setRate(float rate) {
        mPlayback.rate = rate;
    }

    public void setVolume(int volume) {
        mPlayback.volume = volume;
    }

    public boolean setNextVideo(String url) {
        return mPlayback.setNext(url);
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
