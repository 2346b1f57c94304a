// Stand-in for the video player SDK's playback core behind TXLivePlayer and TXVodPlayer: opens the URL it is
// given (a socket for rtmp, a stream for http/file/path URLs), reads the size and duration from an mp4 header
// or an m3u8 playlist, then "plays" on the main looper, one tick per second of media time, and reports the
// player events (connect, begin, first frame, resolution, progress, next video, end or error) to the listener.
package com.tencent.rtmp1;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Plays nothing: unlike the real player, which decodes the stream and renders it to the surface,
 * this stub decodes no audio or video and draws no frame. It only opens the source to read its
 * size and length, then fires the player events on a one-second timer on the main looper. Volume
 * is stored but never heard.
 */
class TXPlayback {
    static final int PLAY_EVT_CONNECT_SUCC = 2001;
    static final int PLAY_EVT_RCV_FIRST_I_FRAME = 2003;
    static final int PLAY_EVT_PLAY_BEGIN = 2004;
    static final int PLAY_EVT_PLAY_PROGRESS = 2005;
    static final int PLAY_EVT_PLAY_END = 2006;
    static final int PLAY_EVT_CHANGE_RESOLUTION = 2009;
    static final int PLAY_EVT_NEXT_VIDEO_BEGIN = 2016;
    static final int PLAY_ERR_NET_DISCONNECT = -2301;

    final boolean live;
    Surface surface;
    ITXLivePlayListener listener;
    boolean loop;
    float rate = 1f;
    int volume = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int generation;
    private boolean playing;
    private boolean paused;
    private String next;
    private float position;
    private int duration;

    TXPlayback(boolean live) {
        this.live = live;
    }

    int start(String url) {
        stop();
        open(url, generation, PLAY_EVT_PLAY_BEGIN);
        return 0;
    }

    void stop() {
        generation++;
        playing = false;
        paused = false;
        next = null;
        handler.removeCallbacksAndMessages(null);
    }

    void pause() {
        paused = true;
        handler.removeCallbacksAndMessages(null);
    }

    void resume() {
        if (paused) {
            paused = false;
            if (playing) {
                schedule(generation);
            }
        }
    }

    void seek(int seconds) {
        position = Math.max(0, Math.min(seconds, duration));
    }

    boolean setNext(String url) {
        if (live || !playing || url == null || url.isEmpty()) {
            return false;
        }
        next = url;
        return true;
    }

