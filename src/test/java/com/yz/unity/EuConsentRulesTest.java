/*
 * Tests the EU consent screens of the SDK; each screen is an SdkActivity whose content is chosen
 * by a model class name passed in the intent. The date-of-birth limits depend on timestamps and
 * flags in the gta_eu_data preferences, which the tests write directly. Navigation is checked
 * through the model of the next started activity. View lookup and clicks come from PlatformRun.
 */
package com.yz.unity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.elvano.sdk.gtarcade.SdkActivity;
import com.elvano.sdk.gtarcade.constant.Constants;
import com.elvano.sdk.gtarcade.module.login.EuDataCollectionModel;
import com.elvano.sdk.gtarcade.module.login.EuDateBirthModel;
import com.elvano.sdk.gtarcade.module.login.EuRefuseHintModel;
import com.elvano.sdk.gtarcade.module.login.EuUserAgreementModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EuConsentRulesTest {

    /**
     * EXTRA_GO_TO_PAGE names the page a refusal screen returns to; passing null gives the screen
     * no page to return to.
     */
    private static SdkActivity open(String model, String goToPage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SdkActivity.class)
                .putExtra(SdkActivity.EXTRA_MODEL, model).putExtra(Constants.EXTRA_GO_TO_PAGE, goToPage);
        return Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
    }

    /**
     * Idles first so posted work that starts an activity has run, then takes that intent off the
     * shadow's queue; returns null when nothing was started.
     */
    private static String nextModel() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : PlatformRun.model(next);
    }

    private static SharedPreferences euPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("gta_eu_data", 0);
    }

    /**
     * Writes count timestamps spaced one hour apart going back from now, for example count 4 gives
     * now minus 1 h through now minus 4 h, all within the last day. The clear also removes
     * restriction flags left by earlier steps.
     */
    private static void selectionsWithinADay(int count) {
        Set<String> times = new HashSet<String>();
        for (int i = 1; i <= count; i++) {
            times.add(String.valueOf(System.currentTimeMillis() - i * 3600 * 1000L));
        }
        euPrefs().edit().clear().putStringSet("gta_eu_saved_select_time", times).commit();
    }

    @Test
    public void underSixteenChangesLockTheDateOfBirth() {
        // A birth year ten years back makes the user younger than sixteen.
        int underAge = Calendar.getInstance().get(Calendar.YEAR) - 10;
        // Each under-age confirmation finishes the screen, and three of them reach the change
        // limit tested next.
        for (int i = 0; i < 3; i++) {
            SdkActivity birth = open(EuDateBirthModel.class.getName(), null);
            PlatformRun.tapDateField(birth);
            PlatformRun.pickDate(ShadowDialog.getLatestDialog(), underAge, 1, 1);
            PlatformRun.click(birth, "Continue");
            assertTrue(birth.isFinishing());
        }
        // Reset so that a null latest dialog proves the picker did not open on the blocked tap.
        ShadowDialog.reset();
        PlatformRun.tapDateField(open(EuDateBirthModel.class.getName(), null));
        assertNull(ShadowDialog.getLatestDialog());
        // After three changes the block message gives a wait that starts with 0.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You have changed your the date of birth over 3 times. Please try again in 0"));

        // Four selections within a day still give the three-changes message.
        selectionsWithinADay(4);
        PlatformRun.tapDateField(open(EuDateBirthModel.class.getName(), null));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You have changed your the date of birth over 3 times. Please try again in 0"));

        // Five selections within a day give the daily-limit message, whose wait is about a full
        // day, 23:59:ss or 24:00:00.
        selectionsWithinADay(5);
        PlatformRun.tapDateField(open(EuDateBirthModel.class.getName(), null));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowToast.getTextOfLatestToast().matches("You have reached a limit for changing the date of birth\\. Please try again after (23:59:\\d\\d|24:00:00)\\."));

        selectionsWithinADay(3);
        // A three-change restriction set six minutes ago no longer blocks, so the picker dialog
        // opens.
        euPrefs().edit().putBoolean("gta_eu_is_three_restrict", true)
                .putLong("gta_eu_three_restrict_time", System.currentTimeMillis() - 6 * 60 * 1000L).commit();
        PlatformRun.tapDateField(open(EuDateBirthModel.class.getName(), null));
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void savedAgreementSkipsTheEuScreens() throws Exception {
        Locale locale = Locale.getDefault();
        // The default locale is set to Germany before the game starts and restored in finally, so
        // other tests keep the host locale.
        Locale.setDefault(Locale.GERMANY);
        PlatformRun run = new PlatformRun();
        try {
            run.startGame();
            // The agreement flag is written after init and before login.
            euPrefs().edit().putBoolean("gta_eu_saved_agreement", true).commit();
            YzSDK.invoke("platform", "login", "");
            assertEquals(1, run.await("platform", "login").getInt("code"));
            // With the flag set, login answers code 1 and starts no SDK screen.
            assertNull(nextModel());
        } finally {
            run.close();
            Locale.setDefault(locale);
        }
    }

    @Test
    public void refusalBackReturnsToTheRefusedPage() {
        // Both the back key and the Back button start the page named in EXTRA_GO_TO_PAGE.
        open(EuRefuseHintModel.class.getName(), EuUserAgreementModel.class.getName()).onBackPressed();
        assertEquals(EuUserAgreementModel.class.getName(), nextModel());

        PlatformRun.click(open(EuRefuseHintModel.class.getName(), EuDataCollectionModel.class.getName()), "Back");
        assertEquals(EuDataCollectionModel.class.getName(), nextModel());

        // Without a return page the screen finishes, starts nothing and shows the data-error
        // toast.
        SdkActivity noPage = open(EuRefuseHintModel.class.getName(), null);
        noPage.onBackPressed();
        assertTrue(noPage.isFinishing());
        assertNull(nextModel());
        assertEquals("Something went wrong with the data. Please try again.", ShadowToast.getTextOfLatestToast());
    }
}
