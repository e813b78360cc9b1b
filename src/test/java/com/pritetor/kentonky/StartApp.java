/*
 * Starts HomeActivity as a launcher would, under StandInApplication with native graphics, then
 * reports what happened. It prints the configuration requests standIn received, the screen's title
 * and every Button in the view tree, and saves a PNG of the drawn screen. Its only check is the
 * wait for the two configuration requests.
 */
package com.pritetor.kentonky;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pritetor.ctutilities.CTConfigurationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.WebServiceStandIn;

/**
 * The README's start: runs the web-service stand-in on 127.0.0.1, points the app at it and opens
 * HomeActivity as the launcher would. It prints the configuration requests the stand-in received,
 * the screen's title and buttons and saves a screenshot to target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StandInApplication.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // This class does not extend StandInTest, so it blocks the custom-tabs lookup and sets the
        // web-service URL itself.
        StandInTest.noCustomTabsService();
        WebServiceStandIn standIn = ((StandInApplication) RuntimeEnvironment.getApplication()).standIn;
        new CTConfigurationManager(RuntimeEnvironment.getApplication()).setWebServiceUrl(standIn.baseUrl());
        // A MAIN intent in the LAUNCHER category naming HomeActivity, the form a launcher sends.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.pritetor.kentonky", HomeActivity.class.getName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();

        System.out.println("Web service stand-in: " + standIn.baseUrl());
        // Waits for exactly two configuration requests; any other count keeps waiting until the
        // ten-second timeout fails.
        StandInTest.waitUntil(() -> standIn.requests().stream().filter(r -> r.startsWith("/configurations/")).count() == 2);
        standIn.requests().stream().filter(r -> r.startsWith("/configurations/")).forEach(r -> System.out.println("Configuration request: " + r));
        System.out.println("Title: " + home.lblTopTitle.getText());
        printButtons(home.getWindow().getDecorView());

        View screen = home.getWindow().getDecorView();
        // In NATIVE graphics mode, draw renders real pixels into a bitmap sized to the laid-out
        // decor view. The path is relative to the working directory, and FileOutputStream throws
        // if target does not exist.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home-screen.png");
        standIn.stop();
    }

    /**
     * Walks the view tree depth first: a Button is printed and not descended into, while any other
     * group is searched child by child.
     */
    private static void printButtons(View view) {
        if (view instanceof Button) {
            System.out.println("Button: " + ((Button) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
