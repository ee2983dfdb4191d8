/*
 * A JUnit rule that brackets each test. before() resets process-wide state, starts a new
 * generation for RxJava background work, starts the server and points ApiClient at it. after()
 * unwinds the test's activities newest first, waits for background work that is already running,
 * then unsets the URL and stops the server. Static helpers drive the screens: launch and next
 * build activities, touch sends a real tap through the window, waitFor runs the main looper until
 * a condition settles, and logIn combines these. The helpers that reach the network rely on
 * before() having run.
 */
package com.example.nagoya;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.nagoya.activity.LoginActivity;

import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.stubserver.StubServer;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.UserSession;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import rx.functions.Action0;
import rx.plugins.RxJavaHooks;

/**
 * Test support: runs the stand-in server on 127.0.0.1 for a test, points ApiClient at it, and drives the app's
 * screens as Android would (started intents become the next activity; the main looper runs while replies come).
 */
public class App extends ExternalResource {

    /**
     * Set by before(); its url() is the value ApiClient's base URL property holds during the test.
     */
    public StubServer server;

    /**
     * The test that RxJava's background work (the app's requests on Schedulers.io(), timers) belongs to, and how
     * many of those actions run now. The main looper, the RxJava threads and these counts outlive a test.
     */
    private static final AtomicInteger test = new AtomicInteger();
    /**
     * The wrapped actions executing right now on any thread, skipped ones included; after() waits
     * for this to reach zero.
     */
    private static final AtomicInteger running = new AtomicInteger();
    /**
     * Set to the owner while a wrapped action runs on its thread, so that any action it schedules
     * belongs to the same test.
     */
    private static final ThreadLocal<Integer> runningFor = new ThreadLocal<>();

    /** The test's activities not destroyed yet, and how far each came: created, started or resumed. */
    private enum Stage { CREATED, STARTED, RESUMED }

    /**
     * Ordered by creation: LinkedHashMap keeps a key's place when the callbacks put it again, so
     * after() can reverse the keys to end the newest activity first.
     */
    private final Map<Activity, Stage> activities = new LinkedHashMap<>();
    private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        public void onActivityCreated(Activity activity, Bundle state) {
            activities.put(activity, Stage.CREATED);
        }

        public void onActivityStarted(Activity activity) {
            activities.put(activity, Stage.STARTED);
        }

        public void onActivityResumed(Activity activity) {
            activities.put(activity, Stage.RESUMED);
        }

        // Pausing and stopping step the stage back down, so the stage tells after() how far to
        // unwind each activity.
        public void onActivityPaused(Activity activity) {
            activities.put(activity, Stage.STARTED);
        }

        public void onActivityStopped(Activity activity) {
            activities.put(activity, Stage.CREATED);
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        public void onActivityDestroyed(Activity activity) {
            // Destroyed activities drop out, so after() does not end them a second time.
            activities.remove(activity);
        }
    };

