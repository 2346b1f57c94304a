/*
 * Drives the static LivePlayer bridge the way the native side does, calling its pandora_player_*
 * functions in sequence, and checks the events it posts back, which ShadowLivePlayer records as
 * arrays of id, two int arguments and a message. On-demand play is fed tiny mp4 files that hold
 * only the header boxes carrying duration and frame size, while live play connects to a local
 * server socket. Events come through the main looper and sometimes from other threads, so the
 * helpers idle the looper and poll the event list, and a mark saved before each step tells which
 * events that step produced.
 */
package com.tencent.pandora.player;

import android.app.Activity;
import android.os.Looper;
import android.view.Surface;

import com.tencent.liteav.basic.util.TXCCommonUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {
    /**
     * Listens on a loopback port chosen by the system so the rtmp URL has something to connect to;
     * the test never accepts or reads on it.
     */
    private ServerSocket liveServer;
    private String liveUrl;

    @Before
    public void setUp() throws Exception {
        // events is static, and clearing it lets index 0 below be the first event of the current
        // test.
        ShadowLivePlayer.events.clear();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).get();
        liveServer = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        liveUrl = "rtmp://127.0.0.1:" + liveServer.getLocalPort() + "/live/stream";
    }

    @After
    public void tearDown() throws Exception {
        // Closing here stops the static player's texture and surface from carrying into the next
        // test.
        LivePlayer.pandora_player_close();
        liveServer.close();
    }

    @Test
    public void playsVodThenLiveAndPostsEachEventToNativeSide() throws Exception {
        String clip = clip("clip.mp4", 640, 360, 3);
        String next = clip("next.mp4", 320, 240, 2);

        LivePlayer.pandora_player_get_sdk_version();
        // Index 0 is valid only because setUp cleared the list; the SDK version string comes back
        // as the message of event 5005.
        assertEvent(0, 5005, 0, 0, TXCCommonUtil.getSDKVersionStr());

        LivePlayer.pandora_player_set_url(clip);
        LivePlayer.pandora_player_init();
        LivePlayer.pandora_player_start(clip, true);
        // await returns the index of the first matching event, so arguments and message are
        // checked on that exact event; 2009 carries the 640 by 360 written into the clip's track
        // header.
        assertEvent(await(2004, 0), 2004, 0, 0, "play begin");
        assertEvent(await(2009, 0), 2009, 640, 360, "PLAY_EVT_CHANGE_RESOLUTION");
        // No texture exists until update_textures runs, and -1 means none, as after close below.
        assertEquals(-1, LivePlayer.pandora_player_get_texture());

        int mark = ShadowLivePlayer.events.size();
        // The first update creates the texture and posts two events in a row, 5001 then 5004, so
        // they sit at mark and mark+1.
        LivePlayer.pandora_player_update_textures();
        assertEvent(mark, 5001, 0, 0, "create first texture succ");
        assertEvent(mark + 1, 5004, 0, 0, "play next video succ");
        int texture = LivePlayer.pandora_player_get_texture();
        assertTrue(texture > 0);

        // A 3 s clip, a seek to 1 s and rate 2 mean one second of idle time reaches 1 + 2 × 1 = 3
        // s, the end, matching the progress event below that reads 3 for both progress and
        // duration.
        LivePlayer.pandora_player_seek(1);
        LivePlayer.pandora_player_set_rate(2f);
        LivePlayer.pandora_player_set_volume(80);
        mark = ShadowLivePlayer.events.size();
        LivePlayer.pandora_player_set_next_video(next);
        assertEvent(mark, 5002, 0, 0, "set next video succ");
        idle(1);
        assertEvent(mark + 1, 2005, 0, 0, "{\"PLAYABLE_DURATION\":\"3\",\"EVT_PLAY_PROGRESS\":\"3\",\"EVT_PLAY_DURATION\":\"3\"}");
        // Reaching the end moves on to the queued clip; after 2016 come the next-video notice and
        // a 2009 carrying next.mp4's 320 by 240.
        int started = await(2016, mark);
        assertEvent(started + 1, 5004, 0, 0, "play next video succ");
        assertEvent(await(2009, started), 2009, 320, 240, "PLAY_EVT_CHANGE_RESOLUTION");
        LivePlayer.pandora_player_update_textures();
        // The new clip gets its own texture on the next update, so the id differs from the first
        // one.
        assertNotEquals(texture, LivePlayer.pandora_player_get_texture());

        LivePlayer.pandora_player_set_rate(1f);
        // While paused, two seconds of idle time must post nothing at all, not even progress.
        LivePlayer.pandora_player_pause();
        mark = ShadowLivePlayer.events.size();
        idle(2);
        assertEquals(mark, ShadowLivePlayer.events.size());
        LivePlayer.pandora_player_resume();
        idle(2);
        // After resume the progress event comes first at mark; the event at mark+1 is not checked,
        // and play begin follows at mark+2.
        assertEvent(mark, 2005, 0, 0, "{\"PLAYABLE_DURATION\":\"2\",\"EVT_PLAY_PROGRESS\":\"1\",\"EVT_PLAY_DURATION\":\"2\"}");
        assertEvent(mark + 2, 2004, 0, 0, "play begin");

        LivePlayer.pandora_player_close();
        assertEquals(-1, LivePlayer.pandora_player_get_texture());

        mark = ShadowLivePlayer.events.size();
        // An rtmp URL takes the live path, and 2001 connected arrives once the connection to the
        // listening socket completes.
        LivePlayer.pandora_player_start(liveUrl, false);
        assertEvent(await(2001, mark), 2001, 0, 0, "connected");
        await(2004, mark);
        LivePlayer.pandora_player_update_textures();
        await(5001, mark);
        LivePlayer.pandora_player_close();

        mark = ShadowLivePlayer.events.size();
        LivePlayer.pandora_player_start(new File(dir(), "missing.mp4").getPath(), false);
        // A missing file is reported as event -2301, whose message names the file, searched for
        // from the mark.
        assertTrue(((String) ShadowLivePlayer.events.get(await(-2301, mark))[3]).contains("missing.mp4"));
    }

    @Test
    public void switchingFromVodToLiveWithoutCloseStartsTheLivePlayer() throws Exception {
        // Plays an on-demand clip and gets a texture first, so the switch below has something to
        // drop.
        LivePlayer.pandora_player_start(clip("clip.mp4", 640, 360, 3), false);
        await(2004, 0);
        LivePlayer.pandora_player_update_textures();
        assertTrue(LivePlayer.pandora_player_get_texture() > 0);

        int mark = ShadowLivePlayer.events.size();
        LivePlayer.pandora_player_start(liveUrl, false);
        await(2001, mark);
        // Starting live without close must drop the on-demand texture and stop that player; over
        // three seconds of idle time no 2005 progress event may appear after the mark.
        assertEquals(-1, LivePlayer.pandora_player_get_texture());
        idle(3);
        for (int i = mark; i < ShadowLivePlayer.events.size(); i++) {
            assertNotEquals(2005, ShadowLivePlayer.events.get(i)[0]);
        }
    }

    @Test
    public void closeReleasesTheSurface() throws Exception {
        LivePlayer.pandora_player_start(clip("clip.mp4", 640, 360, 3), false);
        // s_Surface is private and static, so it is read by reflection to check that close()
        // releases the Surface that start() created.
        Field field = LivePlayer.class.getDeclaredField("s_Surface");
        field.setAccessible(true);
        Surface surface = (Surface) field.get(null);
        assertTrue(surface.isValid());
        LivePlayer.pandora_player_close();
        assertFalse(surface.isValid());
    }

    private static File dir() {
        return RuntimeEnvironment.getApplication().getCacheDir();
    }

    /** An mp4 header: a movie header with the duration and a track header with the size. */
    private static String clip(String name, int width, int height, int seconds) throws Exception {
        // Room for the moov header, the mvhd box, the trak header and the tkhd box: 8 + 108 + 8 +
        // 92 = 216 bytes, all zero except the fields written.
        ByteBuffer b = ByteBuffer.allocate(8 + 108 + 8 + 92);
        b.putInt(b.capacity()).put("moov".getBytes());
        // mvhd holds size, type, version and flags, creation and modification times, then
        // timescale 1000 and the duration in those units, so 3 seconds is written as 3000.
        b.putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000);
        b.position(8 + 108);
        b.putInt(8 + 92).put("trak".getBytes());
        b.putInt(92).put("tkhd".getBytes()).putInt(0);
        // Skips the tkhd fields before width and height in a version 0 box: times, track id,
        // reserved, duration, reserved, layer, group, volume, reserved and the 36-byte matrix, 72
        // bytes in all.
        b.position(b.position() + 72);
        // Width and height are 16.16 fixed point, so 640 is written as 640 << 16.
        b.putInt(width << 16).putInt(height << 16);
        File file = new File(dir(), name);
        Files.write(file.toPath(), b.array());
        return file.getPath();
    }

    private static void idle(int seconds) {
        // Advances the shadow main looper's clock, running every task posted or delayed within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Idles the main looper, then scans from index from for the first event with the id, retrying
     * every 10 ms for up to 500 rounds, about 5 seconds, so events posted from other threads have
     * time to arrive; fail throws, so the return after it is never reached.
     */
    private static int await(int id, int from) throws InterruptedException {
        for (int n = 0; n < 500; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = from; i < ShadowLivePlayer.events.size(); i++) {
                if ((Integer) ShadowLivePlayer.events.get(i)[0] == id) {
                    return i;
                }
            }
            Thread.sleep(10);
        }
        fail("no event " + id);
        return -1;
    }

    private static void assertEvent(int index, int id, int arg1, int arg2, String msg) {
        Object[] e = ShadowLivePlayer.events.get(index);
        assertEquals(id, e[0]);
        assertEquals(arg1, e[1]);
        assertEquals(arg2, e[2]);
        assertEquals(msg, e[3]);
    }
}
