/*
 * Checks how the MelleRel login plug-in turns platform replies into MSDK answers by calling the
 * listener the plug-in holds with the arguments the platform would pass. setUp loads the plug-in
 * and starts a login with seq m-1 and method 111, so every test has a pending login for the
 * replies to complete. A login reply alone produces no answer. Each test follows it with a getfbid
 * reply and then reads the result from ShadowIT.
 */
package com.tencent.gcloud.msdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.login.LoginInterface;
import com.tencent.gcloud.msdk.tools.MSDKModules;
import com.tencent.gcloud.msdk.tools.ShadowIT;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * The platform's replies are handed to the plug-in's listener as the platform would send them.
 */
@RunWith(RobolectricTestRunner.class)
public class MelleRelLoginTest {
    private MelleRelLogin login;

    @Before
    public void setUp() {
        ShadowIT.reset();
        login = (MelleRelLogin) MSDKModules.getInstance().getChannelInstance(LoginInterface.class,
                "com.tencent.gcloud.msdk.login.MelleRelLogin", "m-1", false);
        MSDKLoginParams params = new MSDKLoginParams();
        params.seqID = "m-1";
        params.methodID = 111;
        login.login(params);
    }

    /**
     * Each reply names its platform function, login or getfbid, and carries a JSON body with a
     * code field.
     */
    private void platformReplies(String function, String json) {
        login.onMelleRelItopListener.onMellerelItop("platform", function, json);
    }

    @Test
    public void loginWithAFailedFacebookLookupAnswers109WithoutTheSubChannel() throws Exception {
        // The osdk_ticket is Base64 of a JSON object; the username checked below is the
        // osdk_user_id inside it.
        String ticket = Base64.encodeToString("{\"osdk_user_id\":\"osdk-7\"}".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        platformReplies("login", "{\"code\":1,\"msg\":\"ok\",\"data\":{\"osdk_ticket\":\"" + ticket
                + "\",\"platform_token\":\"pt-1\",\"userinfo\":{\"user_id\":\"u-42\"}}}");
        // Nothing is answered after the login reply alone, because the plug-in is still waiting
        // for the getfbid lookup.
        assertNull(ShadowIT.last(109));
        // A getfbid reply with code 0 counts as a failed lookup, so the answer is sent without
        // sub_channel_info.
        platformReplies("getfbid", "{\"code\":0,\"msg\":\"no facebook\"}");

        ShadowIT.Result result = ShadowIT.last(109);
        MSDKLoginPluginInfo info = (MSDKLoginPluginInfo) result.ret;
        assertEquals("m-1", result.seqID);
        assertEquals("MelleRel", info.channel);
        assertEquals(106, info.channelID);
        // userinfo.user_id becomes both channelOpenID and uid, and platform_token becomes token.
        assertEquals("u-42", info.channelOpenID);
        JSONObject data = new JSONObject(info.pluginData);
        assertEquals("pt-1", data.getString("token"));
        assertEquals("u-42", data.getString("uid"));
        assertEquals("osdk-7", data.getString("username"));
        assertFalse(data.has("sub_channel_info"));
    }

    @Test
    public void cancelledAndFailedPlatformLoginsAnswer101() {
        // Code -10105 maps to retCode 2, while -3 below maps to 9999; in both cases thirdCode
        // keeps the platform's own code.
        platformReplies("login", "{\"code\":-10105,\"msg\":\"cancel\"}");
        platformReplies("getfbid", "{\"code\":1}");
        MSDKLoginRet ret = (MSDKLoginRet) ShadowIT.last(101).ret;
        assertEquals(2, ret.retCode);
        assertEquals(-10105, ret.thirdCode);

        platformReplies("login", "{\"code\":-3,\"msg\":\"server down\"}");
        platformReplies("getfbid", "{\"code\":1}");
        ret = (MSDKLoginRet) ShadowIT.last(101).ret;
        assertEquals(9999, ret.retCode);
        assertEquals(-3, ret.thirdCode);

        // Code 1 without a data object still fails, with 9999 and thirdCode 1, and none of the
        // three attempts reaches observer 109.
        platformReplies("login", "{\"code\":1,\"msg\":\"ok\"}");
        platformReplies("getfbid", "{\"code\":1}");
        ret = (MSDKLoginRet) ShadowIT.last(101).ret;
        assertEquals(9999, ret.retCode);
        assertEquals(1, ret.thirdCode);
        assertNull(ShadowIT.last(109));
    }
}
