package com.dramevik.xiaoshuang.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dramevik.xiaoshuang.stubserver.CloudServer;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * Starts the app as Android would, with Robolectric as the host: launches the activity the
 * manifest names as launcher, hands on every activity the app starts, goes back to the screen
 * below (with the result it asked for) when one finishes, and saves a PNG of each screen reached
 * (and of a dialog shown on it) into target/screens/, numbered in order.
 * Permissions are granted as on an install with all permissions. Screens that wait for the user
 * stay as they are, unless -Dstart.taps lists view id names to tap in order (on the screen's
 * dialog first, then on the screen), like a user would; "name@0.9" touches the view at nine tenths
 * of its height. The cloud storage stand-in server (stubs/server) runs meanwhile, at the address
 * the app's settings name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final int MAX_SCREENS = 20;
    private final File dir = new File("target/screens");
    private int shots;
    /** The screens below the one shown, and the request code each used to start the one above it. */
    private final Deque<ActivityController<? extends Activity>> backStack = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        CloudServer.startFor(app);
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS)
                .requestedPermissions);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        launcher.setClassName(app, found.get(0).activityInfo.name);
        List<String> taps = new ArrayList<>(Arrays.asList(System.getProperty("start.taps", "").split(",")));
        taps.removeIf(String::isEmpty);

        ActivityController<? extends Activity> screen = launch(launcher);
        while (screen != null && shots < MAX_SCREENS) {
            Activity activity = screen.get();
            settle();
            save(activity);
            IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next == null && !activity.isFinishing()) {
                if (taps.isEmpty() || !tap(activity, taps.remove(0))) {
                    break;
                }
                settle();
                next = shadowOf(activity).getNextStartedActivityForResult();
            }
            if (next != null) {
                backStack.push(screen.pause().stop());
                requestCodes.push(next.requestCode);
                screen = launch(next.intent);
            } else if (activity.isFinishing()) {
                screen = back(activity);
            }
        }
        System.out.println("Saved " + shots + " screens to " + dir.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Back to the screen below a finished one, with the result it asked for; null when none is left. */
    private ActivityController<? extends Activity> back(Activity finished) {
        while (!backStack.isEmpty()) {
            ActivityController<? extends Activity> below = backStack.pop();
            int requestCode = requestCodes.pop();
            if (!below.get().isFinishing()) {
                below.restart().start();
                if (requestCode >= 0) {
                    shadowOf(below.get()).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                }
                return below.resume();
            }
        }
        return null;
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    /** Taps the view named; "name@0.9" touches it at nine tenths of its height instead (a picker's next value). */
    private boolean tap(Activity activity, String tap) {
        String[] nameAndHeight = tap.split("@");
        int id = activity.getResources().getIdentifier(nameAndHeight[0], "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null) {
            view = activity.findViewById(id);
        }
        if (view == null || nameAndHeight.length == 1) {
            return view != null && view.performClick();
        }
        float y = view.getHeight() * Float.parseFloat(nameAndHeight[1]);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y, 0));
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, y, 0));
    }

    private void save(Activity activity) throws Exception {
        String name = String.format("%02d-%s", ++shots, activity.getClass().getSimpleName());
        write(activity.getWindow().getDecorView(), new File(dir, name + ".png"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            write(dialog.getWindow().getDecorView(), new File(dir, name + "-dialog.png"));
        }
    }

    private static void write(View view, File file) throws Exception {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
