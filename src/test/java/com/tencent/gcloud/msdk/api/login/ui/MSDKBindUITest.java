/*
 * Drives the bind dialog end to end under Robolectric and checks three things: what its views
 * show, what mail AccountService holds, and what ShadowIT recorded for the game. Each test opens
 * the dialog through MSDKCoreScreens.openBindUI with sequence id "bind-seq", types into views by
 * id and runs the main looper. The helpers depend on order: open sets the dialog field that view,
 * next and confirm read. AccountService, MSDKCoreScreens, ShadowIT and the MSDKCountDownTimer
 * singleton are process-wide, so setUp resets all of them before the game activity is built.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.gcloud.msdk.api.MSDKCoreScreens;
import com.tencent.gcloud.msdk.api.account.AccountService;
import com.tencent.gcloud.msdk.api.account.MSDKAccountRet;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.R;
import com.tencent.gcloud.msdk.tools.ShadowIT;
import com.tencent.tmgp.sskkr.TalveRixPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The bind screen as the core drives it: opened for the game's request, fed the core's results. */
@RunWith(RobolectricTestRunner.class)
public class MSDKBindUITest {
    /**
     * The address the tests bind; mail read back for it is compared across steps.
     */
    private static final String EMAIL = "player@example.com";

    /**
     * Set by open and null until then, so calling view() before open throws.
     */
    private Dialog dialog;

    @Before
    public void setUp() {
        // The resets come before the activity is built. The screen then starts with no stored
        // accounts, no recorded results and no countdown left running by an earlier test.
        ShadowIT.reset();
        MSDKCoreScreens.reset();
        AccountService.reset();
        MSDKCountDownTimer.getInstance().cancelTimer();
        Robolectric.buildActivity(TalveRixPlayerActivity.class).setup();
    }

