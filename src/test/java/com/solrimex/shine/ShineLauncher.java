/*
 * Runs as a single test that starts one intent and then follows the app as Android would, building
 * each activity the app asks to start. The launch property chooses the first intent: empty gives
 * the launcher intent for MainActivity, a value containing :// becomes a browsable view link, and
 * anything else is taken as an activity class name. For twenty rounds of half a second of
 * main-looper time it starts every recorded intent and tears down activities that have finished,
 * then reports the last started activity still alive, the text it shows, and a PNG of its window.
 */
package com.solrimex.shine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app under Robolectric the way Android would: WXApplication, then the launcher activity
 * (or -Dlaunch=URI or -Dlaunch=activity class), following every activity that gets started. Prints
 * the activity in front with the text on its screen and saves target/screen.png (graphics: NATIVE, set in robolectric.properties). Run only by name:
 * mvn -B test -Dtest=ShineLauncher [-Dlaunch=...]
 */
@RunWith(RobolectricTestRunner.class)
public class ShineLauncher {
    /**
     * Controllers in start order; the last one not destroyed is taken as the activity in front.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Test
    public void run() throws Exception {
        String launch = System.getProperty("launch", "");
        Intent intent;
        if (launch.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        } else if (launch.contains("://")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(launch)).addCategory(Intent.CATEGORY_BROWSABLE);
        } else {
            intent = Intent.makeMainActivity(new ComponentName(RuntimeEnvironment.getApplication(), launch));
        }
        start(intent);
        // Twenty rounds of 500 ms give ten seconds of clock time, enough for delayed starts such
        // as the welcome page's.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next;
            // Drains every start recorded so far, including those made while a just-started
            // activity was being set up.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                start(next);
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(started)) {
                // Activities that called finish are taken through pause, stop and destroy, as the
                // system would; the isDestroyed check keeps each one from being destroyed again in
                // a later round.
                if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                    System.out.println("finished: " + controller.get().getClass().getName());
                }
            }
        }
        // A last idle runs any tasks those teardowns posted before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        Activity front = null;
        for (ActivityController<? extends Activity> controller : started) {
            if (!controller.get().isDestroyed()) {
                front = controller.get();
            }
        }
        if (front == null) {
            System.out.println("no activity in front");
            return;
        }
        System.out.println("in front: " + front.getClass().getName());
        View root = front.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("text on screen: " + texts);
        saveScreen(root, new File("target/screen.png"));
    }

    /**
     * Resolves an implicit intent through the package manager, prints and skips it when nothing
     * matches, and otherwise sets up that class with the component written onto the intent;
     * Class.forName throws if the class is not on the classpath.
     */
    private void start(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        if (component == null) {
            System.out.println("no activity for " + intent);
            return;
        }
        System.out.println("start: " + component.getClassName() + " " + intent);
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        started.add(Robolectric.buildActivity(type, intent.setComponent(component)).setup());
    }

    /**
     * Walks the tree depth first in child order, skipping any view that is not shown together with
     * its children, and collects the non-empty text of every TextView.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void saveScreen(View root, File file) throws Exception {
        // A window with no laid-out size is drawn at 320 by 470 instead, because a bitmap needs
        // positive dimensions.
        int width = root.getWidth() > 0 ? root.getWidth() : 320;
        int height = root.getHeight() > 0 ? root.getHeight() : 470;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the target folder if needed; the PNG is written at quality 100.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + file.getPath());
    }
}
