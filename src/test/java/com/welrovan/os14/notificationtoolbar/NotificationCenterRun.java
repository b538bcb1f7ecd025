/*
 * Drives NotificationCenterViewTest's helpers by hand, outside the JUnit lifecycle. It must call
 * setUp before posting, so the listener service exists, and tearDown at the end to destroy the
 * Launcher and clear static state.
 */
package com.welrovan.os14.notificationtoolbar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the Launcher with five notifications active, pulls the notification center down and saves
 * target/notification_center.png. Not a test: `mvn -q test -Dtest=NotificationCenterRun`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotificationCenterRun {
    @Test
    public void run() throws Exception {
        NotificationCenterViewTest run = new NotificationCenterViewTest();
        run.setUp();
        run.post("com.example.mail", 1, "Lunch at one?", 2);
        run.post("com.example.chat", 2, "Ana: see you there", 5);
        run.post("com.example.mail", 3, "Invoice 42", 30);
        run.post("com.example.mail", 4, "Weekly report", 45);
        run.post("com.example.news", 5, "Morning brief", 90);
        // The five posts should give four rows: the 2- and 5-minute entries stay single cards, the
        // two older mail entries form one group, and the news entry forms another. The list test
        // expects the same split.
        run.open(4);
        View root = run.center.getRootView();
        // The root view is sized by the w360dp-h640dp-xhdpi qualifiers, so at density 2 the bitmap
        // is 720 by 1280 pixels. Native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/notification_center.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Notification center open with " + run.center.notifications.size() + " cards and "
                + run.center.oldGroups.size() + " groups, saved to target/notification_center.png");
        run.tearDown();
    }
}
