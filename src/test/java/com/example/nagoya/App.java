package com.example.nagoya;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.nagoya.activity.LoginActivity;

import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.stubserver.StubServer;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.UserSession;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test support: runs the stand-in server on 127.0.0.1 for a test, points ApiClient at it, and drives the app's
 * screens as Android would (started intents become the next activity; the main looper runs while replies come).
 */
public class App extends ExternalResource {

    public StubServer server;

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
        server = new StubServer(0, Paths.get("stubs/server/data")).start();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.url());
    }

    @Override
    protected void after() {
        System.clearProperty(ApiClient.BASE_URL_PROPERTY);
        server.stop();
    }

    /** Runs the main looper until the condition holds (replies arrive on background threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            idleFor(16);
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idleFor(16);
    }

    /** Logs in through LoginActivity as a user would, and waits for the session; returns the login screen. */
    public static LoginActivity logIn(String phone, String password) {
        LoginActivity login = launch(LoginActivity.class, LoginActivity.createIntent(RuntimeEnvironment.getApplication()));
        ((EditText) login.findViewById(R.id.input_phone_edit_text)).setText(phone);
        ((EditText) login.findViewById(R.id.input_password_edit_text)).setText(password);
        login.findViewById(R.id.login_text_view).performClick();
        waitFor(UserSession.GETINSTANCE::isLogin);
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
        idleFor(16);
        assertTrue("not shown", view.isShown());
        assertTrue("no size", view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(16);
    }

    /** The word laid beside a picture: they share a frame, the picture first (one touch target). */
    public static View word(View picture) {
        return ((ViewGroup) picture.getParent()).getChildAt(1);
    }

    /** Lets the main looper's clock run on, for timers. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idleFor(50);
        return activity;
    }

    /** Starts the activity that this one asked Android to start. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        return launch(type, intent);
    }
}
