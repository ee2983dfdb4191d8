/*
 * Drives the app's launch path under Robolectric: the splash screen starting a session, the guide
 * pager on a first run, the main screen's home tab, and how saved credentials, a wrong password or
 * a missing network change what the splash does. Each test writes preferences or the connectivity
 * shadow before building SplashActivity, because the splash reads them as it starts. The
 * assertions read the shared UserSession.GETINSTANCE only after its session string turns
 * non-empty. Screen changes are followed with the static App helpers.
 */
package com.example.nagoya.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.nagoya.App;
import com.example.nagoya.R;
import com.example.nagoya.utils.PreferenceUtils;
import com.example.nagoya.utils.UserSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Splash, guide on a first run, then the main screen with the home tab from the server. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Rule
    public App app = new App();

    /**
     * Nothing is saved beforehand, so the splash finds neither credentials nor a firstEnter flag.
     * That sends it on to the guide with no login and the default region.
     */
    @Test
    public void firstLaunchGoesThroughGuideToFilledHomeTab() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A non-empty session is the sign that the splash's startup request has answered; the
        // login and region checks below mean nothing before it.
        App.waitFor(() -> !TextUtils.isEmpty(UserSession.GETINSTANCE.getSession()));
        assertFalse(UserSession.GETINSTANCE.isLogin());
        assertEquals("北京市", UserSession.GETINSTANCE.getRegionName());
        // Runs 3000 ms of scheduler time so the splash's timed hand-off can fire before App.next
        // looks for the following screen.
        App.idleFor(3000);

        GuideActivity guide = App.next(splash, GuideActivity.class);
        ViewPager pages = guide.findViewById(R.id.view_pager);
        // Jumps to the last page without animation (false), since the test expects only that page
        // to lead on to the main screen.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        // The pager builds page views only once a page is current, so the image is looked up after
        // the jump has taken effect.
        App.waitFor(() -> pages.findViewById(R.id.guide_image_view) != null);
        pages.findViewById(R.id.guide_image_view).performClick();

        MainActivity main = App.next(guide, MainActivity.class);
        RecyclerView today = main.findViewById(R.id.today_recommend_recycler_view);
        // The home tab's list is filled from the server reply; a non-null adapter with at least
        // one item shows the reply has arrived.
        App.waitFor(() -> today.getAdapter() != null && today.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_pager).getVisibility());
    }

    /**
     * Native graphics gives the guide's image real pixels. The touch below aims at the position
     * App.word finds inside the picture rather than calling performClick.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGuidesEntryWordActsAsItsPicture() {
        // Starts the guide directly from an explicit intent, skipping the splash.
        GuideActivity guide = App.launch(GuideActivity.class, new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class));
        ViewPager pages = guide.findViewById(R.id.view_pager);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        App.waitFor(() -> pages.findViewById(R.id.guide_image_view) != null);
        App.touch(App.word(pages.findViewById(R.id.guide_image_view)));
        App.next(guide, MainActivity.class);
    }

    @Test
    public void savedCredentialsLogInAndHoldTheSession() {
        // firstEnter false skips the guide, and the saved user name and password make the splash
        // log in on its own.
        PreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "firstEnter", false);
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "user_name", "13800000000");
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "password", "123456");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the login's reply keeps the session (isLogin holds already: it reads the saved user name)
        App.waitFor(() -> !TextUtils.isEmpty(UserSession.GETINSTANCE.getSession()));
        assertTrue(UserSession.GETINSTANCE.isLogin());
        assertEquals("13800000000", UserSession.GETINSTANCE.getUserName());
        App.idleFor(3000);
        // Because firstEnter is false, the splash goes straight to MainActivity.
        App.next(splash, MainActivity.class);
    }

    @Test
    public void refusedLoginFallsBackToTheLocation() {
        // The credentials are saved but the password does not match, while firstEnter stays unset.
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "user_name", "13800000000");
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "password", "wrong");
        Robolectric.buildActivity(SplashActivity.class).setup();
        App.waitFor(() -> !TextUtils.isEmpty(UserSession.GETINSTANCE.getSession()));
        // A refused login still yields a session, just without a login.
        assertFalse(UserSession.GETINSTANCE.isLogin());
        // A region id is set even though the login failed; only its presence is checked, not its
        // value.
        assertTrue(UserSession.GETINSTANCE.getRegionId() != null);
    }

    @Test
    public void anOfflineStartStillGoesOnFromTheSplash() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString(context, "user_name", "13800000000");
        PreferenceUtils.putString(context, "password", "123456");
        // Clearing the active network info makes connectivity checks report no network before the
        // splash is built.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The no-network toast is already there right after setup, so no wait is needed before
        // reading it.
        assertEquals("无法连接网络，请检查WiFi或移动网络是否开启", ShadowToast.getTextOfLatestToast());
        App.idleFor(3000);
        // Without network the splash still moves on after its delay; firstEnter is unset, so it
        // goes to the guide.
        App.next(splash, GuideActivity.class);
        // The offline start leaves the saved password in place.
        assertEquals("123456", PreferenceUtils.getString(context, "password", ""));
    }
}
