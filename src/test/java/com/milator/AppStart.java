/*
 * Each pass builds and fully sets up the activity named in the current intent, then waits up to
 * three seconds for it to start another. It prints and captures the screen, then follows the
 * started intent, until no activity is started. If a screen has the slide menu's item list, the
 * list's parent is also captured, laid out to the full window size.
 */
package com.milator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, run as `mvn -B test -Dtest=AppStart` (no Test suffix, so `mvn test` skips it):
 * the device launches the app from its launch intent against the content-server stand-in on the
 * sample data, then starts each activity the app asks for until it settles, printing the screens
 * reached and saving a picture of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Rule public ContentServerRule server = new ContentServerRule();

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The loop stops when the last screen started nothing during its wait; screen only numbers
        // the printed lines and the picture files.
        for (int screen = 1; intent != null; screen++) {
            final Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // waitFor returns once a next activity is queued or the deadline has passed. peek
            // leaves the intent queued, so getNextStartedActivity below still returns it.
            long settle = System.currentTimeMillis() + 3000;
            ContentServerRule.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                    || System.currentTimeMillis() > settle);
            System.out.println("screen " + screen + ": " + activity.getClass().getSimpleName()
                    + " \"" + activity.getTitle() + "\"");
            save(activity.getWindow().getDecorView(), screen + "-" + activity.getClass().getSimpleName());
            if (activity.findViewById(R.id.slidemenu_itemsLv) != null) {
                View menu = (View) activity.findViewById(R.id.slidemenu_itemsLv).getParent();
                save(menu, screen + "-" + activity.getClass().getSimpleName() + "-menu");
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void save(View view, String name) throws Exception {
        // The canvas takes the root view's size, so a part such as the menu is laid out and drawn
        // at the full window size. The white fill keeps transparent areas visible in the PNG.
        int width = view.getRootView().getWidth();
        int height = view.getRootView().getHeight();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file);
    }
}
