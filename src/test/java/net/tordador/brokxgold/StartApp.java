/*
 * Launches the app's launcher activity the way the system would from its launch intent, and lets
 * the main looper finish pending work. It then walks the window's view tree depth first and prints
 * each visible, non-empty text shown on screen.
 */
package net.tordador.brokxgold;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, under Robolectric, and prints what its first screen shows.
 * Run it with the README's start command; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is found by reflection from the intent's component, so no activity is
        // named here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Lets work posted during startup, such as delayed screen changes, run before the tree is
        // printed.
        shadowOf(activity.getMainLooper()).idle();
        System.out.println("Started " + launcher.getSimpleName() + "; the screen shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only text with a visible rectangle on screen is printed, which drops views that are
        // clipped off or scrolled away.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, so texts print in view-tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
