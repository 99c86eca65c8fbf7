package com.nortetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nortetix.activity.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import server.StandInServer;

/** Runs the screens against the stand-in server on the port of the app's server_url setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Each test gets a new server, started in startServer and stopped in stopServer.
     */
    protected StandInServer server;

    /** The screens that the test created: a get-code countdown runs on until its screen goes. */
    private final List<Activity> screens = new ArrayList<>();

    @Before
    public void startServer() {
        Application context = RuntimeEnvironment.getApplication();
        // This port must match the app's server_url setting, or the screens reach no server.
        server = new StandInServer(8866, context.getString(R.string.sign_key));
        server.start();
        // Screens are added on creation and never removed, so stopServer looks at every screen the
        // test made.
        context.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle state) { screens.add(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle state) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    @After
    public void stopServer() throws Exception {
        // Each get-code countdown stops, as leaving its screen stops it, so that none ticks into
        // the next test's start.
        for (Activity screen : screens) {
            // Any field of type Timer counts as a countdown. Only fields declared by the screen's
            // own class are looked at, not inherited ones.
            for (Field field : screen.getClass().getDeclaredFields()) {
                if (field.getType() == Timer.class) {
                    field.setAccessible(true);
                    Timer countdown = (Timer) field.get(screen);
                    if (countdown != null) {
                        // Cancelling a Timer twice does nothing, so a screen that already stopped
                        // its own countdown is fine.
                        countdown.cancel();
                    }
                }
            }
        }
        server.stop();
        // Replies still on their way reach the screens' handlers here, not at the next test's start.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores the member's login as LogonActivity does. */
    protected void logIn(String phone) {
        // Mode 0 is MODE_PRIVATE. commit writes at once, so the screen built next already sees the
        // login.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyUserInfo", 0).edit()
                .putString("token", server.token(phone)).putString("name", phone).commit();
    }

    /** Lets the main looper run (replies, layout) until the condition holds. */
    protected static String shown = "";

    /**
     * Up to 300 rounds of 10 ms looper time plus 10 ms of real sleep, so about 3 s of each before
     * failing.
     */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The real sleep gives the server's threads time to answer, because idling only
                // moves the looper's clock.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // shown holds the texts from the last texts call, which shows where the wait got stuck.
        fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast() + "; screen: " + shown);
    }

    /** Lets the main looper run until the screen shows every one of the texts. */
    protected static void waitForText(Activity activity, String... wanted) {
        // Each wanted text must appear as a substring. With none wanted, the wait passes at once.
        waitFor(() -> {
            String all = texts(activity);
            for (String w : wanted) {
                if (!all.contains(w)) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The screen that the activity started first since the last look, checked to be of this class, set up. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        // This takes the intent off the queue, so each call sees the next started screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // setup runs create, start, resume and visible, so the screen is ready to read.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Clicks the view and returns the screen that the click opened. */
    protected static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        // Cleared first so an earlier start is not taken for the one this click opens.
        shadowOf(from).clearNextStartedActivities();
        click(from, id);
        return next(from, screen);
    }

    /** Taps 确定 on the dialog just shown. */
    protected static void confirm() {
        // This throws if no dialog has been shown or the dialog has no dialog_ok view.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
    }

    /** The texts that the screen shows. */
    protected static String texts(Activity activity) {
        StringBuilder all = new StringBuilder();
        collect(activity.getWindow().getDecorView(), all);
        // Also kept in shown, for waitFor's failure message and for later checks without walking
        // the views again.
        return shown = all.toString();
    }

    private static void collect(View view, StringBuilder all) {
        // A view that is not visible hides its children too, so the whole branch is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field gives its hint instead, as a user would see it. Each view gives one
            // line.
            all.append(text.length() > 0 || text.getHint() == null ? text.getText() : text.getHint()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Whether the timer was cancelled: a cancelled Timer takes no new task. */
    protected static boolean cancelled(Timer timer) {
        try {
            // On a live timer this empty task stays queued for a minute, or until the timer is
            // cancelled.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60_000);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    /**
     * Taps get-code twice before the first tick, checks that the second tap started no countdown
     * of its own, and returns the first one.
     */
    protected static Timer tapGetCodeTwice(Activity screen, Supplier<Timer> timer) {
        click(screen, R.id.getphnoeno);
        // Read after the first tap and before any looper time passes, so no tick has run yet.
        Timer first = timer.get();
        click(screen, R.id.getphnoeno);
        // A second tap that made a new Timer would fail here.
        assertSame(first, timer.get());
        return first;
    }

    /** Pulls the screen's content up past the load-more threshold. */
    protected static void pullUp(View layout) {
        long t = SystemClock.uptimeMillis();
        // Starts at y 400 and moves up 300 px in 15 steps of 20 px, 20 ms apart, then lifts.
        float x = 100, from = 400;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int dy = 20; dy <= 300; dy += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, x, from - dy, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, from - 300, 0));
    }

    /**
     * Pulls up for the next page with the server stopped: the screen tells of the failure, stops
     * the spinner and keeps its page counter at page, so the next pull asks for that page again.
     */
    protected void failLoadMore(Activity screen, int page) throws Exception {
        // Lets the replies from opening the screen settle first, so the failure seen belongs to
        // the pull.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        SmartRefreshLayout refresh = screen.findViewById(R.id.smartRefreshLayout_home);
        ScrollView scroll = (ScrollView) refresh.getChildAt(0);
        // Scrolled to the end because the layout only starts a load-more once the content is at
        // its bottom.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // Stopped after the scroll so that only the next-page request fails.
        server.stop();
        pullUp(refresh);
        waitFor(() -> "网络出错，请再试一次".equals(toast()));
        // Private fields are read by name here. Renaming loading in the layout, or page in the
        // screen, breaks this check.
        Field loading = SmartRefreshLayout.class.getDeclaredField("loading");
        loading.setAccessible(true);
        assertFalse(loading.getBoolean(refresh));
        Field counter = screen.getClass().getDeclaredField("page");
        counter.setAccessible(true);
        assertEquals(page, counter.getInt(screen));
    }
}