    @After
    public void tearDown() {
        // The timer singleton outlives the test. Cancelling it here keeps a countdown started by
        // this test from ticking into the next one.
        MSDKCountDownTimer.getInstance().cancelTimer();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving the clock, which is enough
        // for clicks and posted view updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int seconds) {
        // Advances the paused main-looper clock by the given seconds, running the countdown ticks
        // that fall due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * An empty extraJson opens with default settings; noNewCodeWhileTheCountdownRuns passes
     * countDownTime here to shorten the countdown.
     */
    private void open(String extraJson) {
        MSDKLoginParams params = new MSDKLoginParams();
        params.extraJson = extraJson;
        MSDKCoreScreens.openBindUI("bind-seq", params);
        idle();
        // The bind screen is a Dialog, so it is taken as the latest dialog Robolectric saw.
        dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    private <T extends View> T view(int id) {
        return dialog.findViewById(id);
    }

    private void next(String email) {
        ((EditText) view(R.id.msdk_bind_email_input_edittext)).setText(email);
        // Checking the button is enabled before the click makes the test fail here if typing the
        // text did not enable it. Otherwise a disabled button would be clicked to no effect.
        assertTrue(view(R.id.msdk_bind_ui_email_next_button).isEnabled());
        view(R.id.msdk_bind_ui_email_next_button).performClick();
        idle();
    }

    private void confirm(String code) {
        // The code field is taken as the second child of the verify-code layout, so index 1
        // depends on that layout's child order.
        ViewGroup codeView = view(R.id.msdk_bind_verify_code_layout);
        ((EditText) codeView.getChildAt(1)).setText(code);
        view(R.id.msdk_bind_ui_email_confirm_button).performClick();
        idle();
    }

    private static String mailedCode(String email) {
        String mail = AccountService.readMail(email);
        assertNotNull(mail);
        // Takes the six digits at the very end of the mail as the code, so a mail ending in "code
        // 482913" yields "482913". A mail whose text does not end in six digits fails the find
        // assertion.
        Matcher matcher = Pattern.compile("(\\d{6})$").matcher(mail);
        assertTrue(matcher.find());
        return matcher.group(1);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void bindsAnAddressWithTheMailedCode() {
        open("");
        // An invalid address keeps the screen on the entry step, and the verify-code layout is not
        // found at all rather than hidden.
        next("not-an-address");
        assertEquals(View.VISIBLE, view(R.id.msdk_bind_email_notice_textview).getVisibility());
        assertEquals("Please enter a valid e-mail address", text(view(R.id.msdk_bind_email_notice_textview)));
        assertNull(view(R.id.msdk_bind_verify_code_layout));

        next(EMAIL);
        assertEquals(View.INVISIBLE, view(R.id.layout_msdk_bind_ui_enter_email).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.msdk_bind_ui_back).getVisibility());
        assertEquals("A verification code has been sent to " + EMAIL, text(view(R.id.msdk_bind_verification_sent_notification)));
        // One second after the send, the default countdown label reads 58.
        idleFor(1);
        assertEquals("58", text(view(R.id.msdk_bind_resend)));

        String code = mailedCode(EMAIL);
        // Makes a six-digit code that differs from the mailed one: 123456 becomes 123457, and
        // 999999 wraps to 100000 instead of the seven-digit 1000000.
        confirm(code.equals("999999") ? "100000" : String.valueOf(Integer.parseInt(code) + 1));
        assertEquals(View.VISIBLE, view(R.id.msdk_bind_verify_code_notice).getVisibility());
        assertEquals("Please enter a valid verification code", text(view(R.id.msdk_bind_verify_code_notice)));
        // A wrong code shows the notice and delivers nothing to observer 101.
        assertNull(ShadowIT.last(101));

        confirm(code);
        assertEquals(View.VISIBLE, view(R.id.msdk_bindui_success_layout).getVisibility());
        assertEquals("You are all set!", text(view(R.id.msdk_bind_ui_success_textview)));
        assertEquals(View.GONE, view(R.id.msdk_bind_ui_close).getVisibility());
        // The success result reaches observer 101 with method id 113 and return code 0, and
        // afterwards the address can no longer be bound.
        MSDKLoginRet bound = (MSDKLoginRet) ShadowIT.last(101).ret;
        assertEquals(113, bound.methodNameID);
        assertEquals(0, bound.retCode);
        assertFalse(AccountService.canBind(EMAIL));

        // The success screen closes on its own once three more seconds pass.
        idleFor(3);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aBoundAddressShowsAccountExists() {
        // Binds the address directly through AccountService, outside the UI, so the screen meets
        // an address that is already bound.
        AccountService.sendVerifyCode(EMAIL, "en_US");
        assertEquals(0, AccountService.bind(EMAIL, Long.parseLong(mailedCode(EMAIL)), false));
        open("");
        next(EMAIL);
        assertEquals(View.VISIBLE, view(R.id.msdk_bind_email_notice_textview).getVisibility());
        assertEquals("This account already exists", text(view(R.id.msdk_bind_email_notice_textview)));
        assertEquals(View.VISIBLE, view(R.id.layout_msdk_bind_ui_enter_email).getVisibility());
        assertNull(ShadowIT.last(101));
    }

    @Test
    public void closeTellsTheGame127Cancelled() {
        open("");
        // Closing reports under the sequence id given to openBindUI, with method id 127 and return
        // code 2.
        view(R.id.msdk_bind_ui_close).performClick();
        idle();
        assertFalse(dialog.isShowing());
        ShadowIT.Result closed = ShadowIT.last(101);
        assertEquals("bind-seq", closed.seqID);
        assertEquals(127, closed.ret.methodNameID);
        assertEquals(2, closed.ret.retCode);
    }

    @Test
    public void noNewCodeWhileTheCountdownRuns() {
        // countDownTime 30 shortens the countdown so the test can run it out; one second after the
        // first send the label reads 28.
        open("{\"countDownTime\":30}");
        next(EMAIL);
        idleFor(1);
        String first = AccountService.readMail(EMAIL);
        assertEquals("28", text(view(R.id.msdk_bind_resend)));

        // Resend during the countdown mails no new code, and the countdown keeps going from 28 to
        // 27.
        view(R.id.msdk_bind_resend).performClick();
        idleFor(1);
        assertEquals(first, AccountService.readMail(EMAIL));
        assertEquals("27", text(view(R.id.msdk_bind_resend)));

        // Going back and entering the same address again also sends no new mail while the
        // countdown runs.
        view(R.id.msdk_bind_ui_back).performClick();
        next(EMAIL);
        assertEquals(first, AccountService.readMail(EMAIL));

        // Thirty more seconds run the countdown out and the label turns to Resend. A resend then
        // mails a new code and restarts the countdown, which reads 29 one second later.
        idleFor(30);
        assertEquals("Resend", text(view(R.id.msdk_bind_resend)));
        view(R.id.msdk_bind_resend).performClick();
        idleFor(1);
        assertNotEquals(first, AccountService.readMail(EMAIL));
        assertEquals("29", text(view(R.id.msdk_bind_resend)));
    }

    @Test
    public void receiveEmailGroupFollowsTheSettingAndShowsOnFailure() {
        // With receive-email already set for the address, the checkbox group stays hidden after
        // the code is sent.
        AccountService.setReceiveEmail(EMAIL, true);
        open("");
        next(EMAIL);
        assertEquals(View.INVISIBLE, view(R.id.msdk_bind_receive_email_check_group).getVisibility());

        // Delivers an account result with method id 1317 and return code 4 under an unrelated
        // sequence id. The screen then shows the checkbox group, keeps the sent notice visible and
        // forwards nothing to observer 1301.
        MSDKCoreScreens.deliverAccountRet(new MSDKAccountRet(1317, 4), "failed-seq");
        idle();
        assertEquals(View.VISIBLE, view(R.id.msdk_bind_receive_email_check_group).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.msdk_bind_verification_sent_notification).getVisibility());
        assertNull(ShadowIT.last(1301));
    }
}
