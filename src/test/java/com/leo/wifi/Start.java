/*
 * Launches the app the way the launcher would and follows every screen it opens by itself,
 * printing what each one shows. start resolves the manifest's MAIN/LAUNCHER activity and then
 * builds each activity from the intent the previous one started. It idles the main looper two
 * seconds per screen so that delayed hand-offs such as the splash timer can fire. print walks the
 * decor view tree for visible texts, and with -Dshot the last screen reached is drawn into a PNG
 * file.
 */
package com.leo.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leo.wifi.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android does: resolves the manifest's launcher activity, starts it, lets the main
 * looper run, and prints each activity that comes to the screen with the texts it shows.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dshot=screen.png] [-Dlaunch=later]
 * (-Dlaunch=later: the guide was seen on an earlier launch, so the splash leads to the home screen.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        if ("later".equals(System.getProperty("launch"))) {
            PreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "is_user_guided", true);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity returns null when nothing matches, and the next line would then throw,
        // so the manifest must declare a launcher activity in this package.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity activity = null;
        // Stops at the first screen that starts no other activity; that screen stays in activity
        // for the screenshot below.
        while (intent != null) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // Two seconds of looper time cover the splash delay that AppStartTest pins between 1.4
            // and 1.5 seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            System.out.println("on screen: " + activity.getClass().getName());
            print(activity.getWindow().getDecorView(), "  ");
            // Reading the next started intent also removes it from the shadow's queue, so each
            // started activity is followed only once.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        String shot = System.getProperty("shot");
        if (shot != null) {
            View decor = activity.getWindow().getDecorView();
            // The decor view already has its laid-out size after setup, and NATIVE graphics mode
            // makes draw render real pixels into the bitmap.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(shot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + shot);
        }
    }

    private static void print(View view, String indent) {
        // A hidden view's whole subtree is skipped, so texts inside an invisible or gone container
        // are not printed even when they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, and the indent is passed on unchanged, so every text prints at
        // the same level.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
