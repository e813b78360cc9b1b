package com.pritetor.kentonky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritetor.ctutilities.CTConfigurationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.WebServiceStandIn;

/**
 * Starts a fresh web-service stand-in for each test (or takes the one a StandInApplication
 * started) and points the app's setting at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    protected WebServiceStandIn standIn;

    /** The host has no browser that offers a custom-tabs service; tabs open as plain intents. */
    static void noCustomTabsService() {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
    }

    @Before
    public void startStandIn() throws IOException {
        noCustomTabsService();
        Application app = RuntimeEnvironment.getApplication();
        standIn = app instanceof StandInApplication ? ((StandInApplication) app).standIn : WebServiceStandIn.start(0);
        new CTConfigurationManager(app).setWebServiceUrl(standIn.baseUrl());
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    /** Runs the main looper until done holds; fails after ten seconds. */
    protected static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the latest alert dialog shows this title, and returns it. */
    protected static AlertDialog waitForDialog(String title) {
        waitUntil(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && title.contentEquals(shadowOf(dialog).getTitle());
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clicks the view of the activity's screen that shows this text, as a user taps it. */
    protected static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing this text and returns the intent of the activity it started. */
    protected static Intent opened(Activity activity, String text) {
        click(activity, text);
        Intent intent = nextStarted();
        assertNotNull(text + " started nothing", intent);
        return intent;
    }

    /**
     * Opens a started screen over the one under it, in a device's order: that one paused, the new
     * one created and resumed, then that one stopped unless the new window floats over it.
     */
    protected static <T extends Activity> ActivityController<T> openOver(ActivityController<?> under, Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        under.pause();
        ActivityController<T> next = Robolectric.buildActivity(screen, intent).setup();
        if (!next.get().getWindow().isFloating()) {
            under.stop();
        }
        return next;
    }

    /** The next activity the app started, from any of its contexts. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
