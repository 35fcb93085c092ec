/*
 * Starts the station on its default port, sets up the launcher, prints its title and every shown
 * text, and draws its window into a PNG file. The station is stopped in finally, so a failure in
 * setup or drawing still frees the port.
 */
package com.mivorio.dev516441.app513259;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;

import station.Station;

/**
 * The start command (README): starts the station stand-in and the app from its launcher in
 * Robolectric, prints what the launcher shows and saves a screenshot to target/launcher.png.
 * Not a test: surefire runs it only when asked for by name (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Unlike ScreenRunner.startStation, a port already taken fails the run.
        Station station = Station.start(Station.DEFAULT_PORT);
        try {
            MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Idles the main looper so posted work shows before printing.
            ShadowLooper.idleMainLooper();
            View root = launcher.getWindow().getDecorView();
            System.out.println("Launcher: " + launcher.getTitle());
            print(root);
            // Sized to the laid-out window; native graphics mode makes draw produce real pixels.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            try (OutputStream out = new FileOutputStream("target/launcher.png")) {
                // The quality argument is ignored for PNG, which is lossless.
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/launcher.png");
        } finally {
            station.stop();
        }
    }

    private static void print(View view) {
        // Depth-first: a shown TextView is printed and not searched further, and a hidden one
        // prints nothing.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