    @Override
    protected void before() throws Throwable {
        // Frames come 16 ms apart as the clock runs, as on a device: screens that ask for a new layout from
        // every layout pass (CartPager's soft input mode) would otherwise keep an idle looper busy forever.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // The session and the loading spinner are process-wide and Robolectric keeps them from test to test:
        // each test starts as a guest with no spinner left over.
        UserSession.GETINSTANCE.clearData();
        LoadingDialog.dismiss();
        // A new generation: any work scheduled before this line, by an earlier test, is skipped
        // when it runs.
        test.incrementAndGet();
        RxJavaHooks.setOnScheduleAction(App::ownedByThisTest);
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(lifecycle);
        // The server starts before the property is set, because the property holds its url().
        server = new StubServer(0, Paths.get("stubs/server/data")).start();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.url());
    }

    @Override
    protected void after() {
        // Robolectric leaves a test's activities alive; they end as the app's screens do, so that none of
        // them (subscribed to the process-wide RxBus, say) answers what a later test does.
        List<Activity> left = new ArrayList<>(activities.keySet());
        Collections.reverse(left);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Activity activity : left) {
            // Pausing sets the map entry back to STARTED through the lifecycle callbacks, so the
            // next check then stops the same activity; an activity that is already stopped goes
            // straight to destroy.
            if (activities.get(activity) == Stage.RESUMED) {
                instrumentation.callActivityOnPause(activity);
            }
            if (activities.get(activity) == Stage.STARTED) {
                instrumentation.callActivityOnStop(activity);
            }
            instrumentation.callActivityOnDestroy(activity);
        }
        // The test's requests still under way end against its own server, and their replies go to its main
        // looper, which Robolectric empties; any of its work not yet started is dropped (ownedByThisTest).
        // Otherwise a request cut off by server.stop() would fail into a later test's looper.
        test.incrementAndGet();
        // Actions not yet started now see a newer test and do nothing, so only those already
        // inside action.call() keep running above zero. The wait lasts at most 30 s of wall-clock
        // time and polls every 10 ms.
        long end = System.currentTimeMillis() + 30000;
        while (running.get() > 0) {
            if (System.currentTimeMillis() > end) {
                fail("the test's background work still runs 30 s after it ended");
            }
            pause();
        }
        System.clearProperty(ApiClient.BASE_URL_PROPERTY);
        // The server is stopped only once none of the test's background work is running.
        server.stop();
    }

    /**
     * Wraps an action that RxJava runs on a background thread: it belongs to the test that scheduled it (or to
     * that of the action that scheduled it), is counted while it runs, and is dropped if that test has ended.
     */
    private static Action0 ownedByThisTest(Action0 action) {
        Integer scheduledBy = runningFor.get();
        // The owner is fixed when the action is scheduled, not when it runs. Example: an action
        // scheduled during test 5 that runs after after() has moved test to 6 is counted but
        // skipped.
        int owner = scheduledBy != null ? scheduledBy : test.get();
        return () -> {
            running.incrementAndGet();
            try {
                if (owner == test.get()) {
                    runningFor.set(owner);
                    action.call();
                }
            } finally {
                // This runs in a finally block, so the thread's owner is cleared and the action
                // uncounted even when it throws. Pooled threads therefore carry no owner into
                // their next action, and after() is not left waiting.
                runningFor.remove();
                running.decrementAndGet();
            }
        };
    }

    private static void pause() {
        try {
            // Gives background threads time to deliver their replies between checks.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the condition holds (replies arrive on background threads), and one frame more;
     * returns when it still holds after that frame, so that the caller finds the state it checked (a reply in that
     * frame, a list's reload say, may have undone it: then the wait goes on).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        boolean held = false;
        while (true) {
            boolean holds = condition.getAsBoolean();
            // Returns only after two checks in a row hold, with a 16 ms frame run between them.
            // Example: true, frame, true returns; true, frame, false starts over.
            if (holds && held) {
                return;
            }
            held = holds;
            idleFor(16);
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Sleeps only while the condition fails, so a condition that holds is rechecked right
            // after its frame.
            if (!holds) {
                pause();
            }
        }
    }

    /**
     * Logs in through LoginActivity as a user would, and waits for its reply (the screen finishes once the session
     * is kept: isLogin alone holds as soon as a user name is saved); returns the login screen.
     */
    public static LoginActivity logIn(String phone, String password) {
        LoginActivity login = launch(LoginActivity.class, LoginActivity.createIntent(RuntimeEnvironment.getApplication()));
        ((EditText) login.findViewById(R.id.input_phone_edit_text)).setText(phone);
        ((EditText) login.findViewById(R.id.input_password_edit_text)).setText(password);
        login.findViewById(R.id.login_text_view).performClick();
        waitFor(login::isFinishing);
        // Fails the test when the login did not end with the user logged in.
        assertTrue(UserSession.GETINSTANCE.isLogin());
        return login;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Taps the middle of the view as a finger would: the touch goes to whatever its window shows on top at that
     * point, so the view must be shown with a size.
     */
    public static void touch(View view) {
        // Runs a frame first so that a view shown or resized by earlier steps is laid out before
        // its place is read.
        idleFor(16);
        assertTrue("not shown", view.isShown());
        assertTrue("no size", view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        // Window coordinates, the same ones the root view dispatches in, so the tap lands on the
        // view's centre unless another view covers it.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = view.getRootView();
        // Down and up come 50 ms apart at one point, so the view sees a tap rather than a drag or
        // a long press.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A frame after the tap lets the click that views post on ACTION_UP run before the caller
        // checks anything.
        idleFor(16);
    }

    /** The word laid beside a picture: they share a frame, the picture first (one touch target). */
    public static View word(View picture) {
        // Relies on the picture being child 0 of its parent and the word child 1.
        return ((ViewGroup) picture.getParent()).getChildAt(1);
    }

    private static final int PHOTO_COLOUR = 0xff2e7d32;

    /** A photo as the picker hands it over: a PNG file, of one colour. */
    public static String photo() throws IOException {
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        // 8 by 8 pixels, every one PHOTO_COLOUR, so any sample taken from it should give that
        // colour.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, PHOTO_COLOUR);
            }
        }
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    /**
     * Whether the grid's item at this position, as the grid shows it now, draws a photo of photo() (as near as
     * JPEG keeps its colour). The app's grids load pictures with Glide, which draws with native graphics only.
     */
    public static boolean showsPhoto(RecyclerView grid, int position) {
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        // An item that is not bound, not an ImageView, has no drawable yet or is not laid out
        // counts as not showing the photo.
        if (holder == null || !(holder.itemView instanceof ImageView) || ((ImageView) holder.itemView).getDrawable() == null
                || holder.itemView.getWidth() == 0) {
            return false;
        }
        View view = holder.itemView;
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        int colour = drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2);
        // Passes when the pixel is opaque and each channel is within 15 of PHOTO_COLOUR. Example:
        // the constant's red, 0x2e, is 46, so a red from 31 to 61 passes.
        return Color.alpha(colour) == 255 && Math.abs(Color.red(colour) - Color.red(PHOTO_COLOUR)) < 16
                && Math.abs(Color.green(colour) - Color.green(PHOTO_COLOUR)) < 16
                && Math.abs(Color.blue(colour) - Color.blue(PHOTO_COLOUR)) < 16;
    }

    /** Lets the main looper's clock run on, for timers. */
    public static void idleFor(long millis) {
        // Advances the paused looper's clock, running the posted messages and choreographer frames
        // that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume; the 50 ms idle then lets
        // posted work and frames run.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idleFor(50);
        return activity;
    }

    /** Starts the activity that this one asked Android to start. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next intent the shadow recorded, so each started activity is consumed only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // A wrong class fails with both names, before any activity is built.
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        return launch(type, intent);
    }
}
