/*
 * Connects a Unity scene to the video SDK's players and renders decoded frames into an OpenGL
 * texture that native code can read. set_url classifies a URL. init builds an external OES texture
 * wrapped in a SurfaceTexture and a Surface, and attaches it to either a live player (RTMP, FLV)
 * or a VOD player (M3U8, MP4); start runs these steps in order before playing. All state lives in
 * static fields, so only one player exists at a time: onFrameAvailable only raises a flag, and
 * update_textures, called with a current GL context, copies the latest frame into an FBO texture
 * sized from resolution events. Player events go back to native code through nativePostEvent, and
 * close resets everything to its initial values.
 */
package com.tencent.pandora.player;

import android.graphics.SurfaceTexture;
import android.opengl.GLES30;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import com.tencent.liteav.basic.util.TXCCommonUtil;
import com.tencent.rtmp1.ITXLivePlayListener;
import com.tencent.rtmp1.TXLivePlayConfig;
import com.tencent.rtmp1.TXLivePlayer;
import com.tencent.rtmp1.TXVodPlayConfig;
import com.tencent.rtmp1.TXVodPlayer;
import com.unity3d.player.UnityPlayer;

public class LivePlayer implements SurfaceTexture.OnFrameAvailableListener, ITXLivePlayListener {

    /**
     * Texture target for Android external images, which a SurfaceTexture writes into; GLES30 does
     * not define this constant.
     */
    private static final int GL_TEXTURE_EXTERNAL_OES        = 0x8D65;
    /**
     * Fallback FBO size, used whenever the video size is unknown or reported as zero.
     */
    private static final int DEFAULT_WIDTH                  = 1280;
    private static final int DEFAULT_HEIGHT                 = 720;

    /**
     * Play types set by set_url: values up to FLV select the live player, larger ones the VOD
     * player, and -1 means no valid URL.
     */
    private static final int RTMP                           = 1;
    private static final int FLV                            = 2;
    private static final int M3U8                           = 3;
    private static final int MP4                            = 4;

    /**
     * Event ids posted to native code; 5001–5005 are raised by this class itself, alongside the
     * SDK's own event ids forwarded by onPlayEvent.
     */
    private static final int NET_STATUS_MSG_LOG             = 1000;  //网络状态
    private static final int FIRST_TEXTURE_RENDER_SUCC      = 5001;  //首帧纹理创建成功
    private static final int SET_NEXT_VIDEO_SUCC            = 5002;  //设置下一个视频成功
    private static final int SET_NEXT_VIDEO_FAIL            = 5003;  //设置下一个视频失败
    private static final int PLAY_NEXT_VIDEO_SUCC           = 5004;  //播放下一个视频成功
    private static final int GET_SDK_VERSION                = 5005;  //获取SDK版本

    /**
     * At most one of the two players is non-null, because init creates one only when both are null
     * and close clears both.
     */
    private static TXVodPlayer s_VodPlayer                  = null; //点播播放器
    private static TXVodPlayConfig s_VodConfig              = null; //点播配置对象

    private static TXLivePlayer s_LivePlayer                = null; //直播播放器对象
    private static TXLivePlayConfig s_LiveConfig            = null; //直播配置对象

    private static SurfaceTexture s_SurfaceTex              = null; //渲染对象
    private static Surface s_Surface                        = null; //渲染Surface对象

    /**
     * All three GL ids are -1 until created; s_FboID < 0 is what tells update_textures that the
     * FBO still has to be built.
     */
    private static int s_TextureID                          = -1;   //SurfaceTexture渲染后生成的纹理ID
    private static int s_FboTexID                           = -1;   //渲染后纹理ID
    private static int s_FboID                              = -1;   //FBO对象ID

    private static Square s_Square                          = null; //用于场景绘制
    /**
     * Current video size, 0 until the first resolution event or FBO creation; it sets both the FBO
     * size and the viewport.
     */
    private static int s_Width                              = 0;
    private static int s_Height                             = 0;

