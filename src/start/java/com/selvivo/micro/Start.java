/*
 * The single test launches ChooseLogin once and always stops the backend in a finally block, even
 * when a step throws. After the permission answer it idles the main looper in 100 ms steps while
 * the latest dialog shows. It then draws the decor view into a bitmap and walks the views depth
 * first for visible, non-empty texts.
 */
package com.selvivo.micro;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvivo.micro.activities.ChooseLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a driver starts it on a phone, with Robolectric as its host: the backend
 * stand-in up, ChooseLogin launched, the location permission granted at the prompt, the version
 * check answered. What the screen shows is written to target/choose_login.png and its texts are
 * printed. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        try {
            ChooseLogin activity = Robolectric.buildActivity(ChooseLogin.class).setup().get();
            // Relies on ChooseLogin having asked for a permission during setup; otherwise prompt
            // is null.
            ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
            // Granted before the result is delivered, so a permission check made in the callback
            // sees it granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            activity.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            Dialog wait = ShadowDialog.getLatestDialog();
            // At most 100 rounds of 100 ms, about 10 seconds. No dialog, or a closed one, ends the
            // wait, and running out of rounds is not treated as a failure.
            for (int i = 0; i < 100 && wait != null && wait.isShowing(); i++) {
                // The pause lets background answers arrive before idle runs what they posted to
                // the main thread.
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // FileOutputStream needs the target directory to exist; the try block closes the
            // stream.
            try (FileOutputStream out = new FileOutputStream(new File("target/choose_login.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("ChooseLogin shows:");
            print(screen);
            System.out.println("written to target/choose_login.png");
        } finally {
            backend.stop();
        }
    }

    /**
     * Hidden views, INVISIBLE or GONE, are skipped together with all their children; a view's own
     * text prints before its children's.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