    private void open(final String url, final int gen, final int firstEvent) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int[] media = null;
                String error = null;
                try {
                    media = probe(url);
                } catch (Exception e) {
                    error = "open " + url + " failed: " + e;
                }
                final int[] found = media;
                final String failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen == generation) {
                            opened(gen, firstEvent, found, failure);
                        }
                    }
                });
            }
        }, "TXPlayback").start();
    }

    private void opened(int gen, int firstEvent, int[] media, String error) {
        if (error != null) {
            playing = false;
            event(PLAY_ERR_NET_DISCONNECT, 0, 0, error);
            return;
        }
        playing = true;
        position = 0;
        duration = media[2];
        if (live) {
            event(PLAY_EVT_CONNECT_SUCC, 0, 0, "connected");
        }
        if (firstEvent != PLAY_EVT_PLAY_BEGIN) {
            event(firstEvent, 0, 0, "next video begins");
        }
        event(PLAY_EVT_PLAY_BEGIN, 0, 0, "play begin");
        frame();
        event(PLAY_EVT_RCV_FIRST_I_FRAME, 0, 0, "first frame");
        if (media[0] > 0 && media[1] > 0) {
            event(PLAY_EVT_CHANGE_RESOLUTION, media[0], media[1], "resolution " + media[0] + "x" + media[1]);
        }
        schedule(gen);
    }

    private void schedule(final int gen) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gen == generation && playing && !paused) {
                    tick(gen);
                }
            }
        }, 1000);
    }

    private void tick(int gen) {
        frame();
        if (live) {
            schedule(gen);
            return;
        }
        // Position moves by rate media seconds on each one-second tick rather than following
        // decoded timestamps, so at rate 2 a 10-second file goes 2, 4, 6, 8, 10 and ends after 5
        // ticks.
        position = Math.min(position + rate, duration);
        progress();
        if (position < duration) {
            schedule(gen);
        } else if (next != null) {
            String url = next;
            next = null;
            playing = false;
            open(url, gen, PLAY_EVT_NEXT_VIDEO_BEGIN);
        } else if (loop) {
            position = 0;
            event(PLAY_EVT_PLAY_BEGIN, 0, 0, "play begin");
            schedule(gen);
        } else {
            playing = false;
            event(PLAY_EVT_PLAY_END, 0, 0, "play end");
        }
    }

    private void progress() {
        Bundle b = new Bundle();
        b.putInt("EVT_PLAY_PROGRESS", (int) position);
        b.putInt("EVT_PLAY_DURATION", duration);
        b.putInt("EVT_PLAYABLE_DURATION", duration);
        if (listener != null) {
            listener.onPlayEvent(PLAY_EVT_PLAY_PROGRESS, b);
        }
    }

    private void event(int id, int param1, int param2, String msg) {
        Bundle b = new Bundle();
        b.putInt("EVT_PARAM1", param1);
        b.putInt("EVT_PARAM2", param2);
        b.putString("EVT_MSG", msg);
        if (listener != null) {
            listener.onPlayEvent(id, b);
        }
    }

    /**
     * A decoded frame goes to the surface. This host has no buffer queue behind the surface, so the
     * frame-available signal goes to the listener when it is also the consumer of the surface's frames.
     */
    private void frame() {
        if (surface != null && listener instanceof SurfaceTexture.OnFrameAvailableListener) {
            ((SurfaceTexture.OnFrameAvailableListener) listener).onFrameAvailable(null);
        }
    }

    /** Returns {width, height, duration in seconds}; 0 where the source does not tell. */
    private static int[] probe(String url) throws Exception {
        // For rtmp this is only a TCP connect to the host within 3 seconds, on port 1935 when the
        // URL names none; no RTMP handshake or stream request follows, so any listening port
        // counts as connected.
        if (url.startsWith("rtmp:")) {
            URI uri = new URI(url);
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 1935), 3000);
            }
            return new int[3];
        }
        byte[] head;
        try (InputStream in = url.matches("^(https?|file):.*") ? new URL(url).openStream() : new FileInputStream(url)) {
            head = in.readNBytes(live(url) ? 4096 : 1 << 20);
        }
        if (live(url)) {
            if (head.length < 3 || head[0] != 'F' || head[1] != 'L' || head[2] != 'V') {
                throw new Exception("not an flv stream");
            }
            return new int[3];
        }
        if (url.contains(".m3u8")) {
            double seconds = 0;
            for (String line : new String(head, StandardCharsets.UTF_8).split("\n")) {
                if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
                }
            }
            return new int[]{0, 0, (int) Math.ceil(seconds)};
        }
        return mp4(ByteBuffer.wrap(head));
    }

    private static boolean live(String url) {
        return url.contains(".flv");
    }

    /** Reads the duration from the movie header and the size from the first track header with one. */
    private static int[] mp4(ByteBuffer buf) throws Exception {
        int[] media = new int[3];
        boolean movie = false;
        for (int i = 4; i + 4 <= buf.limit(); i++) {
            String type = new String(buf.array(), i, 4, StandardCharsets.ISO_8859_1);
            if (type.equals("mvhd")) {
                boolean v1 = buf.get(i + 4) == 1;
                int at = i + 8 + (v1 ? 16 : 8);
                long timescale = buf.getInt(at) & 0xffffffffL;
                long length = v1 ? buf.getLong(at + 4) : buf.getInt(at + 4) & 0xffffffffL;
                media[2] = timescale > 0 ? (int) Math.ceil((double) length / timescale) : 0;
                movie = true;
            } else if (type.equals("tkhd") && media[0] == 0) {
                int at = i + 8 + (buf.get(i + 4) == 1 ? 84 : 72);
                media[0] = buf.getInt(at) >>> 16;
                media[1] = buf.getInt(at + 4) >>> 16;
            }
        }
        if (!movie) {
            throw new Exception("no movie header");
        }
        return media;
    }
}