    private static LivePlayer s_this                        = null; //player对象
    /**
     * Set by onFrameAvailable and cleared only by close, so once the first frame arrives every
     * update_textures call redraws.
     */
    private static boolean s_UpdateSurface                  = false;
    private static int s_PlayType                           = -1;   //rtmp、flv、m3u8、mp4
    /**
     * Filled each frame from the SurfaceTexture and passed to Square, so texture coordinates
     * follow the frame's transform.
     */
    private static float[] s_STMatrix                       = new float[16];//矩阵
    private static String s_Url                             = "";   //播放地址
    /**
     * Raised by onPlayEvent when the size changes, then consumed on the GL thread by
     * update_textures, which rebuilds the FBO.
     */
    private static boolean s_RecreateTex                    = false;//是否重建纹理

    static {
        // Loads the native library that provides nativePostEvent; this runs once, when the class
        // is first used, before any method can post events.
        System.loadLibrary("LivePlayer");
    }

    public static void pandora_player_set_url(String url) {
        s_Url = url;
        // The checks run in order: any "rtmp:" wins, then an http URL is matched on .flv, .m3u8
        // and .mp4 in turn, and a .mp4 without http still counts as MP4. For example, an http URL
        // ending in .m3u8 gets type 3 and later the VOD player. url must not be null here.
        if (s_Url.indexOf("rtmp:", 0) >= 0) {
            s_PlayType = RTMP;
        } else if (s_Url.indexOf("http", 0) >= 0 && s_Url.indexOf(".flv", 0) >= 0) {
            s_PlayType = FLV;
        } else if (s_Url.indexOf("http", 0) >= 0 && s_Url.indexOf(".m3u8", 0) >= 0) {
            s_PlayType = M3U8;
        } else if (s_Url.indexOf("http", 0) >= 0 && s_Url.indexOf(".mp4", 0) >= 0) {
            s_PlayType = MP4;
        } else if (s_Url.indexOf(".mp4", 0) >= 0) {
            s_PlayType = MP4;
        } else {
            s_PlayType = -1;
            Log.e("pandora", "url is error, the type only support rtmp, flv, m3u8, mp4");
        }
        Log.i("pandora", "======================== s_PlayType:" + s_PlayType);
    }

    public static void pandora_player_init() {
        // Does nothing without a valid type or when a player already exists, so repeated calls
        // keep the current player.
        if (s_PlayType <= 0 || s_LivePlayer != null || s_VodPlayer != null) {
            return;
        }

        // Creates GL objects, so it must run on a thread with a current GL context.
        int[] tex_id = new int[1];
        GLES30.glGenTextures(1, tex_id, 0);
        s_TextureID = tex_id[0];

        // Set OES texture parameters
        GLES30.glBindTexture(GL_TEXTURE_EXTERNAL_OES, s_TextureID);
        GLES30.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);

        // The single instance acts as the listener for both frame and play events, while the
        // statics hold all state.
        s_this = new LivePlayer();
        s_SurfaceTex = new SurfaceTexture(s_TextureID);
        s_SurfaceTex.setOnFrameAvailableListener(s_this);//set the listener
        s_Surface = new Surface(s_SurfaceTex);

        // RTMP and FLV (types 1 and 2) go to the live player, M3U8 and MP4 to the VOD player; both
        // draw into the same Surface.
        if (s_PlayType <= FLV) {
            s_LivePlayer = new TXLivePlayer(UnityPlayer.currentActivity);
            s_LivePlayer.setSurface(s_Surface);
            s_LivePlayer.setPlayListener(s_this);
            s_LivePlayer.enableHardwareDecode(true);
            s_LiveConfig = new TXLivePlayConfig();
            s_LivePlayer.setConfig(s_LiveConfig);
        } else {
            s_VodPlayer = new TXVodPlayer(UnityPlayer.currentActivity);
            s_VodPlayer.setSurface(s_Surface);
            s_VodPlayer.setPlayListener(s_this);
            s_VodPlayer.enableHardwareDecode(true);
            s_VodConfig = new TXVodPlayConfig();
            s_VodPlayer.setConfig(s_VodConfig);
        }

