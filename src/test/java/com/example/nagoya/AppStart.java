/*
 * Drives the app from its manifest launcher entry to the main screen under Robolectric, then
 * reports and pictures that screen. start asks the package manager for this package's launcher
 * activity and launches it. It then keeps following each screen's next started intent until a
 * MainActivity comes up, and enterGuide is polled during each wait to move the guide along or let
 * the splash timer run. Once the today-recommend list has rows, collectTexts walks the window's
 * view tree for visible text, and the decor view is drawn into a PNG under target.
 */
package com.example.nagoya;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.nagoya.activity.GuideActivity;
import com.example.nagoya.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): brings the stand-in server up, launches the app from its launcher activity as Android
 * would, runs through splash (and the guide on a first run) to the main screen, prints what it shows and writes
 * target/start-screen.png. Run with: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * JUnit applies a public rule field around the test, and the test reads its server field to
     * print the URL.
     */
    @Rule
    public App app = new App();

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("stand-in server: " + app.server.url());
        // Builds the same MAIN/LAUNCHER intent the home screen uses, limited to this package so
        // only the app's own entry activity matches.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // The first match is used; if no launcher activity were declared the list would be empty
        // and get(0) would throw IndexOutOfBoundsException.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(context, info.activityInfo.name);
        Activity screen = App.launch(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher);
        System.out.println("launched " + screen.getClass().getSimpleName());
        // Each pass follows one screen transition, e.g. splash to guide, then guide to main.
        while (!(screen instanceof MainActivity)) {
            Activity current = screen;
            // The condition short-circuits, so enterGuide runs only while no activity is pending;
            // it always returns false and is called for its side effects, so only a started
            // activity ends the wait.
            App.waitFor(() -> org.robolectric.Shadows.shadowOf(current).peekNextStartedActivity() != null
                    || enterGuide(current));
            // Lets the current screen's remaining work run before its pending intent is taken.
            App.idleFor(1000);
            // This consumes the intent the poll above only peeked at, so each intent is followed
            // exactly once.
            Intent next = org.robolectric.Shadows.shadowOf(current).getNextStartedActivity();
            screen = App.launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            System.out.println("then " + screen.getClass().getSimpleName());
        }
        RecyclerView today = screen.findViewById(R.id.today_recommend_recycler_view);
        // The list is filled from a server reply that arrives later, so drawing before it has rows
        // would picture an empty list.
        App.waitFor(() -> today.getAdapter() != null && today.getAdapter().getItemCount() > 0);
        App.idleFor(1000);
        View decor = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        System.out.println("screen reached: " + screen.getClass().getSimpleName());
        System.out.println("it shows: " + String.join(" | ", texts));
        // The decor has been laid out by now, so its width and height size the bitmap; a zero size
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // A relative path resolves against the working directory, which under Maven is the module
        // root; FileOutputStream fails if target does not exist.
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/start-screen.png");
    }

    /** On the guide's last page the user taps the entry image; a timer moves the splash on. */
    private static boolean enterGuide(Activity screen) {
        if (screen instanceof GuideActivity) {
            ViewPager pages = screen.findViewById(R.id.view_pager);
            // Jumps to the last page without smooth scrolling, so that page's entry image can be
            // looked up straight away.
            pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
            View enter = pages.findViewById(R.id.guide_image_view);
            // The entry image may not be attached yet on an early poll; a later poll tries again.
            if (enter != null) {
                enter.performClick();
            }
        } else {
            // On any screen other than the guide, half a second of looper time passes so a splash
            // timer can fire.
            App.idleFor(500);
        }
        // Always false, so the caller's wait depends only on a started activity.
        return false;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden or gone view prunes its whole subtree, so text inside an invisible branch is
        // never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped and at most 40 are kept, so the printed line stays bounded; the
        // walk still continues but adds nothing more.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && texts.size() < 40) {
            // Newlines are flattened so each view's text stays one entry in the " | "-joined line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
