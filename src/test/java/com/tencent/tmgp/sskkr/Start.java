/*
 * Launches MSDKPolicyActivity with the same main and launcher intent a home screen sends, then
 * lets queued main-thread work run. It then walks the decor view to print the visible texts and
 * renders the view into an ARGB bitmap that is saved as a PNG. Native graphics mode makes draw and
 * compress produce real pixels.
 */
package com.tencent.tmgp.sskkr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gcloud.msdk.core.policy.MSDKPolicyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: launches the launcher activity as the Android launcher does, then prints the
 * texts on the screen and writes a PNG of the window to target/start/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.tencent.tmgp.sskkr", MSDKPolicyActivity.class.getName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup runs create through resume; the idle then runs the work those callbacks posted, so
        // the screen is settled before it is read.
        MSDKPolicyActivity activity = Robolectric.buildActivity(MSDKPolicyActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Uses the decor view's laid-out size, which must be non-zero because createBitmap throws
        // for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/screen.png");
        // Creates target/start when it is missing, relative to the working directory of the test
        // run.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so returning here skips the
        // whole hidden subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped; subclasses such as Button and EditText are printed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