        s_Square = new Square();
    }

    public static void pandora_create_fbo() {
        // The size is still unknown when the first frame arrives before any resolution event, so
        // 1280x720 is used.
        if (s_Width <= 0 || s_Height <= 0) {
            s_Width = DEFAULT_WIDTH;
            s_Height = DEFAULT_HEIGHT;
        }

        Log.i("pandora", "pandora_create_fbo ======================= width: " + s_Width + "  height: " + s_Height);
        int [] temp = new int[1];
        // When rebuilding, the old colour texture and framebuffer are deleted first so that
        // resizing does not leak GL objects.
        if (s_FboID > 0) {
            temp[0] = s_FboTexID;
            GLES30.glDeleteTextures( 1, temp, 0 );
            temp[0] = s_FboID;
            GLES30.glDeleteFramebuffers( 1, temp, 0 );
        }

        // Generate a texture to hold the colour buffer
        GLES30.glGenFramebuffers(1, temp, 0);
        s_FboID = temp[0];
        GLES30.glGenTextures(1, temp, 0);
        s_FboTexID = temp[0];

        // Bind FBO
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, s_FboID);

        // Bind the colour buffer texture
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, s_FboTexID);
        // Passing null only allocates storage at the current size; the frame is drawn into it
        // later.
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGB, s_Width, s_Height, 0, GLES30.GL_RGB, GLES30.GL_UNSIGNED_BYTE, null);
        GLES30.glTexParameterf( GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE );
        GLES30.glTexParameterf( GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE );
        GLES30.glTexParameterf( GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameterf( GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);

        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D, s_FboTexID, 0);

        // Unbinding restores the default framebuffer so later drawing by the caller does not land
        // in this FBO.
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0 );
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
    }

    public static void pandora_player_start(String url, boolean isLoop) {
        if (url == null) {
            Log.e("pandora", "pandora_player_start: play failed, url is null!");
            return;
        }
        // The URL is classified first, since the play type decides which player must exist.
        pandora_player_set_url(url);
        if (s_PlayType > 0) {
            // A player of the other kind is closed first, so init builds the one this URL needs.
            if (s_PlayType <= FLV ? s_VodPlayer != null : s_LivePlayer != null) {
                pandora_player_close();
                // close resets s_Url and s_PlayType, so the URL is classified again before init.
                pandora_player_set_url(url);
            }
            pandora_player_init();

            // The second argument to startPlay is 0 for RTMP and 1 for FLV; VOD playback takes
            // only the loop mode and the URL.
            if (s_PlayType == RTMP) {
                s_LivePlayer.startPlay(s_Url, 0);
            } else if (s_PlayType == FLV) {
                s_LivePlayer.startPlay(s_Url, 1);
            } else {
                s_VodPlayer.setLoop(isLoop);
                s_VodPlayer.startPlay(s_Url);
            }
        }
    }

    public static void pandora_player_seek(int pos) {
        // Only one player can exist, so these else-if chains act on whichever one is active and do
        // nothing before init or after close.
        if (s_LivePlayer != null) {
            s_LivePlayer.seek(pos);
        } else if (s_VodPlayer != null) {
            s_VodPlayer.seek(pos);
        }
    }

    public static void pandora_player_set_rate(float rate) {
        // Rate applies only to VOD playback; with the live player active, the call is ignored.
        if (s_VodPlayer != null) {
            s_VodPlayer.setRate(rate);
        }
    }

    public static void pandora_player_get_sdk_version() {
        String version = TXCCommonUtil.getSDKVersionStr();
        // The version string goes back through the native event channel rather than as a return
        // value.
        nativePostEvent(GET_SDK_VERSION, 0, 0, version);
    }

    public static void pandora_player_set_volume(int val) {
        if (s_LivePlayer != null) {
            s_LivePlayer.setVolume(val);
        } else if (s_VodPlayer != null) {
            s_VodPlayer.setVolume(val);
        }
    }

    public static void pandora_player_set_next_video(String url) {
        // 设置下一个要播放的视频URL
        if (s_VodPlayer != null) {
            // Every outcome, including having no VOD player, is reported as an event instead of a
            // return value.
            if(s_VodPlayer.setNextVideo(url)) {
                nativePostEvent(SET_NEXT_VIDEO_SUCC, 0, 0, "set next video succ");
            } else {
                nativePostEvent(SET_NEXT_VIDEO_FAIL, 0, 0, "set next video failed");
            }
        } else {
            nativePostEvent(SET_NEXT_VIDEO_FAIL, 0, 0, "set next video failed, s_VodPlayer is null");
        }
    }

    public static int pandora_player_get_texture() {
        // Returns the FBO colour texture, not the external one; it is -1 until update_textures
        // first builds the FBO.
        return s_FboTexID;
    }

    public static void pandora_player_update_textures() {
        // Skips work until a frame has been produced while a SurfaceTexture exists, that is,
        // between init and close.
        if(!s_UpdateSurface || s_SurfaceTex == null) {
            return;
        }

        // The first pass builds the FBO and posts the first-texture and play-next events; later
        // passes rebuild only after a resolution change flagged by onPlayEvent.
        if(s_FboID < 0) {
            pandora_create_fbo();
            s_RecreateTex = false;
            if (s_FboID > 0) {
                //发送首帧成功事件
                nativePostEvent(FIRST_TEXTURE_RENDER_SUCC, 0, 0, "create first texture succ");
                //发送播放下一个视频成功事件
                nativePostEvent(PLAY_NEXT_VIDEO_SUCC, 0, 0, "play next video succ");
            }
        } else if (s_RecreateTex) {
            pandora_create_fbo();
            s_RecreateTex = false;
        }

        // updateTexImage latches the newest frame into s_TextureID and must run on the GL thread
        // that owns that texture.
        s_SurfaceTex.updateTexImage();// Update the surface
        s_SurfaceTex.getTransformMatrix(s_STMatrix);

        // Clears bindings and state the host renderer may have left behind, so Square draws with
        // its own setup and writes every colour channel of the FBO.
        GLES30.glBindVertexArray(0);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);

        GLES30.glColorMask(true, true, true, true);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, s_FboID);
        GLES30.glClearColor(0, 0, 0, 1);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);

        GLES30.glDisable(GLES30.GL_DEPTH_TEST);
        GLES30.glDisable(GLES30.GL_STENCIL_TEST);
        GLES30.glDisable(GLES30.GL_CULL_FACE);
        GLES30.glDisable(GLES30.GL_BLEND);

        // The viewport must match the FBO size, or the frame would fill only part of it.
        GLES30.glViewport(0, 0, s_Width, s_Height);
        s_Square.draw(s_STMatrix, s_TextureID);// Draw a square

        // Unbinds so the host renderer continues on the default framebuffer.
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
    }
    public static void pandora_player_pause() {
        if (s_LivePlayer != null) {
            s_LivePlayer.pause();
        } else if (s_VodPlayer != null) {
            s_VodPlayer.pause();
        }
    }

    public static void pandora_player_resume() {
        if (s_LivePlayer != null) {
            s_LivePlayer.resume();
        } else if (s_VodPlayer != null) {
            s_VodPlayer.resume();
        }
    }

    public static void pandora_player_close() {
        // Detaching the listener before stopping keeps further events from reaching this class
        // while it is being torn down.
        if (s_LivePlayer != null) {
            s_LivePlayer.setPlayListener(null);
            s_LivePlayer.stopPlay(true);
        } else if (s_VodPlayer != null) {
            s_VodPlayer.setPlayListener(null);
            s_VodPlayer.stopPlay(true);
        } else {
            // With no player there is nothing to release, so GL objects and state are left as they
            // are.
            return;
        }

        s_Square.deleteProgram();
        s_LivePlayer = null;
        s_VodPlayer = null;
        s_LiveConfig = null;
        s_VodConfig = null;
        s_this = null;
        s_Surface.release();
        s_Surface = null;
        s_Square = null;
        s_SurfaceTex.release();
        s_SurfaceTex = null;
        s_UpdateSurface = false;
        // Every field returns to its initial value, so a later start goes through set_url and init
        // again, and update_textures rebuilds the FBO.
        s_Url = "";
        s_PlayType = -1;

        // Deleting the textures and framebuffer needs the GL context, so close has the same thread
        // requirement as init.
        int[] temp = new int[1];
        temp[0] = s_TextureID;
        GLES30.glDeleteTextures( 1, temp, 0 );
        temp[0] = s_FboTexID;
        GLES30.glDeleteTextures( 1, temp, 0 );
        temp[0] = s_FboID;
        GLES30.glDeleteFramebuffers( 1, temp, 0 );

        s_TextureID = -1;
        s_FboTexID = -1;
        s_FboID = -1;
        s_Width = 0;
        s_Height = 0;
        s_RecreateTex = false;

        Log.i("pandora", "pandora_player_close =======================");
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surface) {
        // Only a flag is set, because this callback need not run on the GL thread; the texture
        // update happens in update_textures.
        s_UpdateSurface = true;
    }

    @Override
    public void onPlayEvent(int event, Bundle param) {
        // Resolution change, where zero sizes fall back to the defaults. For example, at 1280x720
        // an event for 1920x1080 sets s_RecreateTex, while the first event, with both sizes still
        // 0, only records the size so the FBO is created at it.
        if (event == 2009) {
            int width = param.getInt("EVT_PARAM1");
            int height = param.getInt("EVT_PARAM2");
            Log.i("pandora", "onPlayEvent PLAY_EVT_CHANGE_RESOLUTION=================" + width + " * " + height);
            if (width == 0) { width = DEFAULT_WIDTH; }
            if (height == 0) { height = DEFAULT_HEIGHT; }
            //分辨率发生变更，需要在GLRender的线程中重新生成FBO，在pandora_player_update_textures中处理
            if ((s_Width > 0 || s_Height > 0) && (s_Width != width || s_Height != height)) {
                Log.i("pandora", "onPlayEvent s_RecreateTex = true=================");
                s_RecreateTex = true;
            }
            s_Width = width;
            s_Height = height;
            String msg = "PLAY_EVT_CHANGE_RESOLUTION";
            nativePostEvent(event, s_Width, s_Height, msg);
        } else if (event == 2005) {
            // The progress values are packed into a JSON string with each number quoted, and
            // posted with zero integer arguments.
            int playable_duration = param.getInt("EVT_PLAYABLE_DURATION");
            int play_progress = param.getInt("EVT_PLAY_PROGRESS");
            int play_duration = param.getInt("EVT_PLAY_DURATION");
            String msg = String.format("{\"PLAYABLE_DURATION\":\"%d\",\"EVT_PLAY_PROGRESS\":\"%d\",\"EVT_PLAY_DURATION\":\"%d\"}", playable_duration, play_progress, play_duration);
            nativePostEvent(event, 0, 0, msg);
        } else {
            // Other events pass their SDK message through unchanged; event 2016 also posts
            // PLAY_NEXT_VIDEO_SUCC.
            String msg = param.getString("EVT_MSG");
            nativePostEvent(event, 0, 0, msg);
            if (event == 2016) {
                nativePostEvent(PLAY_NEXT_VIDEO_SUCC, 0, 0, "play next video succ");
            }
        }
    }

    @Override
    public void onNetStatus(Bundle status) {
    }

    /**
     * Implemented in the native library loaded above; every event sent to the host, with two
     * integer arguments and a message, goes through it.
     */
    public static native void nativePostEvent(int event_id, int arg1, int arg2, String msg);
}
