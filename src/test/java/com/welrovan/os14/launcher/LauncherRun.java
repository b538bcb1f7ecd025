/*
 * Registers nine launchable activities and builds the Launcher. It then posts one Mail
 * notification through the badge service and drains the loopers. The pass renders and prints the
 * home screen, makes the window visible, opens the sidebar, advances time a second and renders
 * again. The renders and the printed tree are its only output; nothing is asserted.
 */
package com.welrovan.os14.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.welrovan.os14.launcher.notificationbadge.ShowBadgeListenerService;
import com.welrovan.os14.launcher.notificationbadge.ShowBadgeListenerServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the Launcher as the system would, with a few apps installed, saves target/launcher.png
 * and prints what the home screen shows, then opens the sidebar and saves
 * target/sidebar.png. Not a test: run it with `mvn -q test -Dtest=LauncherRun`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherRun {
    @Test
    public void run() throws Exception {
        String[] apps = {"Camera", "Clock", "Mail", "Maps", "Music", "Notes", "Phone", "Photos", "Weather"};
        for (String name : apps) {
            ComponentName component = new ComponentName("com.example." + name.toLowerCase(), "com.example.Main");
            // The label set here is the name the home screen shows.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component).nonLocalizedLabel = name;
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            // The MAIN action with the LAUNCHER category is what makes the activity show up as
            // launchable.
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // A notification from Mail, through the listener service, badges its icon.
        Robolectric.buildService(ShowBadgeListenerService.class).create().bind().get()
                .onNotificationPosted(ShowBadgeListenerServiceTest.sbn(launcher, "com.example.mail", 0, null));
        // The worker looper is drained first. The pause and the main-looper drain then handle
        // whatever it passed on to the main thread before drawing.
        shadowOf(LauncherModel.getWorkerLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        View root = launcher.getWindow().getDecorView();
        save(root, "target/launcher.png");
        System.out.println("Home screen (" + root.getWidth() + "x" + root.getHeight() + "), saved to target/launcher.png:");
        print(launcher.getDragLayer(), "  ");

        // Robolectric leaves the window's visibility unset; the calendars fill in when it shows.
        root.dispatchWindowVisibilityChanged(View.VISIBLE);
        launcher.getSlidingMenu().showMenu();
        // Advances the main looper clock by a second, so delayed work, such as the slide, runs
        // before the render.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        save(root, "target/sidebar.png");
        System.out.println("Sidebar opened, saved to target/sidebar.png");
    }

    private static void save(View root, String file) throws Exception {
        // The root must already be laid out, because Bitmap.createBitmap throws on a width or
        // height of zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view, String indent) {
        // Adds the quoted label, plus the badge count when positive, only for icon views.
        String text = view instanceof BubbleTextView ? " \"" + ((BubbleTextView) view).getText() + "\""
                + (((BubbleTextView) view).getBadgeCount() > 0 ? " badge " + ((BubbleTextView) view).getBadgeCount() : "") : "";
        // Invisible or gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
