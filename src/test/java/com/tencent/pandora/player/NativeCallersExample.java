package com.tencent.pandora.player;

import android.app.Activity;
import android.os.Looper;

import com.minomex.turing.TuringSDK;
import com.tencent.gatherer.TicketService;
import com.tencent.gatherer.sdk.GathererSDK;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the part of two callers that can't be had here: the Pandora native side driving the video
 * bridge on its GL thread, and the TDM bridge asking for the device ticket. Pass a video with
 * -Dvideo=PATH_OR_URL (mp4, m3u8, flv or rtmp).
 */
@RunWith(RobolectricTestRunner.class)
public class NativeCallersExample {
    @Test
    public void run() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).get();
        String video = System.getProperty("video", "missing.mp4");
        LivePlayer.pandora_player_get_sdk_version();
        LivePlayer.pandora_player_start(video, false);
        for (int frame = 0; frame < 100; frame++) {          // the GL thread's frames, 100 ms each
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            LivePlayer.pandora_player_update_textures();
        }
        System.out.println("texture " + LivePlayer.pandora_player_get_texture());
        LivePlayer.pandora_player_close();

        TicketService service = new TicketService();
        GathererSDK.serviceUrl = service.url();
        TuringSDK.getInstance().getTuringTicket(UnityPlayer.currentActivity,
                (name, code, data) -> System.out.println("TDM " + name + " " + code + " " + data));
        Thread.sleep(2000);
        service.stop();
    }
}
